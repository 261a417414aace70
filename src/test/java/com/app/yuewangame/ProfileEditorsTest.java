/*
 * Checks the signature and nickname editors through the Phone harness. Each test opens the screen
 * with an InfoForm, types text and taps save. Blank text keeps the screen open. Saved text comes
 * back as an InfoForm in the result intent's "data" extra, with RESULT_OK.
 */
package com.app.yuewangame;

import android.app.Activity;

import com.app.form.InfoForm;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** SignatureActivity and ChangeNickNameActivity: empty text refused, the edited text handed back. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {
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
    public void signatureRefusesEmptyAndHandsBackText() throws Exception {
        InfoForm form = new InfoForm();
        form.setMonologue("喜欢唱歌");
        Activity screen = phone.open(SignatureActivity.class, form);
        // Text made only of spaces counts as empty.
        phone.type("edt_signature", "  ");
        phone.click("btn_signature_sava");
        assertEquals("请填写签名", phone.lastToast());
        // A refused save leaves the screen open and returns no result.
        assertFalse(screen.isFinishing());

        phone.type("edt_signature", "周末 一起唱");
        phone.click("btn_signature_sava");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The space inside the typed text is removed before it is handed back.
        assertEquals("周末一起唱", ((InfoForm) shadowOf(screen).getResultIntent().getSerializableExtra("data")).getMonologue());
    }

    @Test
    public void nicknameRefusesEmptyAndHandsBackName() throws Exception {
        InfoForm form = new InfoForm();
        form.setName("小月");
        Activity screen = phone.open(ChangeNickNameActivity.class, form);
        phone.type("edt_nickname", "");
        phone.click("btn_nickname_sava");
        // Empty text keeps the screen open; no toast is checked for the nickname.
        assertFalse(screen.isFinishing());

        phone.type("edt_nickname", "小 月亮");
        phone.click("btn_nickname_sava");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Spaces are removed from the nickname too: "小 月亮" comes back as "小月亮".
        assertEquals("小月亮", ((InfoForm) shadowOf(screen).getResultIntent().getSerializableExtra("data")).getName());
    }

    @Test
    public void nicknameNearTheLimitReplacesTheOldName() throws Exception {
        InfoForm form = new InfoForm();
        form.setName("小月");
        Activity screen = phone.open(ChangeNickNameActivity.class, form);
        // the old name typed over: nine Chinese characters weigh 18 of the 20 allowed, and the
        // name they replace no longer counts
        phone.type("edt_nickname", "一二三四五六七八九");
        phone.click("btn_nickname_sava");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The nine characters come back whole, not cut short, because they fit within the limit.
        assertEquals("一二三四五六七八九", ((InfoForm) shadowOf(screen).getResultIntent().getSerializableExtra("data")).getName());
    }
}
