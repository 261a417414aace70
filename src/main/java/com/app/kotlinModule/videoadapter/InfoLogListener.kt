/*
 * Logs every info event's what and extra codes at info level.
 */
package com.app.kotlinModule.videoadapter

import com.app.util.LogUtil
import com.pili.pldroid.player.PLOnInfoListener

object InfoLogListener : PLOnInfoListener {
    override fun onInfo(what: Int, extra: Int) {
        LogUtil.i("what:" + what + " extra:" + extra)
    }
}
