/*
 * Opens the blocked-users screen for the signed-in user 1 and unblocks the one entry, then checks
 * the toast, the server record and the empty-state text.
 */
package com.app.yuewangame;

import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ForbidActivity: the server's blocked users, and unblocking one. */
@RunWith(RobolectricTestRunner.class)
public class ForbidTest {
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
    public void blockedListShowsServerEntriesAndUnblocks() throws Exception {
        phone.open(ForbidActivity.class, null);
        assertTrue(phone.texts().contains("txt_forbid_nickname: 夜猫"));

        phone.click("解除屏蔽");
        assertEquals("已解除拉黑", phone.lastToast());
        // After the unblock, user 1's forbidden_ids array in the server store is empty.
        assertEquals(0, phone.server.store.find("users", 1).getAsJsonArray("forbidden_ids").size());
        // With no entries left, the empty-state view is shown.
        assertTrue(phone.texts().contains("rl_noforbid: 还没有屏蔽任何人"));
    }
}
