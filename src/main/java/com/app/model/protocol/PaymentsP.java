package com.app.model.protocol;

/**
 * 支付方式查询的结果
 */
public class PaymentsP extends BaseProtocol {
}
