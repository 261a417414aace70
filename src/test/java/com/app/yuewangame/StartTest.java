package com.app.yuewangame;

import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: launch without a session, sign in with the SMS code, reach home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void signInWithSmsCodeReachesHome() throws Exception {
        phone.launch();
        assertEquals(ThirdAuthActivity.class, phone.current().getClass());
        phone.click("btn_login");
        phone.type("edt_login_phone", "13800000001");
        phone.click("btn_login");
        assertEquals(null, phone.lastToast());
        phone.type("edt_login_code", "000000");
        phone.click("btn_login");
        assertEquals("请先获取验证码！", phone.lastToast());

        phone.click("tv_login_getcode");
        phone.type("edt_login_code", "000000");
        phone.click("btn_login");
        assertEquals(LoginRegistActivity.class, phone.current().getClass());

        phone.type("edt_login_code", "$sms");
        phone.click("btn_login");
        assertEquals(HomeActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("tv_username: 小月"));
    }
}
