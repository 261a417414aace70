/*
 * Collects what one outgoing chat message needs: the target user, text, a content type string, and
 * optional emoji, file, gift, game or game list. content_type and giftB have setters but no
 * getters, so nothing in this class can read them back. A caller fills in only the fields that fit
 * the message kind, and the rest stay null.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.List;

/**
 * 私聊里发出的一条消息：文字、表情、图片/语音文件、礼物、游戏邀请或推荐的游戏
 */
public class ChatMessageP extends BaseProtocol {
    private int user_id;
    private String content;
    private String content_type;
    private EmojiB emojiB;
    /**
     * Kept as a plain String; this class does not check that the file exists.
     */
    private String file;
    private GiftB giftB;
    private GamesB gamesB;
    /**
     * Holds nested MatchGameB.GamesBean items, a different type from the single GamesB above, so
     * the two cannot be swapped for each other.
     */
    private List<MatchGameB.GamesBean> gameList;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public EmojiB getEmojiB() {
        return emojiB;
    }

    public void setEmojiB(EmojiB emojiB) {
        this.emojiB = emojiB;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setGiftB(GiftB giftB) {
        this.giftB = giftB;
    }

    public GamesB getGamesB() {
        return gamesB;
    }

    public void setGamesB(GamesB gamesB) {
        this.gamesB = gamesB;
    }

    public List<MatchGameB.GamesBean> getGameList() {
        return gameList;
    }

    public void setGameList(List<MatchGameB.GamesBean> gameList) {
        this.gameList = gameList;
    }
}
