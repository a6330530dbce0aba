/*
 * Ad formats, used in analytics events and in stored scene keys.
 */
package com.zeus.ads.api.plugin;

public enum AdType {
    INTERSTITIAL,
    FULLSCREEN_VIDEO
}
