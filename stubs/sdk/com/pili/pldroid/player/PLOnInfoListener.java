/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnInfoListener: playback information, with
 * the android.media.MediaPlayer MEDIA_INFO_* codes (3 video rendering started, 701/702 buffering
 * start/end, ...).
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    void onInfo(int what, int extra);
}
