package com.app.form;

import com.app.model.form.Form;

/**
 * 推送通知的内容，推送接收器收到或点开通知时拿到
 */
public class NotifyForm extends Form {
}
