/*
 * Wraps a TopOn ATInterstitial for one placement id and exposes it through the IInterstitialAd
 * interface, forwarding SDK events to the app's IInterstitialAdListener and to ZeusAdsAnalytics.
 * load() guards against overlapping requests with mLoading, which the load callbacks or a
 * 12-second main-thread timeout clear. show() records the scene and the reward mode, which the SDK
 * callbacks later read. A click sets mOnReward, and closing the ad reports reward success or
 * failure after 500 ms. The close callback also starts an automatic reload after 1000 ms, so the
 * next show usually finds an ad ready.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

/**
 * Keeps all request state in instance fields, so each instance serves one placement and one
 * pending load listener at a time.
 */
public class ToponInterstitialAd implements IInterstitialAd {

    private final static String TAG = ToponInterstitialAd.class.getName();
    /**
     * Toast text shown when a reward-mode interstitial appears and the stored "adguide" flag is
     * true.
     */
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";
    /**
     * Message "what" code for the delayed load timeout posted on mHandler.
     */
    private static final int LOADING_TIMEOUT = 1;

    private Activity mActivity;
    private String mPosId;
    private String mScene;
    private IInterstitialAdListener mListener;
    private OnAdLoadListener mOnAdLoadListener;
    /**
     * True from the SDK's show callback until close or load failure; while set, both load() and
     * show() refuse with an error.
     */
    private boolean mShowing = false;
    /**
     * Set by each show() call and read later by the show, video-end and close callbacks.
     */
    private boolean mIsReward = false;
    /**
     * Set by a click and checked on close; show() resets it so a click on an earlier ad does not
     * count.
     */
    private boolean mOnReward = false;
    /**
     * Set after a load request is issued and cleared by the loaded or failed callback or by the
     * timeout message.
     */
    private boolean mLoading = false;
    private Handler mHandler;

