/*
 * Plain mutable record of one ad event, filled field by field and rendered by toString into the
 * analytics log line.
 */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

/**
 * One ad event for analytics.
 */
public class AdsEventInfo {
    public String eventName;
    public String scene;
    public AdType adType;
    public AdPlatform adPlat;
    public String adPosId;
    public String adSourcePlat;
    public String adSourcePosId;
    public String adExtraPosId;
    public String adShowId;
    public boolean isBiddingAd;
    public float ecpm;
    public float revenue;
    public String currency;
    public boolean isReward;
    public String msg;

    @Override
    public String toString() {
        // Field order matters: ToponAdsTest matches eventName= up to the next comma, and it also
        // matches a fixed run of fields from scene to adSourcePosId, so reordering or renaming
        // fields breaks those checks. A null field prints as null.
        return "AdsEventInfo{eventName=" + eventName + ", scene=" + scene + ", adType=" + adType
                + ", adPlat=" + adPlat + ", adPosId=" + adPosId + ", adSourcePlat=" + adSourcePlat
                + ", adSourcePosId=" + adSourcePosId + ", adExtraPosId=" + adExtraPosId
                + ", adShowId=" + adShowId + ", isBiddingAd=" + isBiddingAd + ", ecpm=" + ecpm
                + ", revenue=" + revenue + ", currency=" + currency + ", isReward=" + isReward
                + ", msg=" + msg + "}";
    }
}
