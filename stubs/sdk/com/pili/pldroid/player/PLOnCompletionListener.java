/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnCompletionListener: playback reached the end.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {

    void onCompletion();
}
