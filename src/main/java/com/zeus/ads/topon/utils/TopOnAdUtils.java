/*
 * Helpers for the TopOn ads. One looks up a stored scenario id for an ad type, placement and
 * scene. The other maps TopOn network firm ids to ad source names for analytics.
 */
package com.zeus.ads.topon.utils;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.core.impl.storage.ZeusStorageManager;

public class TopOnAdUtils {

    /**
     * The TopOn scenario id stored for this ad type, placement and scene; "" when none is stored.
     */
    public static String getSceneId(AdType adType, String posId, String scene) {
        // Key example: type INTERSTITIAL, placement pos and scene home give
        // topon_scene_INTERSTITIAL_pos_home. A null scene becomes the text null inside the key.
        return ZeusStorageManager.getInstance().getString("topon_scene_" + adType.name() + "_" + posId + "_" + scene);
    }

    /**
     * The ad source's name for TopOn's network firm id; the id as text when it is not known.
     */
    public static String getNetWorkName(int networkFirmId) {
        switch (networkFirmId) {
            case 1:
                return "facebook";
            case 2:
                return "admob";
            case 3:
                return "inmobi";
            case 5:
                return "applovin";
            case 6:
                return "mintegral";
            case 8:
                return "gdt";
            case 11:
                return "ironsource";
            case 12:
                return "unityads";
            case 13:
                return "vungle";
            case 15:
                return "pangle";
            case 22:
                return "baidu";
            case 28:
                return "kuaishou";
            case 29:
                return "sigmob";
            // Unlisted ids, such as 4, come back as their digits, so the result is never null.
            default:
                return String.valueOf(networkFirmId);
        }
    }
}
