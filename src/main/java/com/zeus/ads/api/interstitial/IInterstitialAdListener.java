/*
 * Host callbacks for an interstitial ad; besides click, show, close and error, it reports whether
 * a rewarded showing earned its reward.
 */
package com.zeus.ads.api.interstitial;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IInterstitialAdListener {
    void onAdClick(AdPlatform platform, String scene);

    void onAdShow(AdPlatform platform, String scene);

    void onAdClose(AdPlatform platform, String scene);

    void onAdError(int code, String msg);

    void onAdReward();

    void onAdRewardFailed();
}
