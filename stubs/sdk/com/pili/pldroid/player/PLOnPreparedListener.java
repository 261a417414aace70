/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnPreparedListener: the player is ready to
 * start. The argument is how long preparing took, in ms.
 */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {

    void onPrepared(int preparedTime);
}
