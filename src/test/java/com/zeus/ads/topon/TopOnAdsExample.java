/*
 * Demo test that asserts nothing and writes its results to stdout, with ShadowLog echoing Android
 * logs there too, so analytics lines appear between callback prints. Time moves only when the main
 * looper's shadow is idled, because the ad SDK posts its callbacks to that looper.
 */
package com.zeus.ads.topon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mbridge.msdk.foundation.same.thread.ExecutorUtils;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.core.impl.ZeusSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The host's part: creates both ads, loads and shows them, and runs the Mintegral executor.
 * Run: mvn -B -q test -Dtest=TopOnAdsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TopOnAdsExample {

    /** Prints every callback of an ad, of its load and of its video. */
    static class Printer implements IInterstitialAdListener, IFullScreenVideoAdListener, OnAdLoadListener {
        /**
         * Prefix that tells the interstitial's prints apart from the video's.
         */
        private final String mName;

        Printer(String name) {
            mName = name;
        }

        private void print(String event) {
            System.out.println(mName + " " + event);
        }

        /**
         * Each callback only prints, so the order of output lines is the order in which the ads
         * fired them.
         */
        public void onAdLoaded() { print("onAdLoaded"); }
        public void onAdError(int code, String msg) { print("onAdError " + code + " " + msg); }
        public void onAdClick(AdPlatform platform, String scene) { print("onAdClick " + platform + " " + scene); }
        public void onAdShow(AdPlatform platform, String scene) { print("onAdShow " + platform + " " + scene); }
        public void onAdClose(AdPlatform platform, String scene) { print("onAdClose " + platform + " " + scene); }
        public void onAdReward() { print("onAdReward"); }
        public void onAdRewardFailed() { print("onAdRewardFailed"); }
        public void onVideoPlayStart() { print("onVideoPlayStart"); }
        public void onVideoPlayFinish() { print("onVideoPlayFinish"); }
    }

    @Test
    public void run() throws Exception {
        // Routes Log output, including the analytics lines, to stdout; it is set before anything
        // logs.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before the ads are used, because storage and toasts read the SDK's context.
        ZeusSDK.getInstance().init(activity);

        ToponInterstitialAd interstitial = new ToponInterstitialAd(activity, "b_interstitial");
        interstitial.setAdListener(new Printer("interstitial"));
        ToponFullscreenVideoAd video = new ToponFullscreenVideoAd(activity, "b_video");
        video.setAdListener(new Printer("video"));

        // This show comes before any load, so it prints the not-ready error.
        interstitial.show(activity, "home", true);
        interstitial.load(new Printer("interstitial"));
        video.load(new Printer("video"));
        // Runs the posted load callbacks, which makes both ads ready.
        shadowOf(Looper.getMainLooper()).idle();

        interstitial.show(activity, "home", true);
        // Two seconds is past every delay the tests measure: the reward at 500 ms and readiness
        // again at 1000 ms after a close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        video.show(activity, "level_end");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // get waits up to five seconds, so the task's thread name prints before the test ends.
        ExecutorUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                System.out.println("executor task on " + Thread.currentThread().getName());
            }
        }).get(5, TimeUnit.SECONDS);
        System.out.println("ExecutorUtils.isEnabled " + ExecutorUtils.isEnabled());
    }
}
