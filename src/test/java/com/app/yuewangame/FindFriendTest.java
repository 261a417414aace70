package com.app.yuewangame;

import com.app.form.UserForm;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search a user by id: a known id opens the profile from the server, an unknown one shows the server's reason. */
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
        phone.type("input_friend_id", "999999");
        phone.click("friend_find");
        assertEquals(FindFriendActivity.class, phone.current().getClass());
        assertEquals("没有找到ID为999999的用户", phone.lastToast());

        phone.type("input_friend_id", "100002");
        phone.click("friend_find");
        assertEquals(DetailsActivity.class, phone.current().getClass());
        assertEquals(2, ((UserForm) ((DetailsActivity) phone.current()).getParam()).user_id);
        assertTrue(phone.texts().contains("txt_top_center: 阿星"));
        assertTrue(phone.texts().contains("txt_details_info: ID 100002 · 男 25岁 · 广州"));
    }
}
