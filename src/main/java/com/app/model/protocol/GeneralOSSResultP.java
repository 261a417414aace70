package com.app.model.protocol;

/**
 * 带文件上传的提交（如发布动态）的结果
 */
public class GeneralOSSResultP extends BaseProtocol {
}
