/*
 * Checks, through the Phone harness, searching for a user by id and the follow lists. The search
 * test types ids into FindFriendActivity and checks either the server's toast or the
 * DetailsActivity that opens. The list test opens FollowActivity twice with one UserForm, first
 * with click_from "follow" and then with "fans", and opens a profile from a row.
 */
package com.app.yuewangame;

import com.app.form.UserForm;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Search a user by id: a known id opens the profile from the server, an unknown one shows the server's reason.
 * The follows and followers lists (FollowActivity, by the form's click_from).
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {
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
    public void searchOpensProfileOrReportsUnknownId() throws Exception {
        phone.open(FindFriendActivity.class, null);
        // With an unknown id the screen stays on the search, and the toast carries the server's
        // message with the id in it.
        phone.type("input_friend_id", "999999");
        phone.click("friend_find");
        assertEquals(FindFriendActivity.class, phone.current().getClass());
        assertEquals("没有找到ID为999999的用户", phone.lastToast());

        phone.type("input_friend_id", "100002");
        phone.click("friend_find");
        assertEquals(DetailsActivity.class, phone.current().getClass());
        // The shown id 100002 opens the profile of user_id 2.
        assertEquals(2, ((UserForm) ((DetailsActivity) phone.current()).getParam()).user_id);
        assertTrue(phone.texts().contains("txt_top_center: 阿星"));
        assertTrue(phone.texts().contains("txt_details_info: ID 100002 · 男 25岁 · 广州"));
    }

    @Test
    public void followsOrFollowersAsClickFromSaysAndARowOpensTheProfile() throws Exception {
        UserForm form = new UserForm();
        form.click_from = "follow";
        phone.open(FollowActivity.class, form);
        assertTrue(phone.texts().contains("txt_top_center: 我的关注"));
        assertTrue(phone.texts().contains("follow_user_name: 糖糖"));
        assertTrue(phone.texts().contains("txt_total_nums: 关注2个人"));

        // The same form is reused; only click_from changes, and that switches the screen to the
        // followers list.
        form.click_from = "fans";
        phone.open(FollowActivity.class, form);
        assertTrue(phone.texts().contains("txt_top_center: 关注我的人"));
        assertTrue(phone.texts().contains("follow_user_name: 大熊"));
        // 糖糖 appears in the follows list but not among the followers, so the two lists come from
        // different data.
        assertFalse(phone.texts().contains("follow_user_name: 糖糖"));
        phone.click("大熊");
        assertEquals(DetailsActivity.class, phone.current().getClass());
        // Tapping the row named 大熊 opens that user's profile, user_id 4.
        assertEquals(4, ((UserForm) ((DetailsActivity) phone.current()).getParam()).user_id);
    }
}
