/*
 * Ad platforms that serve the ads; TopOn is the only one.
 */
package com.zeus.ads.api.plugin;

public enum AdPlatform {
    TOPON_AD
}
