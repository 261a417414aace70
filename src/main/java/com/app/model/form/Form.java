package com.app.model.form;

import java.io.Serializable;

/**
 * 页面间传递的参数表单的基类：随 Intent 传递（goTo(cls, form) / getParam()），所以可序列化
 */
public class Form implements Serializable {
}
