// Stand-in for the TopOn (AnyThink) SDK class of this name: an ad service the app supplies.
// A load always fills, and a show plays one whole ad session; a click is the person's act, so
// none is made here. The ads come from network firm 6 (mintegral).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;

public class ATInterstitial {
    private static final String TAG = "ATInterstitial";
    private static final int NETWORK_FIRM_ID = 6;
    private static int sShowCount = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private ATInterstitialListener mListener;
    private boolean mReady = false;

    public ATInterstitial(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        Log.d(TAG, "entryAdScenario " + placementId + " " + scenarioId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    /**
     * Always fills on the next main-looper turn here; the TopOn SDK fetches over the network and
     * may call onInterstitialAdLoadFail.
     */
    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                mListener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    /**
     * Ignores the activity and the scenario id and puts nothing on screen, unlike the TopOn SDK.
     */
    public void show(Activity activity, String scenarioId) {
        if (!mReady) {
            return;
        }
        mReady = false;
        final ATAdInfo info = new ATAdInfo(NETWORK_FIRM_ID, mPlacementId, mPlacementId + "_" + (++sShowCount));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onInterstitialAdShow(info);
                mListener.onInterstitialAdVideoStart(info);
                mListener.onInterstitialAdVideoEnd(info);
                mListener.onInterstitialAdClose(info);
            }
        });
    }
}
