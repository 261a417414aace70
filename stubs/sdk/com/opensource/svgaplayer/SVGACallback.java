/*
 * Stand-in for SVGAPlayer's SVGACallback (com.opensource.svgaplayer): what SVGAImageView reports
 * while it plays. onStep gets the frame just shown and the share of the animation played so far
 * (frame + 1) / frames; onRepeat comes at the start of each further loop; onPause when the
 * animation is paused; onFinished when it ends or is stopped while playing.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
