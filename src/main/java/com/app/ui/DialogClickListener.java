package com.app.ui;

import android.content.DialogInterface;

/**
 * 提示框按钮的点击。which 是按钮的序号，不是 DialogInterface.BUTTON_*：0 是第一个按钮（确认那个），
 * 1 是第二个（取消那个）
 */
public abstract class DialogClickListener implements DialogInterface.OnClickListener {
}
