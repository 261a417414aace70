/*
 * Checks the profile and settings screens through a simulated phone signed in as 13800000001. One
 * test finds one's own profile by ID and opens the settings. One saves a new nickname and checks
 * that other stored fields keep their values. One blocks user 2 from that user's profile and
 * checks that user 2 reaches the signed-in user's forbidden_ids.
 */
package com.app.yuewangame;

import com.app.form.UserForm;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile (DetailsActivity with UserDetailFragment): one's own opens the settings; another's can be blocked. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        phone.signIn("13800000001");
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void ownProfileShowsSelfAndOpensSettings() throws Exception {
        phone.open(FindFriendActivity.class, null);
        // 100001 is the signed-in account's own ID, so the search leads to the self view, titled
        // 我的.
        phone.type("input_friend_id", "100001");
        phone.click("friend_find");
        assertEquals(DetailsActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("txt_top_center: 我的"));
        assertTrue(phone.texts().contains("txt_details_nickname: 小月"));

        phone.click("设置");
        assertEquals(SettingActivity.class, phone.current().getClass());
    }

    @Test
    public void savingANewNicknameLeavesTheRestOfTheProfile() throws Exception {
        // This signs in a second time, over the account the setup signed in, so the edit applies
        // to user row 3.
        phone.signIn("13800000003");
        phone.open(EditProfileActivity.class, null);
        phone.click("tv_edit_profile_nickname");
        phone.type("edt_nickname", "糖糖酱");
        phone.click("btn_nickname_sava");
        phone.click("txt_edit_sava");
        JsonObject tang = phone.server.store.find("users", 3);
        assertEquals("糖糖酱", tang.get("nickname").getAsString());
        // These fields are not touched by the edit; the checks catch a save that resets the rest
        // of the profile to defaults.
        assertEquals(20, tang.get("age").getAsInt());
        assertEquals(0, tang.get("sex").getAsInt());
        assertEquals(2, tang.get("hide_device_model").getAsInt());
        assertEquals(2, tang.get("is_accept_friend_voice").getAsInt());
        assertEquals(1, tang.get("nearby_is_auto_enlarge_distance").getAsInt());
        assertEquals(50, tang.get("cp_match_max_age").getAsInt());
    }

    @Test
    public void blockFromAnotherProfileReachesTheServer() throws Exception {
        UserForm form = new UserForm();
        form.user_id = 2;
        phone.open(DetailsActivity.class, form);
        phone.click("iv_top_right");
        phone.click("拉黑");
        assertEquals("已拉黑，对方不能再进入你的房间", phone.lastToast());
        // After the block, the details screen is gone with no activity left in front.
        assertEquals(null, phone.current());
        boolean blocked = false;
        for (JsonElement id : phone.server.store.find("users", 1).getAsJsonArray("forbidden_ids")) {
            // The |= keeps the flag true once any element equals 2.
            blocked |= id.getAsInt() == 2;
        }
        assertTrue(blocked);
    }
}
