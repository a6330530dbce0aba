/*
 * Contract for an interstitial ad, like the video one except that show carries an isReward flag
 * for rewarded showings.
 */
package com.zeus.ads.api.interstitial;

import android.app.Activity;

import com.zeus.ads.api.plugin.OnAdLoadListener;

public interface IInterstitialAd {
    void setAdListener(IInterstitialAdListener listener);

    void setAdScene(String scene);

    boolean isReady();

    void load(OnAdLoadListener loadListener);

    void show(Activity activity, String scene, boolean isReward);

    void destroy();
}