    private ATInterstitial mInterstitialAd;
    /**
     * Single SDK listener registered in init(); it turns each SDK event into listener calls and
     * analytics events.
     */
    private ATInterstitialListener mATInterstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdLoaded] ");
            // Cancels the pending 12-second timeout so it cannot fire after this result.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                // Cleared after one use so each load listener hears at most one result.
                mOnAdLoadListener = null;
            }

            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "sdk_request_ad_success";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtils.e(TAG, "[topon interstitial ad onInterstitialAdLoadFail] " + adError.printStackTrace());
            mShowing = false;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                // The SDK's error code string is converted to int for the OnAdLoadListener
                // contract.
                mOnAdLoadListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                mOnAdLoadListener = null;
            }

            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "sdk_request_ad_failed";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adPosId = mPosId;
            eventInfo.msg = adError.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdClicked] " + atAdInfo);
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            // Any click counts toward the reward, whether or not the ad was shown in reward mode.
            mOnReward = true;

            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "click_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            eventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            eventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            eventInfo.adShowId = atAdInfo.getShowId();
            eventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            eventInfo.ecpm = (float) atAdInfo.getEcpm();
            eventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            eventInfo.currency = atAdInfo.getCurrency();
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdShow] " + atAdInfo);
            mShowing = true;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }

            // The guide toast appears only for reward-mode shows, and only when the stored
            // "adguide" flag is true.
            if (mIsReward && ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
            }

            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "show_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            eventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            eventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            eventInfo.adShowId = atAdInfo.getShowId();
            eventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            eventInfo.ecpm = (float) atAdInfo.getEcpm();
            eventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            eventInfo.currency = atAdInfo.getCurrency();
            eventInfo.isReward = mIsReward;
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdClose] " + atAdInfo);
            // Cleared before the delayed tasks run, so the reload below is not rejected as
            // "showing".
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            // Runs 500 ms after close. Example: show(..., true), a click, then close gives
            // onAdReward(); with no click it gives onAdRewardFailed(). Non-reward shows get
            // neither callback.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward) {
                        if (mOnReward) {
                            if (mListener != null) {
                                mListener.onAdReward();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onAdRewardFailed();
                            }
                        }
                        // Reset only in reward mode; show() resets it again before every display.
                        mOnReward = false;
                    }
                }
            }, 500);

            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Passes a null listener, so the automatic reload reports results only through
                    // analytics; it returns early if destroy() has already cleared mActivity.
                    load(null);
                }
            }, 1000);
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdVideoStart] " + atAdInfo);
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdVideoEnd] " + atAdInfo);

            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "play_finish";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            eventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            eventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            eventInfo.adShowId = atAdInfo.getShowId();
            eventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            eventInfo.ecpm = (float) atAdInfo.getEcpm();
            eventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            eventInfo.currency = atAdInfo.getCurrency();
            eventInfo.isReward = mIsReward;
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            LogUtils.e(TAG, "[topon interstitial ad onInterstitialAdVideoError] " + adError.printStackTrace());
        }
    };

    public ToponInterstitialAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        init(activity);
        // Runs on the main looper so the timeout and the SDK callbacks update mLoading on the same
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // The timeout only clears the loading flag, so a later load() can issue a fresh
                // request.
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    private void init(Activity activity) {
        // Creates the SDK object for mPosId and attaches the shared listener; load() calls this
        // again after destroy() has nulled the ad.
        mInterstitialAd = new ATInterstitial(activity, mPosId);
        mInterstitialAd.setAdListener(mATInterstitialListener);
    }

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Returns false after destroy(), since mInterstitialAd is then null.
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            LogUtils.d(TAG, "[topon interstitial ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener loadListener) {
        // After destroy() mActivity is null, so every load, including the delayed reload, stops
        // here.
        if (mActivity == null) {
            return;
        }
        if (mInterstitialAd == null) {
            init(mActivity);
        }
        if (mInterstitialAd == null) {
            return;
        }
        // The checks run in a fixed order: showing, then already ready (immediate success), then
        // in-flight load, then network. Only when all pass is a request sent.
        if (mShowing) {
            LogUtils.w(TAG, "[topon interstitial ad is showing] ");
            if (loadListener != null) {
                loadListener.onAdError(-1, "topon interstitial ad is showing");
            }
            return;
        }
        // An ad that is already cached counts as a success without a new request.
        if (mInterstitialAd.isAdReady()) {
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
            return;
        }
        if (mLoading) {
            LogUtils.w(TAG, "[topon interstitial ad is loading] " + mPosId);
            if (loadListener != null) {
                loadListener.onAdError(-1, "topon interstitial ad is loading");
            }
            return;
        }
        // Sends the no-network error message to the listener without contacting the SDK.
        if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            LogUtils.w(TAG, "[topon interstitial ad load failed] 无网络连接");
            if (loadListener != null) {
                loadListener.onAdError(-1, "无网络连接");
            }
            return;
        }
        // A load listener is stored only when a real request is made; rejected calls get their
        // answer directly.
        mOnAdLoadListener = loadListener;
        LogUtils.d(TAG, "[topon interstitial ad posId] " + mPosId);

        AdsEventInfo eventInfo = new AdsEventInfo();
        eventInfo.eventName = "sdk_request_ad";
        eventInfo.scene = mScene;
        eventInfo.adType = AdType.INTERSTITIAL;
        eventInfo.adPlat = AdPlatform.TOPON_AD;
        eventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(eventInfo);

        mInterstitialAd.load();
        if (mHandler != null) {
            // Example: a request sent now with no SDK callback leaves mLoading true until 12000 ms
            // later, when the timeout message clears it.
            mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 12000);
        }
        mLoading = true;
    }

    @Override
    public void show(Activity activity, String scene, boolean isReward) {
        // Scene and reward mode are stored before any checks, so a rejected show still replaces
        // the previous values.
        mScene = scene;
        mIsReward = isReward;
        if (mShowing) {
            LogUtils.e(TAG, "[topon interstitial is showing] ");
            if (mListener != null) {
                mListener.onAdError(-1, "topon interstitial is showing");
            }
            return;
        }
        // Maps the type, placement and app scene to a TopOn scenario id; an empty result means no
        // scenario.
        String sceneId = TopOnAdUtils.getSceneId(AdType.INTERSTITIAL, mPosId, mScene);
        if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneId)) {
            // Records entry into the scenario before the readiness check, so it happens even when
            // no ad is ready.
            ATInterstitial.entryAdScenario(mPosId, sceneId);
        }

        // show() does not trigger a load; the caller must load first or rely on the reload after
        // close.
        if (mInterstitialAd == null || !mInterstitialAd.isAdReady()) {
            if (mListener != null) {
                mListener.onAdError(-1, "topon interstitial ad is not ready,please load first.");
            }
            return;
        }
        // Resets the click flag just before displaying, so only clicks on this ad grant the
        // reward.
        mOnReward = false;
        LogUtils.d(TAG, "[to show topon interstitial ad] ");

        AdsEventInfo eventInfo = new AdsEventInfo();
        eventInfo.eventName = "call_show_ad";
        eventInfo.scene = mScene;
        eventInfo.adType = AdType.INTERSTITIAL;
        eventInfo.adPlat = AdPlatform.TOPON_AD;
        eventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(eventInfo);

        // Uses the scenario-specific show overload only when a scenario id was found.
        if (TextUtils.isEmpty(sceneId)) {
            mInterstitialAd.show(activity);
        } else {
            mInterstitialAd.show(activity, sceneId);
        }

    }

    @Override
    public void destroy() {
        // Nulls the references, but the handler and any posted tasks stay alive; they reach
        // load(), which returns early because mActivity is null.
        mInterstitialAd = null;
        mActivity = null;
        mListener = null;
        mOnAdLoadListener = null;
    }
}
