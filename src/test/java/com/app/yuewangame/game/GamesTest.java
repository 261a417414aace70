package com.app.yuewangame.game;

import com.app.activity.WebActivity;
import com.app.form.UserForm;
import com.app.websocket.WSManager;
import com.app.yuewangame.HomeActivity;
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

/** The game hall on home tab 1: lobby, a game's details, matching, and the game's own page. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        // A long connection left by an earlier test in this JVM points at its stopped server.
        WSManager.instance().disConnect();
        phone.signIn("13800000001");
    }

    @After
    public void stop() throws Exception {
        // Home's long connection and the IM stand-in outlive the test's screens.
        WSManager.instance().disConnect();
        EMClient.getInstance().logout(true);
        phone.waitFor(0);
        phone.stop();
    }

    private JsonObject user(int id) {
        for (JsonObject row : phone.server.store.table("users")) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    /** Someone else already waits in that match queue. */
    private void waiting(int userId, String queue) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("queue", queue);
        row.addProperty("created_at", (int) (System.currentTimeMillis() / 1000));
        phone.server.store.insert("game_match_queue", row);
    }

    /** The match notice comes over the long connection: waits for the screen it leads to. */
    private void until(Class<?> screen) throws Exception {
        for (int i = 0; i < 25 && phone.current().getClass() != screen; i++) {
            phone.waitFor(200);
        }
    }

    @Test
    public void aRefreshedHallGivesAGameItsWinnerLinesOnce() throws Exception {
        phone.open(HomeActivity.class, null);
        phone.click("rl_pop_redpacket");
        phone.click("view_yougeng");
        // The hall has three gold winner lines; pulling it down twice loads them twice more.
        phone.pull("sv_refresh", true);
        phone.pull("sv_refresh", true);
        phone.click("五子棋");
        assertEquals(GameDetailsActivity.class, phone.current().getClass());
        assertEquals(3, ((UserForm) ((GameDetailsActivity) phone.current()).getParam()).broadcast.size());
    }

    @Test
    public void diamondGameFromTheLobbyMatchesPaysTheFeeAndOpensTheGamePage() throws Exception {
        waiting(2, "game:1:1");
        phone.open(HomeActivity.class, null);
        phone.click("rl_pop_redpacket");
        phone.click("view_yougeng");
        assertTrue(phone.texts().contains("txt_game_name: 五子棋"));
        phone.click("rl_diamond_top");
        phone.item("recy_game_lobby", 0);
        assertEquals(GameDetailsActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("tv_fee: 2"));

        phone.click("v_fast_start");
        phone.click("确定");
        until(WebActivity.class);

        assertEquals(WebActivity.class, phone.current().getClass());
        List<JsonObject> matches = phone.server.store.table("game_matches");
        JsonObject match = matches.get(matches.size() - 1);
        assertEquals("playing", match.get("status").getAsString());
        assertEquals(98, user(1).get("diamond").getAsInt());
        assertEquals(48, user(2).get("diamond").getAsInt());
    }

    @Test
    public void randomGamesMatchOnlyWithSomeoneWaiting() throws Exception {
        phone.open(HomeActivity.class, null);
        phone.click("rl_pop_redpacket");
        phone.click("view_yougeng");

        // Alone in the queue: the screen keeps waiting, and leaving takes the user out of it.
        phone.click("rl_game_small_random");
        phone.click("确定");
        assertEquals(RandomSmallGameActivity.class, phone.current().getClass());
        assertEquals(1, phone.server.store.table("game_match_queue").size());
        phone.click("v_cancel_match_game");
        assertEquals(HomeActivity.class, phone.current().getClass());
        assertTrue(phone.server.store.table("game_match_queue").isEmpty());

        // With another player waiting: matched at once, and the game's page opens.
        waiting(3, "random");
        phone.click("rl_game_small_random");
        phone.click("确定");
        until(WebActivity.class);
        assertEquals(WebActivity.class, phone.current().getClass());
        assertTrue(phone.server.store.table("game_match_queue").isEmpty());
    }
}
