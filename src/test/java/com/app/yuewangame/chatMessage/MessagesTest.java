package com.app.yuewangame.chatMessage;

import com.app.jokes.activity.FeedsMessageActivity;
import com.app.hx.chat.HxChatManager;
import com.app.yuewangame.HomeActivity;
import com.app.jokes.activity.FeedsDetailsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Messages: the message centre (drawer 消息), a private chat both ways, a recorded voice and a
 * photo (shown full size) sent in it, a group chat, the system notices; then the rules the server
 * keeps for them. Signed in as 小月 (user 1); the seed has messages from 阿星 and 糖糖 and one in
 * the group 唱歌爱好者, which 小月 owns.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        phone.signIn("13800000001");
        phone.open(HomeActivity.class, null);
        phone.click("rl_pop_redpacket");
        phone.edge("layout_main", "right");
        phone.click("layout_leftmenu_message");
        // the IM client signs in once the user's detail is in, then fetches the seed's messages
        ListView list = (ListView) phone.require("lv_conversation");
        for (int i = 0; i < 30 && list.getAdapter().getCount() < 3; i++) {
            phone.waitFor(200);
        }
    }

    @After
    public void stop() {
        EMClient.getInstance().logout(true);
        phone.stop();
    }

    @Test
    public void messageCentreListsConversationsAndNotices() throws Exception {
        assertEquals(MessageInfoActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("user_name: 唱歌爱好者"));
        assertTrue(phone.texts().contains("user_lastmsg: 你好，我是糖糖，交个朋友吧"));
        // a row a conversation: the third one is on the screen too
        assertTrue(phone.texts().contains("user_name: 阿星"));
        assertTrue(phone.texts().contains("欢迎你！进房间和大家一起聊天吧，有问题可以在这里留言"));
        // back from one conversation while the others are unread: the list, with nothing over it
        open("3");
        phone.waitFor(500);
        phone.back();
        assertEquals(MessageInfoActivity.class, phone.current().getClass());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        phone.click("系统通知");
        assertEquals(SysnotifyActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_chat_lastmsg: 欢迎你！进房间和大家一起聊天吧，有问题可以在这里留言"));
        // a notice with a link opens it
        phone.click("热门动态推荐");
        assertEquals(FeedsDetailsActivity.class, phone.current().getClass());
    }

    @Test
    public void feedNoticeRowCountsTheUnreadAndOpensThem() throws Exception {
        // the seed has a like and a comment from 阿星 on 小月's feed 4, not yet read
        assertTrue(phone.texts().contains("txt_feed_message_num: 2"));
        phone.click("动态消息");
        assertEquals(FeedsMessageActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_message_content: 我来我来！"));
        phone.back();
        assertFalse(phone.require("txt_feed_message_num").isShown());
        assertEquals(0, api("/api/users/commons", "1", null).get("feed_message_num").getAsInt());
    }

    @Test
    public void privateChatSendsAndReceives() throws Exception {
        open("3");
        phone.waitFor(500);
        assertEquals(ChatActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_chat_lastmsg: 你好，我是糖糖，交个朋友吧"));

        phone.type("et_sendmessage", "你好呀糖糖");
        phone.click("btn_send");
        phone.waitFor(500);
        assertTrue(chat().endsWith("你好呀糖糖"));
        assertEquals("", ((TextView) phone.require("et_sendmessage")).getText().toString());
        JsonObject sent = last("im_messages");
        assertEquals("3", sent.get("to").getAsString());
        assertEquals("你好呀糖糖", sent.getAsJsonObject("body").get("text").getAsString());

        // 糖糖 answers from her own IM session; the message reaches this open chat
        String sid = im("/im/login", null, "username=3&password=im3").get("sid").getAsString();
        im("/im/send", sid, "to=1&type=TXT&chat_type=Chat&body=" + enc("{\"text\":\"好呀，一起玩\"}")
                + "&attributes=" + enc("{\"chat_from_nick_name\":\"糖糖\",\"Chat_SupportType\":\"NormalType\"}"));
        phone.waitFor(2500);
        assertTrue(chat().contains("好呀，一起玩"));
    }

    @Test
    public void privateChatFollowBarFollowsTheUser() throws Exception {
        phone.server.store.find("users", 1).getAsJsonArray("follows").remove(new JsonPrimitive(3));
        open("3");
        phone.waitFor(500);
        assertTrue(phone.require("tv_add_friend").isShown());
        phone.click("tv_add_friend");
        assertTrue(phone.server.store.find("users", 1).getAsJsonArray("follows").toString().contains("3"));
        assertFalse(phone.require("tv_add_friend").isShown());
    }

    @Test
    public void privateChatGiftPanelSendsAGift() throws Exception {
        open("3");
        phone.waitFor(500);
        phone.click("iv_action_gift");
        assertTrue(phone.texts().contains("tv_gold_rest: 500"));
        phone.click("玫瑰");
        phone.click("btn_send_gift");
        phone.waitFor(500);
        // the rose's 10 gold left 小月's balance; 糖糖's mail holds the gift card
        assertEquals(490, phone.server.store.find("users", 1).get("gold").getAsInt());
        JsonObject sent = last("im_messages");
        assertEquals("3", sent.get("to").getAsString());
        String sid = im("/im/login", null, "username=3&password=im3").get("sid").getAsString();
        assertTrue(im("/im/messages", sid, null).toString().contains("玫瑰 x1"));
        assertTrue(phone.texts().contains("tv_gift_name: 玫瑰 x1"));
    }

    @Test
    public void privateChatSendsARecordedVoice() throws Exception {
        open("2");
        phone.waitFor(500);
        phone.click("iv_action_voice");
        phone.mic("v_recorder", 2);
        phone.waitFor(1000);

        JsonObject sent = last("im_messages");
        assertEquals("VOICE", sent.get("type").getAsString());
        assertEquals("2", sent.get("to").getAsString());
        assertEquals(2, sent.getAsJsonObject("body").get("length").getAsInt());
        // it is in 阿星's mail, its clip on the server
        String sid = im("/im/login", null, "username=2&password=im2").get("sid").getAsString();
        assertTrue(im("/im/messages", sid, null).toString().contains(sent.get("msg_id").getAsString()));
        String url = sent.getAsJsonObject("body").get("remote_path").getAsString();
        // at least 2 s of AMR: its 6-byte header and 50 frames a second
        assertTrue(phone.post(sid, url, null).get("size").getAsInt() >= 106);
        // the sent clip's row shows its length and plays on a tap
        ListView list = ((PullToRefreshListView) phone.require("prl_chat_list")).getRefreshableView();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("2\"", ((TextView) row.findViewById(com.app.yy.message.R.id.tv_length)).getText().toString());
        row.findViewById(com.app.yy.message.R.id.iv_voice).performClick();
        assertTrue(HxChatManager.getInstance(phone.current()).isPlaying());
    }

    @Test
    public void privateChatPhotoOpensFullSize() throws Exception {
        open("2");
        phone.waitFor(500);
        phone.click("iv_action_more");
        phone.click("txt_album");
        phone.waitFor(1000);
        JsonObject sent = last("im_messages");
        assertEquals("IMAGE", sent.get("type").getAsString());
        assertEquals("2", sent.get("to").getAsString());

        ListView list = ((PullToRefreshListView) phone.require("prl_chat_list")).getRefreshableView();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(com.app.yy.message.R.id.img_chat_img).performClick();
        phone.settle();
        assertEquals(AvatarActivity.class, phone.current().getClass());
        assertNotNull(((ImageView) phone.require("iv_avatar")).getDrawable());
    }

    @Test
    public void groupChatSendsToTheGroup() throws Exception {
        open("1000000000001");
        phone.waitFor(500);
        assertEquals(GroupMainActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_name: 欢迎加入「唱歌爱好者」，请文明聊天"));

        phone.type("et_sendmessage", "我来唱");
        phone.click("btn_send");
        phone.waitFor(500);
        assertTrue(chat().endsWith("我来唱"));
        assertEquals("我来唱", last("group_chat_messages").get("content").getAsString());
        JsonObject sent = last("im_messages");
        assertEquals("GroupChat", sent.get("chat_type").getAsString());
        assertEquals("1000000000001", sent.get("to").getAsString());
    }

    @Test
    public void serverRefusesWhatTheRulesForbid() throws Exception {
        // 阿星 has blocked 小月: her message is refused and the chat says why, once
        phone.server.store.find("users", 2).add("black_ids", JsonParser.parseString("[1]"));
        open("2");
        phone.waitFor(500);
        int toasts = ShadowToast.shownToastCount();
        phone.type("et_sendmessage", "在吗");
        phone.click("btn_send");
        phone.waitFor(500);
        assertEquals("对方已把你拉黑，消息发送失败", phone.lastToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        phone.back();
        int imMessages = phone.server.store.table("im_messages").size();
        // a muted member's group message is refused and never reaches the group
        phone.server.store.find("group_chats", 1).add("muted_ids", JsonParser.parseString("[1]"));
        open("1000000000001");
        phone.waitFor(500);
        phone.type("et_sendmessage", "还能说话吗");
        phone.click("btn_send");
        assertEquals("你已被禁言", phone.lastToast());
        // the whole group muted: a member who is no manager may not speak, the owner still may
        phone.server.store.find("group_chats", 1).add("muted_ids", JsonParser.parseString("[]"));
        phone.server.store.find("group_chats", 1).addProperty("chat", false);
        phone.type("et_sendmessage", "还能说话吗");
        phone.click("btn_send");
        phone.waitFor(500);
        assertTrue(chat().endsWith("还能说话吗"));
        assertEquals("群主开启了全员禁言", api("/api/group_chats/send_msg", "3", "id=1&content=hi").get("error_reason").getAsString());
        assertEquals(imMessages + 1, phone.server.store.table("im_messages").size());
        // a non-member, and a private chat's details for an unknown user
        assertEquals("你还不是群成员", api("/api/group_chats/send_msg", "4", "id=1&content=hi").get("error_reason").getAsString());
        assertEquals(-1, api("/api/chats/detail?user_id=99", "1", null).get("error").getAsInt());
        assertEquals("糖糖", api("/api/chats/detail?user_id=3", "1", null).getAsJsonObject("user").get("nickname").getAsString());
    }

    /** Taps the conversation with this user or group id in the message centre's list */
    private void open(String conversationId) throws Exception {
        ListView list = (ListView) phone.require("lv_conversation");
        String seen = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            seen += " " + ((EMConversation) list.getAdapter().getItem(i)).conversationId();
            if (((EMConversation) list.getAdapter().getItem(i)).conversationId().equals(conversationId)) {
                phone.item("lv_conversation", i);
                return;
            }
        }
        throw new AssertionError("no conversation " + conversationId + " in" + seen);
    }

    /** The chat list's text messages, oldest first, one a line (what scrolling through it shows) */
    private String chat() {
        ListView list = ((PullToRefreshListView) phone.require("prl_chat_list")).getRefreshableView();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EMMessage message = (EMMessage) list.getAdapter().getItem(i);
            if (message.getBody() instanceof EMTextMessageBody) {
                out.append('\n').append(((EMTextMessageBody) message.getBody()).getMessage());
            }
        }
        return out.toString();
    }

    private JsonObject last(String table) {
        return phone.server.store.table(table).get(phone.server.store.table(table).size() - 1);
    }

    /** A call to the API server as the user with this id (a fresh session of theirs). */
    private JsonObject api(String path, String userId, String form) throws Exception {
        return phone.as(Integer.parseInt(userId), path, form);
    }

    private JsonObject im(String path, String sid, String form) throws Exception {
        return phone.post(sid, path + (sid == null ? "" : "?sid=" + sid), form);
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
