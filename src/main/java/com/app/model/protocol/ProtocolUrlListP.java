package com.app.model.protocol;

/**
 * 用户协议等页面地址的列表
 */
public class ProtocolUrlListP extends BaseProtocol {
}
