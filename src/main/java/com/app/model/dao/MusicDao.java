/*
 * Stores Music rows through ORMLite and tracks downloads in memory. A download moves from
 * startDown, through repeated updateProgress calls, to pauseDownload or downloadFinish. Each of
 * these steps saves the row with createOrUpdate and posts an EventBus2 update so that screens can
 * refresh. Progress lives in two maps keyed by music id: musicPercent holds whole percents and
 * allMusicPercent holds byte counts. The maps are not stored in the database, so they are empty
 * again for a new instance. Query errors are printed, and the method then returns null.
 */
package com.app.model.dao;

import com.app.model.protocol.bean.Music;
import com.app.utils.CommonUtils;
import com.app.utils.EventBus2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: MusicDao
 * @Description: 音乐Dao
 */
public class MusicDao {
    private static MusicDao instance = null;
    /**
     * Maps music id to bytes downloaded so far. getProgress reads it, and downloadFinish removes
     * the entry.
     */
    private HashMap<Integer, Long> allMusicPercent = null;
    /**
     * Maps music id to a whole percent from 0 to 100. downloadFinish does not clear it, so the
     * last value stays until it is overwritten.
     */
    private HashMap<Integer, Integer> musicPercent = null;
    private Dao<Music, Integer> dao = null;

    /**
     * The fields start as null on a new object, so both maps are created empty here.
     */
    public MusicDao() {
        dao = DaoManager.Instance().getMusicDao();
        if (musicPercent == null)
            musicPercent = new HashMap<>();
        else {
            musicPercent.clear();
        }
        if (allMusicPercent == null)
            allMusicPercent = new HashMap<>();
        else {
            allMusicPercent.clear();
        }
    }

    public static MusicDao getInstance() {
        if (instance == null) {
            instance = new MusicDao();
        }
        return instance;
    }

    public void insert(Music ct) {
        try {
            dao.createOrUpdate(ct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(Music ct) {
        try {
            dao.delete(ct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Music> findAll() {

        List<Music> list = null;
        try {
            list = dao.queryForAll();
            Collections.sort(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Despite its name, this matches the music_name column to the given text and can return
     * several rows.
     */
    public List<Music> findById(String name) {

        List<Music> list = null;
        try {
            QueryBuilder<Music, Integer> builder = dao.queryBuilder();

            list = builder.where().eq("music_name", name).query();


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    // 按用户id查询type为2的音乐
    public List<Music> findLocalMusicsByUserId(int user_id) {

        List<Music> list = null;
        try {
            QueryBuilder<Music, Integer> builder = dao.queryBuilder();
            // Filters on type 2 for the given user, unlike getLocalMusics, which filters on type
            // 0.
            list = builder.where().eq("user_id", user_id).and().eq("type", 2).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<Music> findALlMusicsByUserId(int user_id) {

        List<Music> list = null;
        try {
            QueryBuilder<Music, Integer> builder = dao.queryBuilder();

            list = builder.where().eq("user_id", user_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public Music getMusic(int music_id) {
        Music music = null;
        try {
            music = dao.queryForId(music_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return music;
    }

    // 查询所有本地音乐
    public List<Music> getLocalMusics(int user_id) {

        List<Music> message = null;
        try {

            QueryBuilder<Music, Integer> builder = dao.queryBuilder();
            // Type 0 is also the value downloadFinish sets, so finished downloads show up in this
            // list.
            message = builder.where().eq("type", 0).and().eq("user_id", user_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    // 查询所有服务器音乐
    public List<Music> getOnLineMusics() {

        List<Music> message = null;
        try {

            QueryBuilder<Music, Integer> builder = dao.queryBuilder();
            message = builder.where().eq("type", 1).query();


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    // 开始下载
    public void startDown(Music music) {
        music.setState(Music.STATE_DOWNLOAD_PROGRESS);
        insert(music);
        EventBus2.postUpdate();
    }

    /**
     * 记录下载百分比和进度；needRefresh为true时才发送通知并记录刷新时的进度
     */
    public void updateProgress(Music downloadParams, long boundaryBytes,
                               float fractionValue, boolean needRefresh) {
        // The fraction is scaled and truncated by the int cast: 0.429 becomes 42, and 1.0 becomes
        // 100.
        musicPercent.put(downloadParams.getId(), (int) (fractionValue * 100));
        addToProgressMap(downloadParams, boundaryBytes);
        if (needRefresh) {
            EventBus2.postUpdate();
            // Storing the byte count on the Music object lets getRefreshProgress report how far
            // along the download was at the last refresh that was sent.
            downloadParams.setNeedRefreshProgress(boundaryBytes);
        }
    }

    /**
     * 获得上次刷新的时候的音乐长度
     */
    public long getRefreshProgress(Music music) {
        return music != null ? music.getNeedRefreshProgress() : 0;
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(Music music) {
        music.setState(Music.STATE_DOWNLOAD_PAUSE);
        insert(music);
        EventBus2.postUpdate();
    }

    /**
     * 获取百分比
     */
    public int getPercent(int music_id) {
        // Unboxes the stored Integer directly, so an id with no recorded progress throws a
        // NullPointerException instead of returning 0.
        return musicPercent.get(music_id);
    }

    public HashMap<Integer, Integer> getMusicPercent() {
        return musicPercent;
    }

    public String getProgress(Music music) {
        // Returns the stored byte count as text, for example "20480", or null when there is no
        // entry for this id.
        return allMusicPercent.containsKey(music.getId()) ? String
                .valueOf(allMusicPercent.get(music.getId())) : null;
    }

    public void addToProgressMap(Music music, long progress) {
        allMusicPercent.put(music.getId(), progress);

    }

    /**
     * 下载完成
     */
    public void downloadFinish(Music music) {
        // Sets type 0, state complete and the local file path before insert, so the saved row
        // already holds them when the two events are posted.
        music.setType(0);
        allMusicPercent.remove(Integer.valueOf(music.getId()));
        music.setState(Music.STATE_DOWNLOAD_COMPLETE);
        music.setFile_local_url(CommonUtils.getFileLocalUrl(music.getFile_url()));
        insert(music);
        EventBus2.postUpdate();
        EventBus2.postDownloadFinish(music);
    }

}
