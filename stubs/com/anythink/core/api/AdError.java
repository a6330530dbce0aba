// Stand-in for the TopOn (AnyThink) SDK class of this name: an ad service the app supplies.
package com.anythink.core.api;

public class AdError {
    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getCode() {
        return mCode;
    }

    public String getFullErrorInfo() {
        return "code[ " + mCode + " ],desc[ " + mDesc + " ]";
    }

    public String printStackTrace() {
        return getFullErrorInfo();
    }
}
