/*
 * Robolectric tests of the TopOn interstitial and full-screen video ads. Each test records
 * listener callbacks as strings and reads analytics event names back from the log. It fires SDK
 * callbacks by hand through the ad's private listener field and moves time by idling the main
 * looper. Together the tests pin down the load gate order, the not-ready error, the click rule for
 * rewarded interstitials, scene entry, error pass-through, and readiness again one second after a
 * close.
 */
package com.zeus.ads.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ToponAdsTest {
    /**
     * Ad info for callbacks fired by hand; firm id 6 is named mintegral.
     */
    private static final ATAdInfo INFO = new ATAdInfo(6, "pos", "show_1");
    private Activity mActivity;
    private NetworkInfo mNetwork;
    private ToponInterstitialAd mInterstitial;
    private ToponFullscreenVideoAd mVideo;
    /**
     * One recorder shared by ads and loads, so its list keeps their combined order.
     */
    private final Recorder mRecorder = new Recorder();

    /** Records every callback of the ad listeners and load listeners as one line. */
    static class Recorder implements IInterstitialAdListener, IFullScreenVideoAdListener, OnAdLoadListener {
        final List<String> events = new ArrayList<>();

        public void onAdLoaded() { events.add("loaded"); }
        public void onAdError(int code, String msg) { events.add("error " + code + " " + msg); }
        public void onAdClick(AdPlatform platform, String scene) { events.add("click " + platform + " " + scene); }
        public void onAdShow(AdPlatform platform, String scene) { events.add("show " + platform + " " + scene); }
        public void onAdClose(AdPlatform platform, String scene) { events.add("close " + platform + " " + scene); }
        public void onAdReward() { events.add("reward"); }
        public void onAdRewardFailed() { events.add("reward failed"); }
        public void onVideoPlayStart() { events.add("play start"); }
        public void onVideoPlayFinish() { events.add("play finish"); }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Re-running init points the static ZeusSDK at this test's application context.
        ZeusSDK.getInstance().init(mActivity);
        mInterstitial = new ToponInterstitialAd(mActivity, "pos");
        mVideo = new ToponFullscreenVideoAd(mActivity, "vpos");
    }

    private static ATInterstitialListener sdk(Object ad) {
        // Reads the ad's private mATInterstitialListener so tests can fire SDK callbacks by hand;
        // renaming that field in either ad class breaks these tests.
        return ReflectionHelpers.getField(ad, "mATInterstitialListener");
    }

    private static void idleFor(long millis) {
        // Runs main-looper tasks due within the given time; idleFor(0) runs only what is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> analytics() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZeusAdsAnalytics.class.getName())) {
            // Keeps only eventName from each AdsEventInfo line: for eventName=show_ad, scene=home
            // the result is show_ad. It relies on a comma following eventName.
            names.add(item.msg.replaceAll(".*eventName=([^,]*),.*", "$1"));
        }
        return names;
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call saves the connected default network so it can be restored after being set
        // to null.
        if (mNetwork == null) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        // NetworkUtils reads null as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? mNetwork : null);
    }

    @Test
    public void loadReportsLoadedOnce() {
        mInterstitial.load(mRecorder);
        mVideo.load(mRecorder);
        // Loads finish on a posted runnable, so nothing is ready before the looper runs.
        assertFalse(mInterstitial.isReady());
        idleFor(0);
        assertEquals(List.of("loaded", "loaded"), mRecorder.events);
        assertTrue(mInterstitial.isReady() && mVideo.isReady());
        // Both request events are logged when load is called, before either success, because
        // successes arrive on the looper.
        assertEquals(List.of("sdk_request_ad", "sdk_request_ad", "sdk_request_ad_success", "sdk_request_ad_success"), analytics());
    }

    /** Showing, then ready, then loading, then no network; an SDK failure passes its code on. */
    private void checkLoadGates(Object ad, Consumer<OnAdLoadListener> load, String name) {
        // Offline with no request pending, so the listener gets the no-network error with code -1.
        setNetwork(false);
        load.accept(mRecorder);
        setNetwork(true);
        load.accept(mRecorder);
        // Going offline while the earlier request is pending gives the loading error, so the
        // loading check comes before the network check.
        setNetwork(false);
        load.accept(mRecorder);
        // Failing that request passes code 3001 and the SDK's full error text to the listener, and
        // it frees the ad to load again.
        sdk(ad).onInterstitialAdLoadFail(new AdError("3001", "no fill"));
        assertEquals("sdk_request_ad_failed", analytics().get(analytics().size() - 1));
        setNetwork(true);
        load.accept(mRecorder);
        idleFor(0);
        // A show fired by hand marks the ad as showing while the SDK still reports it ready, so
        // the showing check comes before the ready check.
        sdk(ad).onInterstitialAdShow(INFO);
        load.accept(mRecorder);
        sdk(ad).onInterstitialAdClose(INFO);
        // mLoading is forced on while the ad is ready; load still answers loaded at once and logs
        // no request, so the ready check comes before the loading check.
        ReflectionHelpers.setField(ad, "mLoading", true);
        int requests = analytics().size();
        load.accept(mRecorder);
        assertEquals(requests, analytics().size());
        assertEquals(List.of("error -1 无网络连接", "error -1 topon " + name + " ad is loading",
                "error 3001 code[ 3001 ],desc[ no fill ]", "loaded", "error -1 topon " + name + " ad is showing",
                "loaded"), mRecorder.events);
    }

    @Test
    public void loadGatesInOrder() {
        checkLoadGates(mInterstitial, mInterstitial::load, "interstitial");
        // Clearing between runs keeps the second expected list exact. The analytics log is not
        // cleared, so those checks use only its tail or its size.
        mRecorder.events.clear();
        checkLoadGates(mVideo, mVideo::load, "interstitial video");
    }

    @Test
    public void interstitialShowsAndPreloads() {
        mInterstitial.setAdListener(mRecorder);
        // Before any load, show sends the not-ready error to the ad listener and logs no analytics
        // event.
        mInterstitial.show(mActivity, "home", false);
        // A null load listener must be accepted.
        mInterstitial.load(null);
        idleFor(0);
        mInterstitial.show(mActivity, "home", false);
        idleFor(0);
        assertEquals(List.of("error -1 topon interstitial ad is not ready,please load first.",
                "show TOPON_AD home", "close TOPON_AD home"), mRecorder.events);
        // One session logs call_show_ad, show_ad and play_finish, while the interstitial listener
        // itself gets no video callbacks.
        assertEquals(List.of("sdk_request_ad", "sdk_request_ad_success", "call_show_ad", "show_ad", "play_finish"), analytics());
        // Index 3 is the show_ad line; its source fields come from the SDK's ad info, where firm 6
        // is named mintegral and the placement is pos.
        String showLine = ShadowLog.getLogsForTag(ZeusAdsAnalytics.class.getName()).get(3).msg;
        assertTrue(showLine, showLine.contains("scene=home, adType=INTERSTITIAL, adPlat=TOPON_AD, adPosId=pos, adSourcePlat=mintegral, adSourcePosId=pos"));
        // The ad is ready again one second after the close: not at 999 ms, but at 1000 ms.
        assertFalse(mInterstitial.isReady());
        idleFor(999);
        assertFalse(mInterstitial.isReady());
        idleFor(1);
        assertTrue(mInterstitial.isReady());
    }

    @Test
    public void rewardNeedsClickDuringRewardedShow() {
        mInterstitial.setAdListener(mRecorder);
        mInterstitial.load(null);
        idleFor(0);
        // A rewarded show with no click ends in reward failed after the close, and with adguide
        // unset no toast appears.
        mInterstitial.show(mActivity, "s", true);
        idleFor(1000);
        assertEquals(List.of("show TOPON_AD s", "close TOPON_AD s", "reward failed"), mRecorder.events);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Setting adguide in the SDK's preferences file turns on the toast checked below.
        mActivity.getSharedPreferences("zeus_storage", Context.MODE_PRIVATE).edit().putBoolean("adguide", true).commit();
        // Clicks from inside onAdShow, so the click lands during the rewarded showing.
        Recorder clicker = new Recorder() {
            @Override
            public void onAdShow(AdPlatform platform, String scene) {
                super.onAdShow(platform, scene);
                sdk(mInterstitial).onInterstitialAdClicked(INFO);
            }
        };
        mInterstitial.setAdListener(clicker);
        mInterstitial.show(mActivity, "s", true);
        // At 499 ms after the close the toast has shown but no reward has arrived; the reward
        // comes at exactly 500 ms.
        idleFor(499);
        assertEquals(List.of("show TOPON_AD s", "click TOPON_AD s", "close TOPON_AD s"), clicker.events);
        assertEquals("点击广告才能获得奖励！", ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertEquals("reward", clicker.events.get(3));

        // This brings the time to one second after the close, when the ad is ready for the next
        // show.
        idleFor(500);
        mInterstitial.show(mActivity, "s", false);
        idleFor(1000);
        assertEquals(List.of("show TOPON_AD s", "click TOPON_AD s", "close TOPON_AD s"), clicker.events.subList(4, 7));
        // A non-rewarded show with a click adds neither a reward nor a failure, and the toast
        // count stays at one.
        assertEquals(7, clicker.events.size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void storedSceneIsEnteredAndNetworkNamed() {
        // Both shows come before any load, so scenario entry does not wait for readiness. The
        // video's key topon_scene_FULLSCREEN_VIDEO_vpos_home is unset, and that empty id enters
        // nothing, which leaves a single logged entry.
        mActivity.getSharedPreferences("zeus_storage", Context.MODE_PRIVATE).edit()
                .putString("topon_scene_INTERSTITIAL_pos_home", "sc_9").commit();
        mInterstitial.show(mActivity, "home", false);
        mVideo.show(mActivity, "home");
        List<ShadowLog.LogItem> entered = ShadowLog.getLogsForTag("ATInterstitial");
        assertEquals(1, entered.size());
        assertEquals("entryAdScenario pos sc_9", entered.get(0).msg);
        assertEquals("mintegral", TopOnAdUtils.getNetWorkName(6));
        assertEquals("4", TopOnAdUtils.getNetWorkName(4));
    }

    @Test
    public void videoPlaysAndReportsErrors() {
        mVideo.setAdListener(mRecorder);
        mVideo.show(mActivity, "v");
        mVideo.load(null);
        idleFor(0);
        // Unlike the interstitial's listener, the video listener gets play start and finish
        // between show and close.
        mVideo.show(mActivity, "v");
        idleFor(0);
        // A click and a video error fired after the close still reach the listener. The error
        // carries code 2001 and the full error text, and only the click is logged to analytics.
        sdk(mVideo).onInterstitialAdClicked(INFO);
        sdk(mVideo).onInterstitialAdVideoError(new AdError("2001", "bad video"));
        assertEquals(List.of("error -1 topon interstitial video ad is not ready,please load first.",
                "show TOPON_AD v", "play start", "play finish", "close TOPON_AD v", "click TOPON_AD v",
                "error 2001 code[ 2001 ],desc[ bad video ]"), mRecorder.events);
        assertEquals(List.of("sdk_request_ad", "sdk_request_ad_success", "call_show_ad", "show_ad", "play_finish", "click_ad"), analytics());
        // The video is ready again one second after the close, as the interstitial is.
        idleFor(1000);
        assertTrue(mVideo.isReady());
    }

    @Test
    public void destroyStopsBothAds() {
        mInterstitial.load(null);
        mVideo.load(null);
        idleFor(0);
        mInterstitial.destroy();
        mVideo.destroy();
        assertFalse(mInterstitial.isReady() || mVideo.isReady());
        // After destroy, loads give no callback and log no request, so the four events are the two
        // requests and two successes from before.
        mInterstitial.load(mRecorder);
        mVideo.load(mRecorder);
        idleFor(0);
        mInterstitial.setAdListener(mRecorder);
        // Showing a destroyed ad still reports not ready to a listener set afterwards.
        mInterstitial.show(mActivity, "d", false);
        mVideo.setAdListener(mRecorder);
        mVideo.show(mActivity, "d");
        assertEquals(List.of("error -1 topon interstitial ad is not ready,please load first.",
                "error -1 topon interstitial video ad is not ready,please load first."), mRecorder.events);
        assertEquals(4, analytics().size());
    }
}
