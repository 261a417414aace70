package com.app.model.protocol;

/**
 * 相册图片上传的结果：只有成败
 */
public class AlbumP extends BaseProtocol {
}
