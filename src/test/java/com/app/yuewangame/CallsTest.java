package com.app.yuewangame;

import android.app.Activity;

import com.app.form.CallInfoForm;
import com.app.form.MessageChatForm;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VoiceCallP;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.chatMessage.VioceRoomActivity;
import com.app.yuewangame.chatMessage.videoChat.views.VideoChatReadyActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.io.agoralib.AgoraHelper;
import io.agora.AgoraAPIOnlySignal;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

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
        boolean signedIn = signedInToSignalling();
        signalling.logoutSignal();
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

    /** A call to the server as another user (the other phone), form-encoded; the JSON answer. */
    private JsonObject as(int userId, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(phone.server.baseUrl() + path).openConnection();
        connection.setRequestProperty("sid", phone.server.store.openSession(userId));
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(scanner.hasNext() ? scanner.next() : "{}").getAsJsonObject();
        }
    }

    /**
     * 糖糖 (user 3) calls from her phone: the server starts the call and she waits on signalling for the
     * answer. Nothing in the app opens the incoming call screen (the invite only reaches a call screen
     * already open), so it opens with the form her invite carries, the callee's side marked.
     */
    private JsonObject incomingCall() throws Exception {
        return incomingCall(VioceRoomActivity.class, 2, "voice", "txt_call_nickname: 糖糖");
    }

    /** An incoming call of the type (1 video, 2 voice) on the screen, which shows the caller's name. */
    private JsonObject incomingCall(Class<? extends Activity> screen, int callType, String action, String shown) throws Exception {
        // signed in to signalling as the sign-in screen does (the answer comes back on its own thread)
        AgoraHelper signalling = AgoraHelper.getInstance(RuntimeEnvironment.getApplication());
        if (signalling.isLoggedIn()) {
            // an earlier test's sign-out whose answer never came back leaves the app thinking it is
            // signed in: the voice SDK signs in again
            AgoraAPIOnlySignal.getInstance(RuntimeEnvironment.getApplication(), me.getApp_id())
                    .login2(me.getApp_id(), "1", me.getSignaling_key(), 0, "", 60, 5);
        } else {
            signalling.loginSignalWithKey(me.getApp_id(), me.getSignaling_key(), "1");
        }
        for (int i = 0; i < 100 && !signedInToSignalling(); i++) {
            phone.settle();
        }
        String session = as(3, "/rtc/login", "account=3").get("session").getAsString();
        JsonObject started = as(3, "/api/call_histories/connect", "talent_order_history_id=0&call_type=" + callType + "&user_id=1");
        CallInfoForm form = new CallInfoForm();
        form.action = action;
        form.account = "3";
        form.to_user_id = 1;
        form.from_nickname = "糖糖";
        form.to_nickname = "小月";
        form.videoCallP = new Gson().fromJson(started, VoiceCallP.class);
        form.sessionId = form.videoCallP.id;
        as(3, "/rtc/peer/invite", "action=invite&account=1&channel=" + form.videoCallP.channel_name
                + "&session=" + session + "&extra=" + URLEncoder.encode(new Gson().toJson(form), "UTF-8"));
        form.iscoming = true;
        phone.open(screen, form);
        assertTrue(phone.texts().contains(shown));
        JsonObject peer = new JsonObject();
        peer.addProperty("session", session);
        peer.addProperty("call", Integer.parseInt(form.sessionId));
        return peer;
    }

    private boolean signedInToSignalling() {
        for (JsonObject login : phone.server.store.table("rtc_logins")) {
            if (login.get("account").getAsString().equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** The signalling events that reached 糖糖's phone. */
    private String eventsOfCaller(JsonObject peer) throws Exception {
        return as(3, "/rtc/events", "kind=signal&since=0&session=" + peer.get("session").getAsString()).toString();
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
        assertFalse(phone.texts().contains("txt_call_nickname: 糖糖"));
        assertTrue(eventsOfCaller(peer).contains("invite_accepted"));

        phone.click("img_live_top_right");
        phone.click("btn_exit");
        phone.click("确定");
        assertEquals(3, callStatus(peer));
        assertTrue(eventsOfCaller(peer).contains("invite_end"));
        assertTrue(phone.current() == null);
    }

    @Test
    public void anIncomingVoiceCallIsRefused() throws Exception {
        JsonObject peer = incomingCall();
        phone.click("img_call_refuse");
        assertEquals(5, callStatus(peer));
        assertTrue(eventsOfCaller(peer).contains("invite_refused"));
        assertTrue(phone.current() == null);
    }

    /** The video call's accept goes to the caller over signalling only (its screen asks the server for both sides). */
    @Test
    public void anIncomingVideoCallIsAcceptedThenHungUp() throws Exception {
        JsonObject peer = incomingCall(VideoChatReadyActivity.class, 1, "video", "txt_from_name: 糖糖");
        phone.click("txt_accept_video");
        assertTrue(phone.texts().contains("txt_name: 糖糖"));
        boolean joined = false; // the app is in the call's video channel as user 1
        for (JsonObject member : phone.server.store.table("rtc_members")) {
            joined |= member.get("kind").getAsString().equals("media") && member.get("uid").getAsInt() == 1
                    && member.get("channel").getAsString().equals("call_" + peer.get("call").getAsInt());
        }
        assertTrue(joined);
        assertTrue(eventsOfCaller(peer).contains("invite_accepted"));

        phone.click("img_back_video");
        phone.click("确定");
        assertTrue(eventsOfCaller(peer).contains("invite_end"));
        assertTrue(phone.current() == null);
    }
}
