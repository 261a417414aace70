package com.app.yuewangame.talent;

import com.app.websocket.WSManager;
import com.hyphenate.chat.EMClient;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The talent square and the talent certification hub. */
@RunWith(RobolectricTestRunner.class)
public class TalentTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        WSManager.instance().disConnect();
        phone.signIn("13800000001");
    }

    @After
    public void stop() throws Exception {
        WSManager.instance().disConnect();
        EMClient.getInstance().logout(true);
        phone.waitFor(0);
        phone.stop();
    }

    @Test
    public void aTalentOnTheSquareOpensHerShowPage() throws Exception {
        phone.open(AccompanyGroundActivity.class, null);
        phone.item("gv_view_more", 0);
        assertEquals(AnchorShowActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("tv_anchor_name: 阿星"));
        assertTrue(phone.texts().contains("tv_description: 声音温柔，擅长聊天和唱歌"));
    }

    @Test
    public void theHubSavesADescriptionAndRefusesIncompleteForms() throws Exception {
        phone.open(TalentCertifactionActivity.class, null);
        assertTrue(phone.texts().contains("tv_voice_state: 未认证"));

        // The hub's description editor saves on the server and the hub shows the saved text.
        phone.click("v_et_descrription");
        phone.type("et_description", "会唱歌也会讲故事");
        phone.click("v_commit");
        assertTrue(phone.texts().contains("tv_description: 会唱歌也会讲故事"));

        phone.click("ll_voice");
        assertEquals(SpeechAuthenticationActivity.class, phone.current().getClass());
        phone.click("v_next");
        assertEquals("请先录制一段语音", phone.lastToast());

        phone.open(TalentSettingActivity.class, null);
        phone.click("保存");
        assertEquals("请选择视频通话的礼物", phone.lastToast());
    }
}
