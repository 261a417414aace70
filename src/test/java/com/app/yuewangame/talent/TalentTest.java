/*
 * Drives the talent screens through the Phone harness against its local API server, which loads
 * its seed again on each start. Each test signs in a seeded mobile, opens a screen and clicks or
 * types by view id name or visible text. It then checks the current activity, the "id: text" lines
 * of texts(), the latest toast, or the rows of the server's store. Teardown disconnects the socket
 * and signs out before the server stops, so the app's last calls still find it running.
 */
package com.app.yuewangame.talent;

import android.media.MediaMetadataRetriever;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.app.activity.WebPagesTest;
import com.app.websocket.WSManager;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The talent square, the talent certification hub and the video certification. */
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
        // With zero milliseconds the wait loop is skipped and only settle() runs, so screens and
        // HTTP answers left by the logout finish before the server stops.
        phone.waitFor(0);
        phone.stop();
    }

    @Test
    public void aTalentOnTheSquareOpensHerShowPage() throws Exception {
        phone.open(AccompanyGroundActivity.class, null);
        // The square's grid is a pull-to-refresh wrapper; item() unwraps it and clicks row 0 as an
        // item click.
        phone.item("gv_view_more", 0);
        assertEquals(AnchorShowActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("tv_anchor_name: 阿星"));
        assertTrue(phone.texts().contains("tv_description: 声音温柔，擅长聊天和唱歌"));
        // 举报 names her by her database id, as the server's complaint page reads it
        phone.click("iv_prompt");
        assertEquals(phone.server.baseUrl() + "/m/complaints?user_id=2",
                shadowOf(WebPagesTest.webView(phone.current().getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void theSquaresTabsListTheirOwnKindOfTalent() throws Exception {
        phone.open(AccompanyGroundActivity.class, null);
        // it opens on 语音: 阿星 and 糖糖 passed the voice certification, only 阿星 the video one
        assertEquals(2, shownTalents());
        phone.click("ll_video");
        assertEquals(1, shownTalents());
    }

    /** The rows of the square's page on show */
    private int shownTalents() {
        ViewPager pager = (ViewPager) phone.require("v_vp");
        // The pager's current position picks the fragment whose view holds the tab's grid, so the
        // count follows a tab click.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // The wrapped GridView's adapter count is the number of talents the tab shows.
        return ((PullToRefreshGridView) page.findViewById(com.yougeng.main.R.id.gv_view_more)).getRefreshableView().getAdapter().getCount();
    }

    @Test
    public void theHubSavesADescriptionAndRefusesIncompleteForms() throws Exception {
        phone.open(TalentCertifactionActivity.class, null);
        // The hub's labels are read as "id: text" lines, so the id name must match the layout's
        // exactly.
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
        // No view has this id name, so find() falls back to the button's visible text.
        phone.click("保存");
        assertEquals("请选择视频通话的礼物", phone.lastToast());
    }

    @Test
    public void aCertificationVideoIsUploadedAndTheDescriptionFollows() throws Exception {
        // the phone's gallery answers both picks: its 8 s video, then its first photo as the cover
        phone.open(VideoCertificationActivity.class, null);
        // This click starts a video pick; settle() sees the pick intent and hands back
        // video/media/1 as the result.
        phone.click("iv_video");
        // the picked clip plays full screen until its end
        phone.click("iv_video");
        VideoView player = (VideoView) phone.require("video_view");
        assertTrue(shadowOf(player).getVideoURIString().endsWith("DCIM/Camera/video1.mp4"));
        // The player never reaches the clip's end by itself, so the completion listener is fired
        // here to stand for it.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        phone.settle();
        assertEquals(VideoCertificationActivity.class, phone.current().getClass());
        phone.click("iv_photo");
        phone.click("v_next");
        List<JsonObject> uploads = phone.server.store.table("talent_auth_histories");
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertTrue(upload.toString(), upload.get("video_url").getAsString().startsWith("/files/"));
        // 90 is the width of the frame the gallery registered for its video (90x160), so the app
        // read the size from that frame.
        assertEquals(90, upload.get("video_width").getAsInt());

        // not yet a talent: the description screen comes next and saves on the server
        assertEquals(TalentDescriptionActivity.class, phone.current().getClass());
        phone.type("et_description", "会唱歌也会讲故事");
        phone.click("v_commit");
        // Null means the stack is empty: the description screen and the certification screen below
        // it have both finished.
        assertTrue(phone.current() == null);
        phone.open(TalentDescriptionActivity.class, null);
        assertTrue(phone.texts().contains("et_description: 会唱歌也会讲故事"));
    }

    @Test
    public void aVideoLongerThanThirtySecondsIsRefused() throws Exception {
        // 31000 ms replaces the 8000 ms the gallery set for the same file, one second over the
        // limit; it must be set before the pick reads it.
        ShadowMediaMetadataRetriever.addMetadata(Phone.galleryFile("video1.mp4").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "31000");
        // The row count is taken first so the check at the end proves the refused video added no
        // upload.
        int uploads = phone.server.store.table("talent_auth_histories").size();
        phone.open(VideoCertificationActivity.class, null);
        phone.click("iv_video");
        assertEquals("视频最长30秒哦~", phone.lastToast());
        phone.click("v_next");
        assertEquals(uploads, phone.server.store.table("talent_auth_histories").size());
    }
}
