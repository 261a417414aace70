/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnBufferingUpdateListener: how much of a
 * network stream is buffered, in percent.
 */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {

    void onBufferingUpdate(int percent);
}
