package com.app.yuewangame;

import com.app.activity.CoreActivity;
import com.app.activity.WebActivity;
import com.app.model.RuntimeData;
import com.app.model.form.WebForm;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SettingActivity with SettingFragment: each row opens its screen or page, a switch is saved, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        phone.signIn("13800000001");
        phone.open(SettingActivity.class, null);
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void rowsOpenWhatTheyOpen() throws Exception {
        String[][] rows = {{"layout_setting_forbid_user", ForbidActivity.class.getName()},
                {"layout_scan_code", YWQrCodeActivity.class.getName()},
                {"layout_setting_account_security", AccountSecurityActivity.class.getName()},
                {"玩法说明", "/m/product_channels/strategies"},
                {"layout_setting_prevent_quit", "/m/product_channels/anti_flashback"},
                {"联系客服", "/m/product_channels/service"},
                {"关于我们", "/m/product_channels/about"}};
        for (String[] row : rows) {
            phone.click(row[0]);
            String opened = phone.current() instanceof WebActivity
                    ? ((WebForm) ((CoreActivity) phone.current()).getParam()).getUrl()
                    : phone.current().getClass().getName();
            assertTrue(row[0] + " opened " + opened, opened.endsWith(row[1]));
            phone.current().finish();
            phone.settle();
            assertEquals(SettingActivity.class, phone.current().getClass());
        }
        phone.click("layout_setting_cache");
        assertTrue(phone.texts().contains("确认清除Hi本地缓存数据？"));
    }

    @Test
    public void switchIsSavedOnTheServer() throws Exception {
        phone.click("sb_phone_sign");
        assertEquals(2, phone.server.store.find("users", 1).get("hide_device_model").getAsInt());
        phone.click("sb_phone_sign");
        assertEquals(1, phone.server.store.find("users", 1).get("hide_device_model").getAsInt());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() throws Exception {
        String sid = RuntimeData.getInstance().getSid();
        assertEquals(1, phone.server.store.userBySid(sid).get("id").getAsInt());
        phone.click("退出登录");
        assertNull(phone.server.store.userBySid(sid));
        assertEquals(ThirdAuthActivity.class, phone.current().getClass());
    }
}
