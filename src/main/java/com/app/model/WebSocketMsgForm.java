/*
 * Carries one live-room socket event: the action string says which event it is, and only the
 * fields that belong to that action are filled. The class can also cross Android component
 * boundaries as a Parcelable, but only part of its fields travels that way: writeToParcel and the
 * Parcel constructor read and write the same 19 values in the same order. Room id, seat, content
 * type, gift, car gift, red packet, boom gift, PK data, games, broadcasts and the group and game
 * fields are not written. On the receiving side they come back as 0 or null. The is...Msg and
 * is...Action helpers sort an action string into groups of related events.
 */
package com.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.model.protocol.PkActionInfoP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.Blasting_gift;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.MatchGameB;
import com.app.model.protocol.bean.Red_packet;

import java.util.List;

/**
 * 直播相关协议数据的实体定义类
 */
public class WebSocketMsgForm implements Parcelable {
    //websocket 行为类型
    public static final String ACTION_ENTER_ROOM = "enter_room";//加入房间
    public static final String ACTION_SEND_GIFT = "send_gift";//赠送礼物
    public static final String ACTION_SEND_TOPIC_MSG = "send_topic_msg";//收到消息事件
    public static final String ACTION_UP = "up";//上麦事件
    public static final String ACTION_DOWN = "down";//下麦事件
    public static final String ACTION_ROOM_NOTICE = "room_notice";//房间公告
    public static final String ACTION_BOOM_GIFT = "boom_gift";//爆炸礼物
    public static final String ACTION_UNREAD_MESSAGE_NOTICE = "unread_message_notice";//通知未读消息事件
    public static final String ACTION_RED_PACKET = "red_packet";//红包事件
    public static final String ACTION_PK = "pk";//pk事件
    public static final String ACTION_BRODCAST_NOTICE = "brodcast_notice";//礼物通知
    public static final String ACTION_GAME_MATCH = "game_match";//小游戏匹配通知
    public static final String ACTION_MATCH_NOTICE = "match_notice"; //游戏匹配后续的通知
    public static final String ACTION_GAME_USER_MATCH = "game_user_match"; //游戏邀请后续的请求通知
    public static final String ACTION_GROUP_CHAT_SYSTEM_MESSAGE = "group_chat_system_message";
    public static final String ACTION_SINK_NOTICE = "sink_notice";
    /**
     * Holds one of the ACTION_ values above or a game action such as those in isGameTypeMsg. The
     * helper methods below take the action as an argument instead of reading this field, so
     * callers must pass it in.
     */
    public String action;//请求动作
    /**
     * 以下为动作的参数。不一定同时具备，取决于动作的类型
     */
    public int user_id;//发出消息主体的用户的id
    /**
     * Public and not parceled, so a copy restored from a Parcel still carries it, while room_id on
     * the next line comes back as 0.
     */
    public String channel_name;//请求房间的名称
    public int room_id;
    public LiveSeatB room_seat;//上麦用户的坐席信息
    public int receiver_id;//收到消息主体的用户的id
    /**
     * Nickname, sex and both avatar URLs are written to the Parcel, so a restored copy can still
     * show the sender.
     */
    private String nickname;// 用户昵称
    private int sex;//用户性别
    private String avatar_url;//用户头像地址
    private String avatar_small_url;//用户小头像地址
    public String content;//消息内容
    public String content_type;
    /**
     * This object and every field from here down to games and brodcasts are left out of
     * writeToParcel, so after a Parcel round trip they are all null.
     */
    private GiftNotifyB gift;
    private GiftNotifyB user_car_gift;//进场特效礼物
    private Red_packet red_packet;
    private Blasting_gift boom_gift;
    private PkActionInfoP pk_history;
    private List<MatchGameB.GamesBean> games;
    private List<String> brodcasts;
    /**
     * The caption fields (expire_time, client_url, image_url, type) and the message id fields
     * below are parceled, so they survive the round trip.
     */
    public int expire_time;// 一过性字幕显示时长
    public String client_url;// 字幕url
    public String image_url;// 字幕图片url
    public String type;// 字幕类型
    public int message_num; // 未读消息数量
    public String message_id; // 私信信息ID
    public String message_ids;
    private int proxy_id;
    private String url;//web链接activity跳转地址
    private String notify_type;// 系统魔术表情的类型
    private int game_id;
    private int group_chat_id;//房间号
    private String group_id;//群ID
    private UserDetailP user_info;//用户详细信息
    private String title;//消息标题
    private String game_name;//小游戏名称
    private String game_icon_small_url;//小游戏小头像地址
    private String segment;

    /**
     * Used when the object is built from parsed socket data or with setters; every field starts at
     * 0 or null.
     */
    public WebSocketMsgForm() {
    }

