/*
 * Adapts a TopOn ATInterstitial to the SDK's full-screen video ad interface. load() runs a chain
 * of guards, records a request analytics event and starts the platform load. The anonymous
 * ATInterstitialListener sends platform callbacks back to the pending load listener, the ad
 * listener set by setAdListener, and analytics events. The shared flags mLoading and mShowing gate
 * load(): mLoading is cleared by a load result or by a 12-second main-thread timeout, and mShowing
 * spans show to close. Callers set the listener and scene, call load, then call show once isReady
 * returns true; a reload is scheduled one second after each close.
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
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public class ToponFullscreenVideoAd implements IFullScreenVideoAd {
    private static final String TAG = ToponFullscreenVideoAd.class.getName();
    /**
     * Message code for the load timeout. When it arrives the handler clears mLoading, so a load
     * that never calls back does not block every later load() call.
     */
    private static final int LOADING_TIMEOUT = 1;
    private ATInterstitial mInterstitialVideoAd;
    private Activity mActivity;
    private IFullScreenVideoAdListener mListener;
    /**
     * Set by the show callback and cleared by the close callback; while it is true, load() refuses
     * with an error.
     */
    private boolean mShowing = false;
    private boolean mLoading = false;
    /**
     * Holds the listener for the one request in flight. The success and failure callbacks null it
     * after calling it, so each stored listener fires at most once.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private Handler mHandler;
    private String mScene;
    private String mPosId;

    public ToponFullscreenVideoAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        init(activity);
        // Bound to the main looper, so the timeout runs on the main thread. It reacts only to
        // LOADING_TIMEOUT; other message codes are ignored.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                if(msg.what == LOADING_TIMEOUT){
                    mLoading = false;
                }
            }
        };
    }

    private void init(Activity activity) {
        // Each call builds a fresh platform object and attaches mATInterstitialListener. That
        // field's initializer runs before the constructor body, so the listener is already
        // non-null when the constructor calls init.
        mInterstitialVideoAd = new ATInterstitial(activity, mPosId);
        mInterstitialVideoAd.setAdListener(mATInterstitialListener);
    }

    @Override
    public void setAdListener(IFullScreenVideoAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Returns false after destroy(), because the platform object has been set to null.
        boolean isReady = mInterstitialVideoAd != null && mInterstitialVideoAd.isAdReady();
        if (isReady) LogUtils.d(TAG, "[topon interstitial video ad is ready] true");
        return isReady;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // After destroy() mActivity is null, so load returns here without ever calling the
        // listener.
        if (mActivity == null) return;

        if (mInterstitialVideoAd == null) init(mActivity);

        if (mInterstitialVideoAd == null) return;


        // The checks run in this order: showing, already ready, loading, then network. Any failed
        // check answers the caller directly and leaves mOnAdLoadListener untouched.
        if (mShowing) {
            LogUtils.w(TAG, "[topon interstitial video ad is showing] ");
            if (listener != null)
                listener.onAdError(-1, "topon interstitial video ad is showing");
            return;
        }

        //已经加载好了，则可以直接展示了。
        if (mInterstitialVideoAd.isAdReady()) {
            if (listener != null) listener.onAdLoaded();
            return;
        }

        // A second load while a request is in flight gets an error instead of joining it. The
        // first caller's listener still receives the eventual result.
        if (mLoading) {
            LogUtils.w(TAG, "[topon interstitial video ad is loading] " + mPosId);
            if (listener != null)
                listener.onAdError(-1, "topon interstitial video ad is loading");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            LogUtils.w(TAG, "[topon interstitial video ad load failed] 无网络连接");
            if (listener != null) listener.onAdError(-1, "无网络连接");
            return;
        }
        // The listener is stored only after every guard passes, so a rejected call never replaces
        // the listener of a pending request.
        this.mOnAdLoadListener = listener;
        LogUtils.d(TAG, "[topon interstitial video ad posId] " + mPosId);
        AdsEventInfo requestChannelEventInfo = new AdsEventInfo();
        requestChannelEventInfo.eventName = "sdk_request_ad";
        requestChannelEventInfo.scene = mScene;
        requestChannelEventInfo.adType = AdType.FULLSCREEN_VIDEO;
        requestChannelEventInfo.adPlat = AdPlatform.TOPON_AD;
        requestChannelEventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(requestChannelEventInfo);
        mInterstitialVideoAd.load();
        // The timeout is 12000 ms. If no callback arrives by then, mLoading goes false and a new
        // load may start. The stored listener is not cleared by the timeout, so a late callback
        // still reaches it unless a newer load has replaced it.
        if (mHandler != null) mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 12000);
        mLoading = true;

    }

    @Override
    public void show(Activity activity, String scene) {
        mScene = scene;
        // The entry scenario is reported whenever both the position id and the scene id are
        // non-empty, even if no ad is ready to show.
        String sceneId = TopOnAdUtils.getSceneId(AdType.FULLSCREEN_VIDEO, mPosId, mScene);
        if(!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneId)){
            ATInterstitial.entryAdScenario(mPosId, sceneId);
        }

        if (mInterstitialVideoAd != null && mInterstitialVideoAd.isAdReady()) {
            LogUtils.d(TAG, "[to show topon interstitial video ad] ");
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "call_show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
            // An empty scene id selects the show overload without a scenario. Otherwise the ad is
            // shown under that scene id.
            if(TextUtils.isEmpty(sceneId)){
                mInterstitialVideoAd.show(activity);
            }else {
                mInterstitialVideoAd.show(activity, sceneId);
            }
        } else if (mListener != null)
            mListener.onAdError(-1, "topon interstitial video ad is not ready,please load first.");
    }


    @Override
    public void destroy() {
        // With mActivity null, later load calls return at once and isReady reports false.
        mInterstitialVideoAd = null;
        mActivity = null;
        mListener = null;
        mOnAdLoadListener = null;
    }

    private ATInterstitialListener mATInterstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.d(TAG, "[topon interstitial video ad onInterstitialAdLoaded] ");
            // Removes the pending LOADING_TIMEOUT message (null clears every message on this
            // handler), so the timeout cannot fire after this result.
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            AdsEventInfo requestSucEventInfo = new AdsEventInfo();
            requestSucEventInfo.eventName = "sdk_request_ad_success";
            requestSucEventInfo.scene = mScene;
            requestSucEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            requestSucEventInfo.adPlat = AdPlatform.TOPON_AD;
            requestSucEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(requestSucEventInfo);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtils.e(TAG, "[topon interstitial video ad onInterstitialAdLoadFail] " + adError.printStackTrace());
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (mOnAdLoadListener != null) {
                // Expects the platform error code string to be a decimal number; a non-numeric
                // code would throw NumberFormatException from parseInt. The listener is then
                // nulled so it is called only once.
                mOnAdLoadListener.onAdError(Integer.parseInt(adError.getCode())
                        , adError.getFullErrorInfo());
                mOnAdLoadListener = null;
            }
            AdsEventInfo requestFailEventInfo = new AdsEventInfo();
            requestFailEventInfo.eventName = "sdk_request_ad_failed";
            requestFailEventInfo.scene = mScene;
            requestFailEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            requestFailEventInfo.adPlat = AdPlatform.TOPON_AD;
            requestFailEventInfo.adPosId = mPosId;
            requestFailEventInfo.msg = adError.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(requestFailEventInfo);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial video ad onInterstitialAdClicked] " + atAdInfo);
            if (mListener != null) mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            // Click, show and play-finish events add the ad source's network, placement, source
            // id, show id, bidding flag, eCPM, revenue and currency taken from ATAdInfo.
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            adsEventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            adsEventInfo.adShowId = atAdInfo.getShowId();
            adsEventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) atAdInfo.getEcpm();
            adsEventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            adsEventInfo.currency = atAdInfo.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial video ad onInterstitialAdShow] " + atAdInfo);
            // From this point until onInterstitialAdClose, load() rejects calls with a "showing"
            // error.
            mShowing = true;

            if (mListener != null) mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            adsEventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            adsEventInfo.adShowId = atAdInfo.getShowId();
            adsEventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) atAdInfo.getEcpm();
            adsEventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            adsEventInfo.currency = atAdInfo.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial video ad onInterstitialAdClose] " + atAdInfo);
            // mShowing is cleared before the delayed reload is scheduled, so that reload gets past
            // the showing guard.
            mShowing = false;
            if (mListener != null) mListener.onAdClose(AdPlatform.TOPON_AD, mScene);


            // Preloads the next ad one second after close with a null listener. Its outcome shows
            // up only through analytics events and isReady(); if a load is already in flight, the
            // reload is rejected silently.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 1000);
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial video ad onInterstitialAdVideoStart] " + atAdInfo);
            // The video start is forwarded to the ad listener only; no analytics event is recorded
            // for it.
            if (mListener != null) mListener.onVideoPlayStart();
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial video ad onInterstitialAdVideoEnd] " + atAdInfo);
            if (mListener != null) mListener.onVideoPlayFinish();
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "play_finish";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            adsEventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            adsEventInfo.adShowId = atAdInfo.getShowId();
            adsEventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) atAdInfo.getEcpm();
            adsEventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            adsEventInfo.currency = atAdInfo.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            LogUtils.e(TAG, "[topon interstitial video ad onInterstitialAdVideoError] " + adError.printStackTrace());
            // Playback errors go to the ad listener with the parsed code. mShowing is not changed
            // here; only the close callback clears it.
            if (mListener != null)
                mListener.onAdError(Integer.parseInt(adError.getCode())
                        , adError.getFullErrorInfo());
        }
    };

}
