/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.banner.ADSize: the banner format asked for.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
