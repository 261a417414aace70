/*
 * Emoticon images from the emoticon_images key; this result is not paged, unlike the
 * BaseListProtocol results.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.EmojiB;

import java.util.List;

/**
 * 聊天可用的表情图片
 */
public class EmojiP extends BaseProtocol {
    private List<EmojiB> emoticon_images;

    public List<EmojiB> getEmoticon_images() {
        return this.emoticon_images;
    }
}
