// Stand-in for the Mintegral SDK class of this name: the SDK's preferences, kept in memory.
package com.mbridge.msdk.foundation.tools;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtils {
    private static final PreferenceUtils sInstance = new PreferenceUtils();
    private final Map<String, Boolean> mValues = new HashMap<>();

    public static PreferenceUtils getInstance() {
        return sInstance;
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = mValues.get(key);
        return value == null ? defaultValue : value;
    }

    public synchronized void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }
}
