/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.nativ.ADSize: the size a native express ad is laid out
 * at, in dp, or FULL_WIDTH / AUTO_HEIGHT.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
