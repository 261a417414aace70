/*
 * Logs each error code the player reports and returns true to the caller.
 */
package com.app.kotlinModule.videoadapter

import com.app.util.LogUtil
import com.pili.pldroid.player.PLOnErrorListener

object ErrorLogListener : PLOnErrorListener {

    override fun onError(errorCode: Int): Boolean {
        LogUtil.d("jdoe", "Error happened, errorCode = $errorCode")
        return true
    }
}
