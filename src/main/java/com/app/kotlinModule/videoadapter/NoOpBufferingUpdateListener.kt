/*
 * Accepts buffering progress updates and ignores each one.
 */
package com.app.kotlinModule.videoadapter

import com.pili.pldroid.player.PLOnBufferingUpdateListener

object NoOpBufferingUpdateListener : PLOnBufferingUpdateListener {
    override fun onBufferingUpdate(p0: Int) {

    }
}
