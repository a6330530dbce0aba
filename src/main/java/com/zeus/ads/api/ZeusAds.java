/*
 * Lazily created singleton that hands out the application context held by ZeusSDK; that context is
 * null until ZeusSDK.init has run.
 */
package com.zeus.ads.api;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;

public class ZeusAds {
    private static ZeusAds sInstance;

    public static synchronized ZeusAds getInstance() {
        if (sInstance == null) {
            sInstance = new ZeusAds();
        }
        return sInstance;
    }

    public Context getContext() {
        return ZeusSDK.getInstance().getContext();
    }
}
