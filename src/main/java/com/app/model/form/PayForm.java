package com.app.model.form;

/**
 * 支付参数表单：网页或路由发起支付时交给支付渠道
 */
public class PayForm extends Form {
}
