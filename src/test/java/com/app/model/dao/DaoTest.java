/*
 * Checks the app's local DAOs against Robolectric's SQLite by calling them directly and asserting
 * on what they read back. Before each test, openDatabase points RuntimeData at the new test
 * application and clears four cached DAO singletons, so the next getInstance call builds a DAO
 * over that application's database. Each test then uses one DAO: phone history, music downloads,
 * game status or simple users. The helpers build beans, two of them through Gson so their fields
 * are filled from JSON.
 */
package com.app.model.dao;

import com.app.model.RuntimeData;
import com.app.model.protocol.bean.GameStatusB;
import com.app.model.protocol.bean.Music;
import com.app.model.protocol.bean.UserPhoneB;
import com.app.model.protocol.bean.UserSimpleB;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local database through the app's DAOs, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Before
    public void openDatabase() throws Exception {
        // The context is set before the singletons are cleared, so DAOs rebuilt later in the test
        // open their database through this application.
        RuntimeData.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Each test gets a fresh application and so a fresh database: drop the singletons of the last one.
        for (Class<?> c : new Class<?>[]{DaoManager.class, UserNameDao.class, MusicDao.class, GameStatusDao.class}) {
            // getDeclaredField throws NoSuchFieldException if a class has no field named instance,
            // and the whole setup then fails.
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void phoneHistoryKeepsEachPhoneOnceNewestFirst() {
        UserNameDao dao = UserNameDao.getInstance();
        dao.insert(phone("13800000001", 1000));
        dao.insert(phone("13800000002", 2000));

        // query answers only whether the number is stored, so the key's date of 0 does not matter;
        // an unknown number gives false.
        assertTrue(dao.query(phone("13800000001", 0)));
        assertFalse(dao.query(phone("13900000000", 0)));
        List<UserPhoneB> all = dao.findAll();
        assertEquals(2, all.size());
        // The row dated 2000 comes first, so findAll orders rows by date with the newest first.
        assertEquals("13800000002", all.get(0).getUser_phone());
    }

    @Test
    public void finishedDownloadMovesToTheUsersLocalMusic() {
        MusicDao dao = MusicDao.getInstance();
        Music music = music(7, 1);
        dao.startDown(music);
        assertEquals(Music.STATE_DOWNLOAD_PROGRESS, dao.getMusic(7).getState());
        // The music JSON gives user_id 5, but a download in progress is not yet in that user's
        // local music.
        assertTrue(dao.getLocalMusics(5).isEmpty());

        dao.updateProgress(music, 512, 0.456f, false);
        // The fraction 0.456 is expected to come back as percent 45: it is scaled by 100 and the
        // remainder is dropped, since rounding would give 46.
        assertEquals(45, dao.getPercent(7));
        assertEquals("512", dao.getProgress(music));

        // The local file name is expected to come from the last part of this URL, as the endsWith
        // check below shows.
        music.setFile_url("http://127.0.0.1/music/song.mp3");
        dao.downloadFinish(music);
        // Drains the main looper, so any work that downloadFinish posted there has run before the
        // checks read the table.
        ShadowLooper.idleMainLooper();
        List<Music> local = dao.getLocalMusics(5);
        assertEquals(1, local.size());
        assertEquals(Music.STATE_DOWNLOAD_COMPLETE, local.get(0).getState());
        assertTrue(local.get(0).getFile_local_url().endsWith("song.mp3"));
        // Once a download finishes, its progress entry is gone and nothing remains in the online
        // list.
        assertNull(dao.getProgress(music));
        assertTrue(dao.getOnLineMusics().isEmpty());
    }

    @Test
    public void gameStatusIsFoundByGameIdAndUpdated() {
        GameStatusDao dao = GameStatusDao.getInstance();
        GameStatusB key = new GameStatusB();
        key.setGame_id("msg-1");
        assertNull(dao.query(key));

        key.setGame_status("3");
        dao.insert(key);
        GameStatusB found = dao.query(key);
        found.setGame_status("4");
        dao.updata(found);
        assertEquals("4", dao.query(key).getGame_status());
        // One row after the update shows that updata changed the stored row and did not add a
        // second one.
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void simpleUsersAreSavedInOneBatchAndFoundById() {
        UserSimpleDao dao = UserSimpleDao.instance();
        // A null list is accepted and adds nothing, which the count of 2 below confirms.
        dao.saveList(null);
        dao.saveList(Arrays.asList(user(1, "a"), user(2, "b")));
        assertEquals(2, dao.findAll().size());
        assertEquals("b", dao.findById(2).getNickname());
        assertNull(dao.findById(3));
    }

    private static UserPhoneB phone(String number, long date) {
        UserPhoneB phone = new UserPhoneB();
        phone.setUser_phone(number);
        phone.setDate(date);
        return phone;
    }

    /** As the server's JSON gives them. */
    private static Music music(int id, int type) {
        return new Gson().fromJson("{\"id\":" + id + ",\"user_id\":5,\"type\":" + type + "}", Music.class);
    }

    private static UserSimpleB user(int id, String nickname) {
        return new Gson().fromJson("{\"id\":" + id + ",\"nickname\":\"" + nickname + "\"}", UserSimpleB.class);
    }
}
