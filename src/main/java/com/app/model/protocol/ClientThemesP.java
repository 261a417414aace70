package com.app.model.protocol;

/**
 * 客户端主题配置的结果
 */
public class ClientThemesP extends BaseProtocol {
}
