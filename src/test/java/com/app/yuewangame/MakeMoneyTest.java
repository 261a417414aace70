/*
 * Checks the daily sign-in, which grants gold through a treasure box. Tests use the screen or call
 * UserManager.openSignBox directly, and gold() reads user 1's balance from the server store's
 * users table. One test stops the server mid-flow to check that the screen recovers from a network
 * failure.
 */
package com.app.yuewangame;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.protocol.SignBoxP;
import com.google.gson.JsonObject;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Earning gold: the daily sign-in through the treasure box, once a day. */
@RunWith(RobolectricTestRunner.class)
public class MakeMoneyTest {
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

    /**
     * Returns -1 when user 1 has no row, which no assertion here accepts.
     */
    private int gold() {
        for (JsonObject row : phone.server.store.table("users")) {
            if (row.get("id").getAsInt() == 1) {
                return row.get("gold").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void signingInOpensTheBoxAndAddsGoldOnce() throws Exception {
        phone.open(MakeMoneyActivity.class, null);
        assertTrue(phone.texts().contains("txt_total_money: 500"));
        assertTrue(phone.texts().contains("txt_work_name: 分享给微信好友  +20金币"));
        phone.click("btn_sign_in");
        assertTrue(phone.texts().contains("tv_box_prompt: 签到开宝箱，可得10金币"));
        phone.click("v_box_2");
        // Opening the box adds 10 to the starting 500, both on screen and in the server store.
        assertTrue(phone.texts().contains("txt_total_money: 510"));
        assertTrue(phone.texts().contains("btn_sign_in: 已签到"));
        assertEquals(510, gold());

        phone.click("v_close2");
        phone.click("btn_sign_in");
        // A second sign-in the same day is refused with a toast, and the balance stays at 510.
        assertEquals("今天你已经签到过了", phone.lastToast());
        assertEquals(510, gold());
    }

    @Test
    public void aBoxThatCannotReachTheServerEndsItsProgress() throws Exception {
        phone.open(MakeMoneyActivity.class, null);
        phone.click("btn_sign_in");
        // The server is stopped after the box prompt is shown, so opening the box cannot reach it.
        phone.server.stop();
        phone.click("v_box_2");
        assertEquals("网络连接失败，请稍后再试", phone.lastToast());
        // After the network failure the progress dialog must be dismissed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theServerRefusesASecondClaimTheSameDay() throws Exception {
        final SignBoxP[] answers = new SignBoxP[2];
        for (int i = 0; i < 2; i++) {
            // A final copy of i, because the anonymous callback can capture only final locals.
            final int n = i;
            UserManager.getInstance().openSignBox(new DataCallback<SignBoxP>() {
                @Override
                public void dataCallback(SignBoxP obj) {
                    answers[n] = obj;
                }
            });
            // settle lets the answer arrive before the next request, so the two claims reach the
            // server one after the other.
            phone.settle();
        }
        assertEquals(0, answers[0].getError());
        assertTrue(answers[1].getError() != 0);
        // Only the first claim paid out: 500 plus 10.
        assertEquals(510, gold());
    }
}
