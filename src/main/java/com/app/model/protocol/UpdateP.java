package com.app.model.protocol;

/**
 * 版本更新检查的结果
 */
public class UpdateP extends BaseProtocol {
}
