package com.app.model.protocol;

/**
 * 礼物动画资源的下载清单
 */
public class GiftResourcesP extends BaseProtocol {
}
