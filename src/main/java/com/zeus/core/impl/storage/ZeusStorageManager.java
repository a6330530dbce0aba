/*
 * Read-only access to the SDK's private preferences file; TopOnAdUtils reads scenario ids through
 * it.
 */
package com.zeus.core.impl.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zeus.core.impl.ZeusSDK;

/**
 * Values stored by the SDK, in one SharedPreferences file of the SDK's context.
 */
public class ZeusStorageManager {
    private static final String PREFERENCES_NAME = "zeus_storage";
    private static ZeusStorageManager sInstance;

    public static synchronized ZeusStorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZeusStorageManager();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        // ZeusSDK.init must have run first, because the context is looked up on every call.
        return ZeusSDK.getInstance().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false here and as the empty string in getString.
     */
    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public String getString(String key) {
        return getPreferences().getString(key, "");
    }
}
