/*
 * Analytics sink for ad events; the tests parse eventName back out of the logged toString, so that
 * format matters.
 */
package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.log.api.LogUtils;

/**
 * Records ad events. There is no analytics server: each event is one log line under this TAG.
 */
public class ZeusAdsAnalytics {
    private static final String TAG = ZeusAdsAnalytics.class.getName();

    public static void adEvent(AdsEventInfo eventInfo) {
        LogUtils.d(TAG, "[ad event] " + eventInfo);
    }
}
