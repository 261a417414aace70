/*
 * Robolectric tests that drive screens through a Phone harness, started and signed in before each
 * test and stopped after it. The first test checks that goTo hands its form to the next activity
 * and to the fragment in android.R.id.content, and that goTo without a form leaves the param null.
 * The second stops the server and checks that failed calls show the network toast without leaving
 * the screen.
 */
package com.app.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.app.form.UserForm;
import com.app.fragment.BaseTitleFragment;
import com.app.yuewangame.DetailsActivity;
import com.app.yuewangame.FindFriendActivity;
import com.app.yuewangame.ForbidActivity;
import com.app.yuewangame.SettingActivity;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The rules the first screens rest on: the form handed to the next screen, and failed calls reaching the screen. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {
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
    public void goToHandsTheFormToTheNextScreenAndItsFragment() throws Exception {
        CoreActivity find = (CoreActivity) phone.open(FindFriendActivity.class, null);
        // Opened with a null form, so its param must be null.
        assertNull(find.getParam());
        UserForm form = new UserForm();
        form.user_id = 3;
        find.goTo(DetailsActivity.class, form);
        // settle lets the started activity come up before current reads it.
        phone.settle();
        CoreActivity details = (CoreActivity) phone.current();
        assertEquals(3, ((UserForm) details.getParam()).user_id);
        BaseTitleFragment fragment = (BaseTitleFragment) ((FragmentActivity) details).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(3, ((UserForm) fragment.getParam()).user_id);
        // The title differs between a form for user 3 and no form, which shows the screen reads
        // its param.
        assertEquals(true, phone.texts().contains("txt_top_center: 糖糖"));

        details.goTo(DetailsActivity.class);
        phone.settle();
        assertNull(((CoreActivity) phone.current()).getParam());
        assertEquals(true, phone.texts().contains("txt_top_center: 我的"));
    }

    @Test
    public void failedCallsReachTheScreenAsErrors() throws Exception {
        phone.open(FindFriendActivity.class, null);
        phone.type("input_friend_id", "100002");
        // The server stops after typing, so only the search request fails.
        phone.server.stop();
        phone.click("friend_find");
        assertEquals(FindFriendActivity.class, phone.current().getClass());
        assertEquals("网络连接失败，请稍后再试", phone.lastToast());

        phone.open(ForbidActivity.class, null);
        // Opening the screen alone triggers a request, and its failure shows the same toast.
        assertEquals("网络连接失败，请稍后再试", phone.lastToast());

        // A switch whose save fails goes back, once: the restored value asks nothing of the server.
        phone.open(SettingActivity.class, null);
        // The baseline is taken before the click, so the check below proves exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        phone.click("sb_phone_sign");
        // After the click the box is unchecked again.
        assertFalse(((CheckBox) phone.require("sb_phone_sign")).isChecked());
        assertEquals("网络连接失败，请稍后再试", phone.lastToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