    /**
     * Each read must match writeToParcel in position and type, because a Parcel has no field
     * names. If one write is added, removed or moved without the matching read here, every later
     * field is read from the wrong slot.
     */
    protected WebSocketMsgForm(Parcel in) {
        action = in.readString();
        user_id = in.readInt();
        channel_name = in.readString();
        receiver_id = in.readInt();
        nickname = in.readString();
        sex = in.readInt();
        avatar_url = in.readString();
        avatar_small_url = in.readString();
        content = in.readString();
        notify_type = in.readString();
        proxy_id = in.readInt();
        segment = in.readString();
        expire_time = in.readInt();
        client_url = in.readString();
        image_url = in.readString();
        type = in.readString();
        message_id = in.readString();
        message_ids = in.readString();
        url = in.readString();
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getSegment() {
        return segment;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Creator<WebSocketMsgForm> CREATOR = new Creator<WebSocketMsgForm>() {
        @Override
        public WebSocketMsgForm createFromParcel(Parcel in) {
            return new WebSocketMsgForm(in);
        }

        @Override
        public WebSocketMsgForm[] newArray(int size) {
            return new WebSocketMsgForm[size];
        }
    };

    /**
     * Returns true only for enter_room, send_topic_msg, send_gift, up, down and room_notice. The
     * argument must not be null, because equals is called on it directly.
     */
    public boolean isVirtualAction(String action) {
        if (action.equals(ACTION_ENTER_ROOM) || action.equals(ACTION_SEND_TOPIC_MSG)
                || action.equals(ACTION_SEND_GIFT)
                || action.equals(ACTION_UP)
                || action.equals(ACTION_DOWN)
                || action.equals(ACTION_ROOM_NOTICE))
            return true;

        return false;
    }

    /**
     * Returns true only for boom_gift, red_packet and pk. As above, a null argument throws a
     * NullPointerException.
     */
    public boolean isWebAction(String action) {
        if (action.equals(ACTION_BOOM_GIFT)
                || action.equals(ACTION_RED_PACKET)
                || action.equals(ACTION_PK)
        )
            return true;

        return false;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_icon_small_url() {
        return game_icon_small_url;
    }

    public void setGame_icon_small_url(String game_icon_small_url) {
        this.game_icon_small_url = game_icon_small_url;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getGroup_chat_id() {
        return group_chat_id;
    }

    public void setGroup_chat_id(int group_chat_id) {
        this.group_chat_id = group_chat_id;
    }

    public UserDetailP getUser_info() {
        return user_info;
    }

    public void setUser_info(UserDetailP user_info) {
        this.user_info = user_info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public GiftNotifyB getGift() {
        return gift;
    }

    public void setGift(GiftNotifyB gift) {
        this.gift = gift;
    }

    public int getProxy_id() {
        return proxy_id;
    }

    public void setProxy_id(int proxy_id) {
        this.proxy_id = proxy_id;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public LiveSeatB getRoom_seat() {
        return room_seat;
    }

    public void setRoom_seat(LiveSeatB room_seat) {
        this.room_seat = room_seat;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public void setAvatar_small_url(String avatar_small_url) {
        this.avatar_small_url = avatar_small_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public GiftNotifyB getUser_car_gift() {
        return user_car_gift;
    }

    public Red_packet getRed_packet() {
        return red_packet;
    }

    public void setRed_packet(Red_packet red_packet) {
        this.red_packet = red_packet;
    }

    public Blasting_gift getBoom_gift() {
        return boom_gift;
    }

    public void setBoom_gift(Blasting_gift boom_gift) {
        this.boom_gift = boom_gift;
    }

    public PkActionInfoP getPk_history() {
        return pk_history;
    }

    public void setPk_history(PkActionInfoP pk_history) {
        this.pk_history = pk_history;
    }

    public void setUser_car_gift(GiftNotifyB user_car_gift) {
        this.user_car_gift = user_car_gift;
    }

    public List<MatchGameB.GamesBean> getGames() {
        return games;
    }

    public void setGames(List<MatchGameB.GamesBean> games) {
        this.games = games;
    }

    public List<String> getBrodcasts() {
        return brodcasts;
    }

    public void setBrodcasts(List<String> brodcasts) {
        this.brodcasts = brodcasts;
    }

    /**
     * Prints only action, user ids, channel, seat, sender profile and content; all other fields
     * are left out of the log text.
     */
    @Override
    public String toString() {
        return "WebSocketMsgForm{" +
                "action='" + action + '\'' +
                ", user_id=" + user_id +
                ", channel_name='" + channel_name + '\'' +
                ", room_seat=" + room_seat +
                ", receiver_id=" + receiver_id +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", avatar_url='" + avatar_url + '\'' +
                ", avatar_small_url='" + avatar_small_url + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Returns 0 because nothing written holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads: action, user_id, channel_name,
     * receiver_id, the four profile fields, content, notify_type, proxy_id, segment, the caption
     * fields, message ids and url.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeInt(user_id);
        dest.writeString(channel_name);
        dest.writeInt(receiver_id);
        dest.writeString(nickname);
        dest.writeInt(sex);
        dest.writeString(avatar_url);
        dest.writeString(avatar_small_url);
        dest.writeString(content);
        dest.writeString(notify_type);
        dest.writeInt(proxy_id);
        dest.writeString(segment);
        dest.writeInt(expire_time);
        dest.writeString(client_url);
        dest.writeString(image_url);
        dest.writeString(type);
        dest.writeString(message_id);
        dest.writeString(message_ids);
        dest.writeString(url);
    }

    /**
     * Unlike the two helpers above, this one first checks for a null or empty action and returns
     * false in that case, so it is the one to use when the action may be missing.
     */
    public boolean isGameTypeMsg(String action) {

        boolean returnValue = false;

        if (!TextUtils.isEmpty(action)
                && (action.equals("game_agree")
                || action.equals("game_refuse")
                || action.equals("game_cancel")
                || action.equals("game_leave_chat")
                || action.equals("game_refuse"))

                )
            returnValue = true;

        return returnValue;
    }

}
