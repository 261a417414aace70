/*
 * Stand-in for the GDT ads SDK's com.qq.e.comm.pi.AdData: what an ad view shows. getAdPatternType is
 * the creative's kind (1 image and text, 2 video, 3 three images, 4 single image).
 */
package com.qq.e.comm.pi;

public interface AdData {

    int getAdPatternType();
}
