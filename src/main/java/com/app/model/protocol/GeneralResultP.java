package com.app.model.protocol;

/**
 * 只有成败的接口结果：error、error_code、error_reason，登录类接口还带 sid
 */
public class GeneralResultP extends BaseProtocol {
}
