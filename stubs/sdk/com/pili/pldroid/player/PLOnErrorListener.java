/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnErrorListener: playback or opening failed.
 * The code is the most specific android.media.MediaPlayer error code (-1004 I/O, -1007 malformed,
 * -1010 unsupported, -110 timed out, else the general one). Return true when handled; with false
 * the completion listener is called next, as MediaPlayer does.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    boolean onError(int errorCode);
}
