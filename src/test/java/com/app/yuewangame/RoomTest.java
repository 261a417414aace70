/*
 * Runs voice-room scenarios end to end on a simulated phone against the in-process server. These
 * cover entering rooms and seats, gifts and their balances, start links, nearby and matched rooms,
 * room tools (topic, managers, PK, themes, music) and rankings. Each test signs in as the seeded
 * account it needs, acts through screens, then checks screen texts and the server store's rows
 * through the row, member and intOf helpers. Some steps change store rows directly, to set up a
 * balance, or post to the server as another user to act as that user's phone. Teardown must leave
 * the voice channel, sign out of the signalling and destroy its engine before the phone stops,
 * because these are shared singletons that would otherwise carry one test's room into the next.
 */
package com.app.yuewangame;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.app.activity.WebActivity;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.model.FRuntimeData;
import com.app.model.protocol.MenuTypeP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.ChannelManager;
import com.jaygoo.widget.RangeSeekBar;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice rooms: enter, take a seat, send a gift, leave; room lists and matching, room tools, rankings. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private final Phone phone = new Phone();

    /**
     * No sign-in here, because each test signs in as the account its scenario needs.
     */
    @Before
    public void start() throws Exception {
        phone.start();
    }

    @After
    public void stop() throws Exception {
        // The voice and signalling stand-ins poll the server: leave and stop them.
        ChannelManager.getInstance().leaveChannel();
        AgoraHelper helper = AgoraHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.logoutSignal();
        // the sign-out's answer, so the next test's room signs in afresh
        for (int i = 0; i < 50 && helper.isLoggedIn(); i++) {
            phone.waitFor(20);
        }
        helper.destroyEngine();
        phone.stop();
    }

    /**
     * Reads a row by id straight from the server's store, bypassing the app, so checks see what
     * was actually saved.
     */
    private JsonObject row(String table, int id) {
        return phone.server.store.find(table, id);
    }

    private boolean member(int roomId, int userId) {
        // JsonArray.contains uses element equality, and Gson compares integral JsonPrimitives by
        // value, so a stored 3 matches new JsonPrimitive(3).
        return row("rooms", roomId).getAsJsonArray("members").contains(new JsonPrimitive(userId));
    }

    private int intOf(String table, int id, String key) {
        return row(table, id).get(key).getAsInt();
    }

    /**
     * Leaving takes two taps: the exit control, then 退出 in its confirmation.
     */
    private void exitRoom() throws Exception {
        phone.click("txt_room_exit");
        phone.click("退出");
    }

    @Test
    public void enterTakeSeatSendGiftAndLeave() throws Exception {
        phone.signIn("13800000003");
        phone.open(SearchModuleActivity.class, null);
        // The second room in the list is room 2, 阿星开黑; entering adds user 3 to that room's
        // members.
        phone.item("gv_view_rooms", 1);
        assertEquals(ChatRoomActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_room_name: 阿星开黑"));
        assertTrue(member(2, 3));

        // Seat cell 1 of room 2 is stored as room_seats row 10, which now holds user 3.
        phone.item("grid_room_seats", 1);
        assertEquals(3, intOf("room_seats", 10, "user_id"));
        assertTrue(phone.texts().contains("tv_seat_usrrname: 糖糖"));

        phone.click("img_room_gift");
        phone.item("recycle_send_user_avatar", 0);
        phone.click("玫瑰");
        phone.click("btn_gift_send");
        // The rose is paid in gold, so user 3's gold is checked after the gift and not the
        // diamonds.
        assertEquals(110, intOf("users", 3, "gold"));
        List<JsonObject> orders = phone.server.store.table("gift_orders");
        // The newest order is the table's last row.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(3, order.get("sender_id").getAsInt());
        assertEquals(2, order.get("receiver_id").getAsInt());
        assertEquals("糖糖 送给 阿星 玫瑰 x1", phone.lastToast());

        exitRoom();
        assertFalse(phone.current() instanceof ChatRoomActivity);
        assertFalse(member(2, 3));
        // Leaving frees the seat as well as the membership, which puts user_id back to 0.
        assertEquals(0, intOf("room_seats", 10, "user_id"));
    }

    /** Starts the app from the launcher with a link to room 2, the menu types already loaded. */
    private void startWithRoomLink() throws Exception {
        // Loads the menu types through the app's own manager and stores them in FRuntimeData, so
        // the home screen finds them already set when it starts.
        UserManager.getInstance().getMenuTypes(new DataCallback<MenuTypeP>() {
            @Override
            public void dataCallback(MenuTypeP types) {
                FRuntimeData.getInstance().setTypes(types.getTypes());
            }
        });
        // The callback runs only once the main looper has handled the answer, so the launch has to
        // wait for settle.
        phone.settle();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        phone.launch(start.setData(Uri.parse("yuewan://open?room_id=2")));
    }

    @Test
    public void aStartLinkOpensTheRoomAboveHome() throws Exception {
        phone.signIn("13800000002");
        // A signed-in start goes on once both the home's menu types and the ad's answer are in; the
        // types are in already, as after an earlier start, so the order of the two doesn't matter.
        startWithRoomLink();
        // the home screen opens the link's room 2 s after it starts
        phone.waitFor(2500);
        assertEquals(ChatRoomActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_room_name: 阿星开黑"));
        phone.back();
        assertEquals(HomeActivity.class, phone.current().getClass());
    }

    @Test
    public void aStartLinkOpensTheRoomAfterAThirdPartySignIn() throws Exception {
        phone.signIn("13800000002");
        // The start then runs with the third_auth preference set, and must still reach the linked
        // room after the same 2.5 s wait.
        SharedPrefs.getInstance().putBoolean("third_auth", true);
        startWithRoomLink();
        phone.waitFor(2500);
        assertEquals(ChatRoomActivity.class, phone.current().getClass());
    }

    @Test
    public void nearbySettingSavesTheAgeAfterTheDistanceGoesBack() throws Exception {
        phone.signIn("13800000001");
        Activity screen = phone.open(NearbySettingActivity.class, null);
        ((RangeSeekBar) screen.findViewById(com.yougeng.main.R.id.seekBar_cp_setting_age)).setValue(20, 30);
        // the distance moves off the stored 50 km and back
        RangeSeekBar distance = screen.findViewById(com.yougeng.main.R.id.seekBar_cp_setting_range);
        distance.setValue(80, 100);
        distance.setValue(50, 100);
        // The saved ages must be the 20 and 30 set on the age bar, even though the distance bar
        // moved and came back.
        phone.click("保存");
        assertEquals(20, intOf("users", 1, "nearby_min_age"));
        assertEquals(30, intOf("users", 1, "nearby_max_age"));
    }

    @Test
    public void nearbyListsOtherHostsRoomsAndOpensOne() throws Exception {
        phone.signIn("13800000001");
        phone.open(RoomNearbyActivity.class, null);
        List<String> texts = phone.texts();
        assertTrue(texts.contains("txt_room_name: 阿星"));
        assertTrue(texts.contains("txt_room_name: 糖糖"));
        // The signed-in user's own room (小月's) is left out of the nearby list.
        assertFalse(texts.contains("txt_room_name: 小月"));

        phone.item("gv_view_rooms", 0);
        assertEquals(ChatRoomActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_room_name: 阿星开黑"));
        // Opening a nearby room makes user 1 a member of room 2, and exitRoom then leaves it.
        assertTrue(member(2, 1));
        exitRoom();
    }

    @Test
    public void ownerSetsTheRoomTopic() throws Exception {
        phone.signIn("13800000001");
        UserForm form = new UserForm();
        form.room_id = 1;
        phone.open(TopicSettingActivity.class, form);
        phone.type("edt_topic", "今晚唱情歌");
        phone.type("edt_topic_content", "先报歌名");
        phone.click("txt_top_right");
        assertEquals("保存成功", phone.lastToast());
        assertEquals("今晚唱情歌", row("rooms", 1).get("topic").getAsString());

        phone.open(TopicSettingActivity.class, form);
        assertTrue(phone.texts().contains("edt_topic: 今晚唱情歌"));
        assertTrue(phone.texts().contains("edt_topic_content: 先报歌名"));
        // The counters show length over limit: 今晚唱情歌 has 5 characters out of 12, and 先报歌名 has 4
        // out of 2000.
        assertTrue(phone.texts().contains("tv_topic_lenth: 5/12"));
        assertTrue(phone.texts().contains("tv_topic_content_lenth: 4/2000"));
    }

    @Test
    public void musicLibraryPlaysAChosenSong() throws Exception {
        phone.signIn("13800000001");
        // The song as the phone's media player knows it (Robolectric plays only media it is told of).
        for (String url : new String[]{"/files/9344/music4.wav", phone.server.baseUrl() + "/files/9344/music4.wav"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        phone.open(MusicLibraryActivity.class, null);
        assertTrue(phone.texts().contains("txt_music_name: 海风"));
        phone.click("海风");
        // Song id 4 is 海风 in the seed data.
        assertEquals(4, ChannelManager.getInstance().getPlayingMusic().getId());
        // ChannelManager is a singleton, so the playing song is cleared here to keep it out of the
        // next test.
        ChannelManager.getInstance().clear();
    }

    /** The phone's media store holding two songs (files in the app's cache), which the local music screen lists. */
    public static class MediaStoreWithTwoSongs extends Phone.MediaStoreProvider {
        static final String[] SONGS = {"晚风", "夜曲"};

        static File file(String title) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "Music/" + title + ".mp3");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, but each row holds exactly three values
            // (id, title, path). MatrixCursor.addRow rejects a row of another length, so the query
            // only works for a three-column projection in that order. The uri, selection, args and
            // order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < SONGS.length; i++) {
                File song = file(SONGS[i]);
                song.getParentFile().mkdirs();
                try {
                    // createNewFile returns false for a file that already exists, so repeated
                    // queries reuse the same files.
                    song.createNewFile();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Ids start at 1, so 晚风 is 1 and 夜曲 is 2, the id the test expects to be playing.
                cursor.addRow(new Object[]{i + 1, SONGS[i], song.getAbsolutePath()});
            }
            return cursor;
        }
    }

    @Test
    public void localMusicListsTheSongsOnThePhoneAndPlaysOne() throws Exception {
        phone.signIn("13800000001");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWithTwoSongs());
        // Only 夜曲 is registered with the media player, because it is the only song the test plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaStoreWithTwoSongs.file("夜曲").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        phone.open(LocalMusicActivity.class, null);
        assertTrue(phone.texts().contains("txt_music_name: 晚风"));
        phone.click("夜曲");
        // The 600 ms let the playback start and the now-playing text update.
        phone.waitFor(600);
        assertEquals(2, ChannelManager.getInstance().getPlayingMusic().getId());
        assertTrue(phone.texts().contains("txt_music_play_name: 夜曲"));
        ChannelManager.getInstance().clear();
    }

    @Test
    public void rankingsShowWhatGiftsAreWorth() throws Exception {
        phone.signIn("13800000001");
        phone.open(RankListActivity.class, null);
        List<String> texts = phone.texts();
        assertTrue(texts.contains("txt_contribution_nickname_1: 糖糖"));
        assertTrue(texts.contains("txt_contribution_nickname_2: 小月"));

        phone.open(ContributionActivity.class, null);
        // The total view orders the list differently from the rankings above: 小月 is first here.
        phone.click("btn_total_contribution");
        assertTrue(phone.texts().contains("txt_contribution_nickname_1: 小月"));
        assertTrue(phone.texts().contains("txt_contribution_nickname_2: 阿星"));
    }

    @Test
    public void rankTabsSwitchToWealthAndCouples() throws Exception {
        phone.signIn("13800000001");
        phone.open(RankListActivity.class, null);
        phone.click("rbtn_wealth_list");
        List<String> texts = phone.texts();
        assertTrue(texts.contains("txt_contribution_nickname_1: 小月"));
        // The sex cell shows a symbol followed by a number.
        assertTrue(texts.contains("txt_contribution_sex_1: ♀22"));
        assertFalse(texts.contains("txt_contribution_nickname_1: 糖糖"));

        // Couples rank the users of a CP pair by the gifts between the two.
        phone.click("rbtn_cp_list");
        texts = phone.texts();
        assertTrue(texts.contains("txt_contribution_nickname_1: 阿星"));
        assertTrue(texts.contains("txt_contribution_nickname_2: 糖糖"));
        assertTrue(texts.contains("txt_contribution_hb_1: 20"));
        assertFalse(texts.contains("txt_contribution_nickname_1: 小月"));
    }

    @Test
    public void roomRefusesWhatTheUserMayNotDo() throws Exception {
        phone.signIn("13800000003");
        phone.open(SearchModuleActivity.class, null);
        // Room 1, the first in the list, opens in CpRoomActivity.
        phone.item("gv_view_rooms", 0);
        assertEquals(CpRoomActivity.class, phone.current().getClass());

        // A closed seat can't be taken.
        phone.item("grid_room_seats", 7);
        assertEquals("这个麦位已关闭", phone.lastToast());
        assertEquals(0, intOf("room_seats", 8, "user_id"));

        // A diamond gift beyond the balance is refused and asks to recharge; nothing is spent.
        int orders = phone.server.store.table("gift_orders").size();
        phone.click("img_room_gift");
        phone.item("recycle_send_user_avatar", 0);
        phone.click("火箭");
        phone.click("btn_gift_send");
        assertTrue(phone.texts().contains("钻石余额不足，是否去充值？"));
        assertEquals(orders, phone.server.store.table("gift_orders").size());
        assertEquals(0, intOf("users", 3, "diamond"));
        // Back closes the recharge prompt before the room is left.
        phone.back();
        exitRoom();

        // Only the owner or a manager sets the topic.
        UserForm form = new UserForm();
        form.room_id = 1;
        phone.open(TopicSettingActivity.class, form);
        phone.type("edt_topic", "改话题");
        phone.click("txt_top_right");
        // A non-manager's save leaves the seeded topic as it was and keeps the topic screen open.
        assertEquals("一起来唱歌，上麦请先打招呼", row("rooms", 1).get("topic").getAsString());
        assertEquals(TopicSettingActivity.class, phone.current().getClass());
    }

    @Test
    public void ownerAddsAndRemovesARoomManager() throws Exception {
        phone.signIn("13800000001");
        UserForm form = new UserForm();
        form.room_id = 1;
        phone.open(RoomManagerActivity.class, form);
        assertTrue(phone.texts().contains("txt_manager_name: 阿星"));

        phone.click("txt_top_right");
        phone.type("edt_manager_id", "100009");
        // An ID with no user gives a not-found toast, and nothing is added.
        phone.click("btn_manager_search");
        assertEquals("没有找到ID为100009的用户", phone.lastToast());
        // 100003 finds the user stored as id 3, which the managers check below expects.
        phone.type("edt_manager_id", "100003");
        phone.click("btn_manager_search");
        assertTrue(phone.texts().contains("txt_manager_user_name: 糖糖"));
        phone.click("btn_manager_add");
        assertEquals(RoomManagerActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_manager_name: 糖糖"));
        assertTrue(row("rooms", 1).getAsJsonArray("managers").contains(new JsonPrimitive(3)));

        // The tap hits the first 移除 on the list, which belongs to 阿星 (id 2), the manager listed
        // before.
        phone.click("移除");
        assertFalse(row("rooms", 1).getAsJsonArray("managers").contains(new JsonPrimitive(2)));
        assertFalse(phone.texts().contains("txt_manager_name: 阿星"));
    }

    @Test
    public void ownerStartsAPkThatShowsInTheHistory() throws Exception {
        phone.signIn("13800000001");
        phone.open(SearchModuleActivity.class, null);
        phone.item("gv_view_rooms", 0);
        phone.click("txt_room_pk");
        phone.click("img_pk_left_avatar");
        phone.click("img_host_avatar");
        phone.click("img_pk_right_avatar");
        phone.click("大熊");
        phone.click("btn_pk_create_confirm");
        List<JsonObject> pks = phone.server.store.table("pk_histories");
        JsonObject pk = pks.get(pks.size() - 1);
        // Two rows means one seeded history plus the PK just created.
        assertEquals(2, pks.size());
        assertEquals(1, pk.get("left_pk_user_id").getAsInt());
        // The left side is the host (user 1) and the right side is 大熊 (user 4).
        assertEquals(4, pk.get("right_pk_user_id").getAsInt());

        assertTrue(phone.texts().contains("txt_room_pk_info: PK中：小月 VS 大熊"));
        phone.click("txt_room_pk");
        phone.click("txt_top_right");
        // The history now lists both PKs, each of type 送礼人数.
        assertEquals(2, Collections.frequency(phone.texts(), "txt_pk_type: 送礼人数"));
        phone.back();
        phone.back();
        exitRoom();
    }

    @Test
    public void ownerBuysAndSetsARoomTheme() throws Exception {
        phone.signIn("13800000001");
        UserForm form = new UserForm();
        form.room_id = 1;
        form.channel_name = "room_1";
        phone.open(com.app.yuewangame.chatMessage.ThemeStoreActivity.class, form);
        // The top-right corner shows the diamond balance, 100 here.
        assertTrue(phone.texts().contains("txt_top_right: 100"));

        // 樱花 costs 300 diamonds: refused, nothing changes.
        phone.click("樱花");
        assertEquals("钻石不足，需要 300，现有 100，请先充值", phone.lastToast());
        assertEquals(1, intOf("rooms", 1, "room_theme_id"));
        // The theme in use, tapped, goes back to the default one.
        phone.click("星空");
        assertEquals(0, intOf("rooms", 1, "room_theme_id"));

        // The test changes the store row directly and relies on the server's later reads seeing
        // the change.
        row("users", 1).addProperty("diamond", 500);
        phone.click("樱花");
        assertEquals("购买成功！", phone.lastToast());
        assertEquals(2, intOf("rooms", 1, "room_theme_id"));
        // 500 diamonds minus the 300 for 樱花 leaves 200, and the room's theme becomes 2.
        assertEquals(200, intOf("users", 1, "diamond"));
    }

    @Test
    public void giftStoreSendsAGiftWithinTheBalance() throws Exception {
        phone.signIn("13800000001");
        UserForm form = new UserForm();
        form.user_id = 2;
        phone.open(GiftStoreActivity.class, form);
        // the store lists every gift, whoever receives it
        assertTrue(phone.texts().contains("txt_gift_name: 玫瑰"));
        phone.click("火箭");
        // Two rockets cost more than the 100 diamonds held, so the send is refused and the balance
        // stays at 100.
        phone.click("txt_pay_plus");
        phone.click("btn_pay_confirm");
        assertTrue(phone.texts().contains("余额不足，是否去充值？"));
        assertEquals(100, intOf("users", 1, "diamond"));
        phone.click("取消");

        phone.click("txt_pay_minus");
        phone.click("btn_pay_confirm");
        // One rocket costs exactly the 100 held: 100 minus 100 leaves 0.
        assertEquals(0, intOf("users", 1, "diamond"));
        List<JsonObject> orders = phone.server.store.table("gift_orders");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(2, order.get("receiver_id").getAsInt());
        // Gift id 4 is the rocket.
        assertEquals(4, order.get("gift_id").getAsInt());
        // After a send the store screen is gone, either with nothing left in front or with another
        // screen in front.
        assertTrue(phone.current() == null || !(phone.current() instanceof GiftStoreActivity));
    }

    @Test
    public void giftStoreSendsABackpackGiftFromTheBackpack() throws Exception {
        phone.signIn("13800000001");
        UserForm form = new UserForm();
        form.user_id = 2;
        phone.open(GiftStoreActivity.class, form);
        phone.click("rbtn_top_backpack");
        phone.click("玫瑰");
        assertTrue(phone.texts().contains("txt_gift_price: 背包剩余 3"));
        phone.click("btn_pay_confirm");
        // 3 roses in user 1's backpack (seed): one is taken from there, the gold stays as it was
        assertEquals(2, intOf("backpacks", 1, "count"));
        assertEquals(500, intOf("users", 1, "gold"));
        List<JsonObject> orders = phone.server.store.table("gift_orders");
        assertEquals("backpack", orders.get(orders.size() - 1).get("pay_type").getAsString());
    }

    /**
     * Finds the first user_gifts row for this user and gift pair, or returns null when there is
     * none.
     */
    private JsonObject userGift(int userId, int giftId) {
        for (JsonObject row : phone.server.store.table("user_gifts")) {
            if (row.get("user_id").getAsInt() == userId && row.get("gift_id").getAsInt() == giftId) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void seatShopGivesACarWithinTheBalance() throws Exception {
        phone.signIn("13800000001");
        UserForm form = new UserForm();
        form.user_id = 2;
        form.nickName = "阿星";
        phone.open(SeatShopActivity.class, form);
        assertTrue(phone.texts().contains("txt_top_center: 给阿星送座驾"));
        phone.click("赠送");
        phone.click("btn_pop_define");
        // With the seeded balance the car is refused, so user 2 gets no user_gifts row for gift 6.
        assertEquals(null, userGift(2, 6));
        // refused for balance: the recharge page
        phone.click("去充值");
        assertEquals(WebActivity.class, phone.current().getClass());
        phone.back();

        row("users", 1).addProperty("diamond", 1000);
        phone.click("赠送");
        phone.click("btn_pop_define");
        // A balance of 1000 goes to 0, so the car costs 1000.
        assertEquals(0, intOf("users", 1, "diamond"));
        assertEquals(1, userGift(2, 6).get("count").getAsInt());
    }

    @Test
    public void userSwitchesToAnotherOwnCar() throws Exception {
        phone.signIn("13800000003");
        phone.open(AutoActivity.class, null);
        assertTrue(phone.texts().contains("txt_autoshop_status: 使用中"));
        phone.click("使用");
        // Status 1 marks the car in use; taking car 7 puts car 6 back to 0, so only one car is in
        // use at a time.
        assertEquals(1, userGift(3, 7).get("status").getAsInt());
        assertEquals(0, userGift(3, 6).get("status").getAsInt());
    }

    @Test
    public void moreRoomsListsHotRoomsAndOpensOne() throws Exception {
        phone.signIn("13800000003");
        phone.open(SearchModuleActivity.class, null);
        // The static start uses the current activity as its context; the 热门 category gives the
        // screen's title.
        MoreRoomsActivity.start(phone.current(), "热门");
        phone.settle();
        assertTrue(phone.texts().contains("txt_top_center: 热门房间"));
        assertTrue(phone.texts().contains("txt_room_name: 阿星"));
        phone.item("gv_view_more", 0);
        assertEquals(CpRoomActivity.class, phone.current().getClass());
        // The first hot room is room 1, a CP room, which user 3 joins here and leaves below.
        assertTrue(member(1, 3));
        exitRoom();
        assertFalse(member(1, 3));
    }

    @Test
    public void musicSearchFindsSongsByKeyword() throws Exception {
        phone.signIn("13800000001");
        phone.open(SearchMusicActivity.class, null);
        phone.click("tv_search");
        // A search with an empty box is refused with a toast.
        assertEquals("搜索歌曲名或歌手", phone.lastToast());
        phone.type("edt_music_search", "海");
        phone.click("tv_search");
        assertTrue(phone.texts().contains("txt_music_name: 海风"));
        phone.type("edt_music_search", "没有这歌");
        phone.click("tv_search");
        assertFalse(phone.texts().contains("txt_music_name: 海风"));
        assertTrue(phone.texts().contains("view_no_music: 没有找到相关歌曲"));
        // an emptied box shows the searches that found songs
        phone.type("edt_music_search", "");
        // Only 海 shows, because the search with no result is not kept in the history.
        assertTrue(phone.texts().contains("txt_history_keyword: 海"));
    }

    @Test
    public void matchingEntersARoomTheUserMayEnter() throws Exception {
        // 夜猫 is forbidden from the fullest room (小月's), so the match gives 阿星's.
        phone.signIn("13800000005");
        phone.open(MatchRoomActivity.class, null);
        // the match is asked for 2 to 9 s after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        phone.settle();
        assertEquals(ChatRoomActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_room_name: 阿星开黑"));
        assertTrue(member(2, 5));
        exitRoom();
    }

    @Test
    public void ownerAsksAListenerToLeaveFromTheAudience() throws Exception {
        phone.signIn("13800000001");
        phone.open(SearchModuleActivity.class, null);
        phone.item("gv_view_rooms", 0);
        phone.click("txt_room_user_num");
        List<String> texts = phone.texts();
        assertTrue(texts.contains("txt_room_user_role: 房主"));
        assertTrue(texts.contains("txt_room_user_name: 大熊"));
        assertTrue(texts.contains("txt_room_user_name: 糖糖"));

        // The first one the owner may ask out is 大熊, on a seat.
        phone.click("请出");
        assertFalse(member(1, 4));
        // Asking a seated user out also frees the seat: room_seats row 1 goes back to 0.
        assertEquals(0, intOf("room_seats", 1, "user_id"));
        assertFalse(phone.texts().contains("txt_room_user_name: 大熊"));
        assertTrue(phone.texts().contains("txt_room_user_name: 糖糖"));
        phone.back();
        // The room header's count shows 2 people once one has been asked out.
        assertTrue(phone.texts().contains("txt_room_user_num: 2人"));
        exitRoom();
    }

    /**
     * Returns true when rtc_members has a signalling row for this account and channel.
     */
    private boolean inSignalChannel(String account, String channel) {
        for (JsonObject member : phone.server.store.table("rtc_members")) {
            if (member.get("kind").getAsString().equals("signal") && member.get("account").getAsString().equals(account)
                    && member.get("channel").getAsString().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aListenerSeesTheTopicTheOwnerAnnounces() throws Exception {
        phone.signIn("13800000003");
        UserForm form = new UserForm();
        form.room_id = 2;
        phone.open(ChatRoomActivity.class, form);
        // a listener has none of the owner's tools
        assertFalse(phone.texts().contains("txt_room_pk: 发起PK"));
        assertFalse(phone.texts().contains("txt_room_theme: 主题"));
        assertFalse(phone.find("txt_room_topic").isClickable());

        // Waits up to 150 rounds of 100 ms, about 15 s, for user 3's signalling to join room_2, so
        // the announcement below is sent only once the listener is there to hear it.
        for (int i = 0; i < 150 && !inSignalChannel("3", "room_2"); i++) {
            phone.waitFor(100);
        }
        // 阿星's phone: he saves the topic, then his topic screen announces it on the room's channel
        phone.as(2, "/api/rooms/topic", "room_id=2&topic=" + URLEncoder.encode("周末五排", "UTF-8"));
        // The session from this sign-in has to be passed to the channel join and send calls below.
        String session = phone.as(2, "/rtc/login", "account=2").get("session").getAsString();
        phone.as(2, "/rtc/channel/join", "session=" + session + "&channel=room_2");
        AgroaMsg msg = new AgroaMsg();
        // The ROOMDES action marks the message as a topic announcement, and its content is the new
        // topic.
        msg.action = AgroaMsg.ActionType.ROOMDES.getVelue();
        msg.content = "周末五排";
        phone.as(2, "/rtc/channel/send", "session=" + session + "&channel=room_2&msg="
                + URLEncoder.encode(new Gson().toJson(msg), "UTF-8"));
        // the listener's signalling hears it at its next poll (about once a second)
        for (int i = 0; i < 50 && !phone.texts().contains("txt_room_topic: 周末五排"); i++) {
            phone.waitFor(200);
        }
        assertTrue(phone.texts().contains("txt_room_topic: 周末五排"));
        exitRoom();
    }
}
