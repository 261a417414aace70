/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnVideoSizeChangedListener: the video's size
 * became known or changed (0 x 0 when there is no video track).
 */
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);
}
