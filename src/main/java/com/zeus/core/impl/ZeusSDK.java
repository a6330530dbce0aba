/*
 * Process-wide singleton; init must run first, because storage, toasts and ZeusAds all read its
 * context.
 */
package com.zeus.core.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's entry point: holds the application context and runs work on the main thread.
 */
public class ZeusSDK {
    private static ZeusSDK sInstance;
    private Context mContext;

    public static synchronized ZeusSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ZeusSDK();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Stores the application context rather than the given Activity, so the static singleton
        // does not hold an Activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        // A delay of 0 still defers the runnable to a later looper turn.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
