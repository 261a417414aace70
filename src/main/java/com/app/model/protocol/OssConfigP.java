package com.app.model.protocol;

/**
 * 对象存储（OSS）的上传配置
 */
public class OssConfigP extends BaseProtocol {
}
