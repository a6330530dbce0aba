/*
 * Host callbacks for a full-screen video ad: click, show and close with platform and scene,
 * errors, and video start and finish.
 */
package com.zeus.ads.api.fullscreenvideo;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IFullScreenVideoAdListener {
    void onAdClick(AdPlatform platform, String scene);

    void onAdShow(AdPlatform platform, String scene);

    void onAdClose(AdPlatform platform, String scene);

    void onAdError(int code, String msg);

    void onVideoPlayStart();

    void onVideoPlayFinish();
}
