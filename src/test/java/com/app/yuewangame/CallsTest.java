/*
 * Drives the app's call flows through the Phone harness and checks their effects in the server
 * store's tables: call_histories, talent_orders, rtc_logins, rtc_members and the signalling
 * events. Setup starts the harness and signs in the account for 13800000001; teardown leaves
 * signalling, waits until it reports being logged out, then logs out of the chat client.
 * incomingCall signs the app in to signalling as account "1", has user 3 ring, waits for the call
 * screen, and returns the signalling session and call id. callStatus and eventsOfCaller read the
 * call's state through that returned value. The tests expect call status 2 after an answer, 3
 * after a hang-up and 5 after a refusal.
 */
package com.app.yuewangame;

import android.app.Activity;

import com.app.form.CallInfoForm;
import com.app.form.MessageChatForm;
import com.app.model.protocol.UserDetailP;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.chatMessage.VioceRoomActivity;
import com.app.yuewangame.chatMessage.videoChat.views.VideoChatReadyActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.io.agoralib.AgoraHelper;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calls: started from a private chat with a friend, answered in the voice call screen, listed in the call history. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final Phone phone = new Phone();
    private UserDetailP me;

    @Before
    public void start() throws Exception {
        phone.start();
        me = phone.signIn("13800000001");
    }

    @After
    public void stop() throws Exception {
        // signs out of signalling and waits for the answer, so the next test starts signed out
        AgoraHelper signalling = AgoraHelper.getInstance(RuntimeEnvironment.getApplication());
        // Checked before logging out, so the wait below runs only when a signalling login had been
        // recorded.
        boolean signedIn = signedInToSignalling();
        signalling.logoutSignal();
        // Waits for at most 100 settles; without this wait, the next test could start while the
        // app is still signed in.
        for (int i = 0; i < 100 && signedIn && signalling.isLoggedIn(); i++) {
            phone.settle();
        }
        EMClient.getInstance().logout(true);
        phone.waitFor(0);
        phone.stop();
    }

    private void openChat(String userId, String nickname) throws Exception {
        MessageChatForm form = new MessageChatForm();
        form.toUserId = userId;
        form.toNickName = nickname;
        // The chat type "user" opens a one-to-one chat with the target user.
        form.setChatType("user");
        phone.open(ChatActivity.class, form);
    }

    @Test
    public void callingAFriendWhoIsAPaidTalentAsksForPaymentFirstAndCallsAreListed() throws Exception {
        // The count is taken first, so the later check shows that this call attempt added no
        // history row.
        int calls = phone.server.store.table("call_histories").size();
        openChat("2", "阿星");
        // The title is expected to read 星星, not the nickname passed in the form.
        assertTrue(phone.texts().contains("txt_top_center: 星星"));
        phone.click("iv_action_more");
        phone.click("txt_call_voice_menu");
        // 阿星 sells calls: an unpaid order waits and no call starts (payments answer unpaid here).
        List<JsonObject> orders = phone.server.store.table("talent_orders");
        // The last row is the newest order, the one this attempt created.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(2, order.get("talent_id").getAsInt());
        assertEquals(calls, phone.server.store.table("call_histories").size());

        phone.open(CallHistoryActivity.class, null);
        assertTrue(phone.texts().contains("txt_call_history_name: 糖糖"));
        assertTrue(phone.texts().contains("txt_call_history_name: 阿星"));
    }

    /** 阿星 calls his friend 小月 from their chat: his call screen opens and her phone gets the invite. */
    @Test
    public void aVoiceCallFromTheChatRingsTheFriend() throws Exception {
        // Signs in again as the second account, replacing the session that setup created.
        me = phone.signIn("13800000002");
        AgoraHelper.getInstance(RuntimeEnvironment.getApplication()).loginSignalWithKey(me.getApp_id(), me.getSignaling_key(), "2");
        // Opens a signalling session for user 1; its id is needed to read the events that reached
        // that user.
        String friend = phone.signalling(1);
        phone.waitFor(500);
        openChat("1", "小月");
        phone.click("iv_action_more");
        phone.click("txt_call_voice_menu");
        assertTrue(phone.current() instanceof VioceRoomActivity);
        assertTrue(phone.texts().contains("txt_call_nickname: 小月"));
        String events = "";
        // Polls the events up to 50 times, 100 ms apart, until an invite appears.
        for (int i = 0; i < 50 && !events.contains("\"type\":\"invite\""); i++) {
            phone.waitFor(100);
            events = phone.as(1, "/rtc/events", "kind=signal&since=0&session=" + friend).toString();
        }
        // The events text is the failure message, so a failed run shows what did arrive.
        assertTrue(events, events.contains("\"type\":\"invite\""));
    }

    @Test
    public void onlyFriendsCanBeCalled() throws Exception {
        int before = phone.server.store.table("call_histories").size();
        openChat("3", "糖糖");
        phone.click("iv_action_more");
        phone.click("txt_call_video_menu");
        // Calling a user who is not a friend is refused with this toast, and the count check below
        // shows no call row is added.
        assertEquals("你们还不是好友，成为好友之后才可进行通话哦！", phone.lastToast());
        assertEquals(before, phone.server.store.table("call_histories").size());
    }

    /**
     * 糖糖 (user 3) calls from her phone: the server starts the call and her invite carries the call's
     * form; the incoming call screen opens by itself and shows her name.
     */
    private JsonObject incomingCall() throws Exception {
        return incomingCall(VioceRoomActivity.class, "voice", "txt_call_nickname: 糖糖");
    }

    /** An incoming call (action video or voice) on the screen, which shows the caller's name. */
    private JsonObject incomingCall(Class<? extends Activity> screen, String action, String shown) throws Exception {
        // the voice engine started and signed in to signalling as Home does for the signed-in user
        // (the answer comes back on its own thread)
        AgoraHelper signalling = AgoraHelper.getInstance(RuntimeEnvironment.getApplication());
        signalling.initEngine(me.getApp_id());
        signalling.loginSignalWithKey(me.getApp_id(), me.getSignaling_key(), "1");
        // Waits for up to 100 settles until the login appears in rtc_logins, because the sign-in
        // answer arrives on another thread.
        for (int i = 0; i < 100 && !signedInToSignalling(); i++) {
            phone.settle();
        }
        String session = phone.signalling(3);
        // User 3 rings user 1 with the given action; the returned form's sessionId is the call's
        // id in call_histories.
        CallInfoForm form = phone.ring(session, 3, 1, action);
        // The incoming call screen opens by itself, so this waits up to 100 × 100 ms for it.
        for (int i = 0; i < 100 && !screen.isInstance(phone.current()); i++) {
            phone.waitFor(100);
        }
        assertTrue(screen.isInstance(phone.current()));
        assertTrue(phone.texts().contains(shown));
        JsonObject peer = new JsonObject();
        peer.addProperty("session", session);
        // Stored as a number, because callStatus looks the call up by its integer id.
        peer.addProperty("call", Integer.parseInt(form.sessionId));
        return peer;
    }

    private boolean signedInToSignalling() {
        for (JsonObject login : phone.server.store.table("rtc_logins")) {
            // Account "1" is the one used to sign in to signalling in incomingCall.
            if (login.get("account").getAsString().equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** The signalling events that reached 糖糖's phone. */
    private String eventsOfCaller(JsonObject peer) throws Exception {
        return phone.as(3, "/rtc/events", "kind=signal&since=0&session=" + peer.get("session").getAsString()).toString();
    }

    private int callStatus(JsonObject peer) {
        return phone.server.store.find("call_histories", peer.get("call").getAsInt()).get("status").getAsInt();
    }

    @Test
    public void anIncomingVoiceCallIsAcceptedThenHungUp() throws Exception {
        JsonObject peer = incomingCall();
        phone.click("img_call_accept");
        assertEquals(2, callStatus(peer));
        assertTrue(phone.texts().contains("tv_left_username: 糖糖"));
        // The ringing view's name is gone, which shows the screen has switched to the call in
        // progress.
        assertFalse(phone.texts().contains("txt_call_nickname: 糖糖"));
        assertTrue(eventsOfCaller(peer).contains("invite_accepted"));

        phone.click("img_live_top_right");
        phone.click("btn_exit");
        phone.click("确定");
        // Leaving the call through the menu and confirming the dialog moves the call to status 3
        // and ends every screen.
        assertEquals(3, callStatus(peer));
        assertTrue(eventsOfCaller(peer).contains("invite_end"));
        assertTrue(phone.current() == null);

        // the newest call in the history, answered: it shows its length
        phone.open(CallHistoryActivity.class, null);
        List<String> texts = phone.texts();
        // Relies on the order of the texts: index 1 is the newest entry's name and index 3 is its
        // call length.
        assertEquals("txt_call_history_name: 糖糖", texts.get(1));
        assertTrue(texts.get(3), texts.get(3).startsWith("txt_tonghua_long: 通话"));
    }

    @Test
    public void anIncomingVoiceCallIsRefused() throws Exception {
        JsonObject peer = incomingCall();
        phone.click("img_call_refuse");
        assertEquals(5, callStatus(peer));
        assertTrue(eventsOfCaller(peer).contains("invite_refused"));
        assertTrue(phone.current() == null);
    }

    @Test
    public void anIncomingVideoCallIsAcceptedThenHungUp() throws Exception {
        JsonObject peer = incomingCall(VideoChatReadyActivity.class, "video", "txt_from_name: 糖糖");
        phone.click("txt_accept_video");
        assertEquals(2, callStatus(peer));
        assertTrue(phone.texts().contains("txt_name: 糖糖"));
        // Collects a result over every member row: it becomes true only when one row is a media
        // member with uid 1 in channel "call_" plus the call id.
        boolean joined = false; // the app is in the call's video channel as user 1
        for (JsonObject member : phone.server.store.table("rtc_members")) {
            joined |= member.get("kind").getAsString().equals("media") && member.get("uid").getAsInt() == 1
                    && member.get("channel").getAsString().equals("call_" + peer.get("call").getAsInt());
        }
        assertTrue(joined);
        assertTrue(eventsOfCaller(peer).contains("invite_accepted"));

        phone.click("img_back_video");
        phone.click("确定");
        assertEquals(3, callStatus(peer));
        assertTrue(eventsOfCaller(peer).contains("invite_end"));
        assertTrue(phone.current() == null);
    }

    @Test
    public void anIncomingVideoCallIsRefused() throws Exception {
        JsonObject peer = incomingCall(VideoChatReadyActivity.class, "video", "txt_from_name: 糖糖");
        phone.click("txt_refused_video");
        assertEquals(5, callStatus(peer));
        assertTrue(eventsOfCaller(peer).contains("invite_refused"));
        assertTrue(phone.current() == null);
    }
}
