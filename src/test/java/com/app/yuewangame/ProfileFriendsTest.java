/*
 * Drives the profile editor, the new-friend list, the QR sign-in scanner and the album and avatar
 * pickers through a simulated phone signed in as 13800000001, whose row is id 1 in the server's
 * users table. Each test taps and types on screens, then checks two things: the texts the phone
 * shows, and the rows the in-process server stored. The user and has helpers read that store
 * directly, so a test can tell a change the server saved from one that is only on screen. Start
 * and sign-in run before every test and stop after it.
 */
package com.app.yuewangame;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.app.form.UserForm;
import com.google.gson.JsonArray;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.yougeng.main.R;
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

/** Profile editing, new friends and the QR sign-in, through their screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFriendsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone
     * through this field.
     */
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        phone.start();
        // Every test here acts as this account, and the assertions read its row as user(1).
        phone.signIn("13800000001");
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Scans the users table in order and returns the first row whose id matches, or null when none
     * does; a caller that chains .get on an unknown id fails with a NullPointerException.
     */
    private JsonObject user(int id) {
        for (JsonObject row : phone.server.store.table("users")) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any element equals id when read as an int; an empty array gives
     * false.
     */
    private static boolean has(JsonArray ids, int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void editedNicknameAndCityAreSavedAndShowWhenTheProfileReopens() throws Exception {
        phone.open(EditProfileActivity.class, null);
        assertTrue(phone.texts().contains("小月"));
        phone.click("tv_edit_profile_city");
        // Confirming the city picker straight away accepts its initial choice, which the
        // assertions below expect to be 北京 and 东城区.
        phone.click("确定");
        phone.click("tv_edit_profile_nickname");
        assertEquals(ChangeNickNameActivity.class, phone.current().getClass());
        // The typed name has a space, and the next check expects 月亮 without it, so the space must
        // be dropped before the name returns to the editor.
        phone.type("edt_nickname", "月 亮");
        phone.click("btn_nickname_sava");
        assertTrue(phone.texts().contains("月亮"));
        // The server row is checked only after the editor's own save, not after the nickname
        // screen's save.
        phone.click("txt_edit_sava");

        JsonObject me = user(1);
        assertEquals("月亮", me.get("nickname").getAsString());
        assertEquals("北京", me.get("province_name").getAsString());
        assertEquals("东城区", me.get("city_name").getAsString());
        // Reopening the editor shows it loads from the server, with the city shown as province and
        // city joined by a hyphen.
        phone.open(EditProfileActivity.class, null);
        assertTrue(phone.texts().contains("月亮"));
        assertTrue(phone.texts().contains("北京-东城区"));
    }

    @Test
    public void newFriendIsAgreedThenTheRestCleared() throws Exception {
        phone.open(NewFriendActiviy.class, null);
        assertTrue(phone.texts().contains("txt_new_friend_nickname: 大熊"));
        assertTrue(phone.texts().contains("txt_new_friend_nickname: 夜猫"));
        phone.click("添加");
        // newest request first: 夜猫 follows back and becomes a friend
        assertTrue(has(user(1).getAsJsonArray("follows"), 5));
        assertFalse(has(user(1).getAsJsonArray("follows"), 4));

        // The top-right action clears the requests that are left: 大熊 (id 4) is recorded as
        // cleared, but 夜猫 (id 5), already agreed, is not.
        phone.click("txt_top_right");
        assertFalse(phone.texts().contains("txt_new_friend_nickname: 大熊"));
        assertTrue(has(user(1).getAsJsonArray("cleared_new_friend_ids"), 4));
        assertFalse(has(user(1).getAsJsonArray("cleared_new_friend_ids"), 5));
    }

    @Test
    public void scannedWebCodeSignsInAfterConfirming() throws Exception {
        YWQrCodeActivity scanner = (YWQrCodeActivity) phone.open(YWQrCodeActivity.class, null);
        // The scan result is handed to the activity directly instead of coming from the camera;
        // settle lets the server request finish and the confirmation dialog open.
        scanner.onScanResult("https://web.example/qr_login?code=abc");
        phone.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        phone.click("确认");
        assertEquals("登录成功", phone.lastToast());
        assertTrue(scanner.isFinishing());
        // get(0) reads the table's first row, so this holds only if this sign-in is the first row
        // in qrcode_logins.
        assertEquals(1, phone.server.store.table("qrcode_logins").get(0).get("user_id").getAsInt());
    }

    @Test
    public void photoPickedForTheAlbumIsUploadedAndShowsOnTheProfile() throws Exception {
        EditProfileActivity edit = (EditProfileActivity) phone.open(EditProfileActivity.class, null);
        // The pager's first page is the album grid, which has one cell per stored photo plus one
        // add cell at position 0: the 2 seeded photos give a count of 3.
        GridView albums = (GridView) ((ViewPager) edit.findViewById(R.id.view_edit_pager)).getChildAt(0);
        assertEquals(3, albums.getCount());
        // Position 0 is the add cell, so tapping it opens the image picker instead of a preview.
        albums.performItemClick(albums.getChildAt(0), 0, albums.getItemIdAtPosition(0));
        phone.settle();
        assertEquals(ImageGridActivity.class, phone.current().getClass());
        phone.click("cb_check");
        phone.click("btn_ok");
        assertEquals("上传成功", phone.lastToast());
        JsonArray saved = user(1).getAsJsonArray("albums");
        // The upload is appended as the third album entry, at index 2, with a server file path.
        assertEquals(3, saved.size());
        assertTrue(saved.get(2).getAsJsonObject().get("image_url").getAsString().startsWith("/files/"));

        edit = (EditProfileActivity) phone.open(EditProfileActivity.class, null);
        albums = (GridView) ((ViewPager) edit.findViewById(R.id.view_edit_pager)).getChildAt(0);
        // A reopened editor gets 3 photos plus the add cell, which makes 4.
        assertEquals(4, albums.getCount());
    }

    @Test
    public void albumPhotoDeletedFromItsPreviewIsGoneWhenTheEditorReloads() throws Exception {
        EditProfileActivity edit = (EditProfileActivity) phone.open(EditProfileActivity.class, null);
        GridView albums = (GridView) ((ViewPager) edit.findViewById(R.id.view_edit_pager)).getChildAt(0);
        // Position 1 is the first photo, so this opens its preview with a delete button.
        albums.performItemClick(albums.getChildAt(1), 1, albums.getItemIdAtPosition(1));
        phone.settle();
        assertEquals(ImagePreviewDelActivity.class, phone.current().getClass());
        phone.click("btn_del");
        phone.click("确定");
        assertEquals("删除成功", phone.lastToast());
        // The delete takes the stored albums from 2 to 1.
        assertEquals(1, user(1).getAsJsonArray("albums").size());
        phone.back();
        // The same editor instance is read again after back, so the grid must refresh when the
        // editor returns to the front: 1 photo plus the add cell makes 2.
        albums = (GridView) ((ViewPager) edit.findViewById(R.id.view_edit_pager)).getChildAt(0);
        assertEquals(2, albums.getCount());
    }

    @Test
    public void avatarPickedFromTheGalleryAndCroppedIsSaved() throws Exception {
        phone.open(EditProfileActivity.class, null);
        phone.click("img_edit_profile_photo");
        phone.click("从相册选择");
        assertEquals(com.app.activity.CropActivity.class, phone.current().getClass());
        phone.click("确定");
        phone.click("txt_edit_sava");
        String avatar = user(1).get("avatar_url").getAsString();
        // The avatar is passed as the failure message, so a failure shows the stored value; it
        // must be an uploaded file and not the seeded avatar1.png.
        assertTrue(avatar, avatar.startsWith("/files/") && !avatar.endsWith("avatar1.png"));
    }
}
