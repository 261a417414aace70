package com.app.yuewangame.talent;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.app.websocket.WSManager;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.yougeng.runner.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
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

    /** The phone's media store: a video clip and a photo, each a file whose path it gives. */
    public static class MediaStoreWithAClip extends Phone.MediaStoreProvider {
        static File file(String name) throws Exception {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            try {
                cursor.addRow(new Object[]{file(uri.getPath().contains("video") ? "clip.mp4" : "cover.png").getAbsolutePath()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return cursor;
        }
    }

    /** Taps the view and answers the pick it starts with the media-store row, as the phone's picker would. */
    private void pick(String view, Uri answer) throws Exception {
        Activity screen = phone.current();
        phone.require(view).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(answer));
        phone.settle();
    }

    private void clipOfMillis(String millis) throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWithAClip());
        String clip = MediaStoreWithAClip.file("clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        // the frame the thumbnail is taken from (getFrameAtTime() asks for time 1)
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aCertificationVideoIsUploadedAndTheDescriptionFollows() throws Exception {
        clipOfMillis("12000");
        phone.open(VideoCertificationActivity.class, null);
        pick("iv_video", Uri.parse("content://media/external/video/media/1"));
        // the picked clip plays full screen until its end
        phone.click("iv_video");
        VideoView player = (VideoView) phone.require("video_view");
        assertTrue(shadowOf(player).getVideoURIString().endsWith("DCIM/clip.mp4"));
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        phone.settle();
        assertEquals(VideoCertificationActivity.class, phone.current().getClass());
        pick("iv_photo", Uri.parse("content://media/external/images/media/1"));
        phone.click("v_next");
        List<JsonObject> uploads = phone.server.store.table("talent_auth_histories");
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertTrue(upload.toString(), upload.get("video_url").getAsString().startsWith("/files/"));
        assertEquals(72, upload.get("video_width").getAsInt());

        // not yet a talent: the description screen comes next and saves on the server
        assertEquals(TalentDescriptionActivity.class, phone.current().getClass());
        phone.type("et_description", "会唱歌也会讲故事");
        phone.click("v_commit");
        assertTrue(phone.current() == null);
        phone.open(TalentDescriptionActivity.class, null);
        assertTrue(phone.texts().contains("et_description: 会唱歌也会讲故事"));
    }

    @Test
    public void aVideoLongerThanThirtySecondsIsRefused() throws Exception {
        clipOfMillis("31000");
        int uploads = phone.server.store.table("talent_auth_histories").size();
        phone.open(VideoCertificationActivity.class, null);
        pick("iv_video", Uri.parse("content://media/external/video/media/1"));
        assertEquals("视频最长30秒哦~", phone.lastToast());
        phone.click("v_next");
        assertEquals(uploads, phone.server.store.table("talent_auth_histories").size());
    }
}
