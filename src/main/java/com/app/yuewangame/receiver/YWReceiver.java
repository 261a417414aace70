/*
 * Receives pushed notification callbacks through NoticeMessageReceiver but does nothing with them,
 * since both the received and the clicked handlers are empty.
 */
package com.app.yuewangame.receiver;

import android.content.Context;

import com.app.form.NotifyForm;
import com.app.receiver.NoticeMessageReceiver;

public class YWReceiver extends NoticeMessageReceiver {
    @Override
    public void onNotifyReceived(Context context, NotifyForm form) {
    }

    @Override
    public void onNotifyClicked(Context context, NotifyForm form) {
    }

}
