package com.app.yuewangame;

import com.app.form.MessageChatForm;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Calls: started from a private chat with a friend, listed in the call history. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        phone.signIn("13800000001");
    }

    @After
    public void stop() throws Exception {
        EMClient.getInstance().logout(true);
        phone.waitFor(0);
        phone.stop();
    }

    private void openChat(String userId, String nickname) throws Exception {
        MessageChatForm form = new MessageChatForm();
        form.toUserId = userId;
        form.toNickName = nickname;
        form.setChatType("user");
        phone.open(ChatActivity.class, form);
    }

    @Test
    public void callingAFriendWhoIsAPaidTalentAsksForPaymentFirstAndCallsAreListed() throws Exception {
        int calls = phone.server.store.table("call_histories").size();
        openChat("2", "阿星");
        assertTrue(phone.texts().contains("txt_top_center: 星星"));
        phone.click("txt_call_voice_menu");
        // 阿星 sells calls: an unpaid order waits and no call starts (payments answer unpaid here).
        List<JsonObject> orders = phone.server.store.table("talent_orders");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(2, order.get("talent_id").getAsInt());
        assertEquals(calls, phone.server.store.table("call_histories").size());

        phone.open(CallHistoryActivity.class, null);
        assertTrue(phone.texts().contains("txt_call_history_name: 糖糖"));
        assertTrue(phone.texts().contains("txt_call_history_name: 阿星"));
    }

    @Test
    public void onlyFriendsCanBeCalled() throws Exception {
        int before = phone.server.store.table("call_histories").size();
        openChat("3", "糖糖");
        phone.click("txt_call_video_menu");
        assertEquals("你们还不是好友，成为好友之后才可进行通话哦！", phone.lastToast());
        assertEquals(before, phone.server.store.table("call_histories").size());
    }
}
