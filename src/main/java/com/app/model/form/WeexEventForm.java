package com.app.model.form;

import java.util.HashMap;

/**
 * 发给网页端的全局事件：事件名和参数，作为 "param" 放进广播 Intent
 */
public class WeexEventForm extends Form {
    public String name;
    public HashMap<String, Object> params;
}
