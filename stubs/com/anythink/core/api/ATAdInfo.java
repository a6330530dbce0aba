// Stand-in for the TopOn (AnyThink) SDK class of this name: an ad service the app supplies.
package com.anythink.core.api;

public class ATAdInfo {
    private final int mNetworkFirmId;
    private final String mNetworkPlacementId;
    private final String mShowId;

    public ATAdInfo(int networkFirmId, String networkPlacementId, String showId) {
        mNetworkFirmId = networkFirmId;
        mNetworkPlacementId = networkPlacementId;
        mShowId = showId;
    }

    public int getNetworkFirmId() {
        return mNetworkFirmId;
    }

    public String getNetworkPlacementId() {
        return mNetworkPlacementId;
    }

    public String getAdsourceId() {
        return "";
    }

    public String getShowId() {
        return mShowId;
    }

    /**
     * These are fixed here, whereas the TopOn SDK reports bidding, eCPM and revenue for each shown
     * ad.
     */
    public boolean isHeaderBiddingAdsource() {
        return false;
    }

    public double getEcpm() {
        return 0;
    }

    public Double getPublisherRevenue() {
        return 0d;
    }

    public String getCurrency() {
        return "USD";
    }

    @Override
    public String toString() {
        return "ATAdInfo{networkFirmId=" + mNetworkFirmId + ", networkPlacementId=" + mNetworkPlacementId
                + ", showId=" + mShowId + "}";
    }
}
