/*
 * Persists music entries to the music table through ORMLite and also acts as a value keyed only by
 * id. The id column is the primary key and is supplied by the app, since id = true is not
 * generated, so two entries with one id map to the same row. equals, hashCode and compareTo all
 * use id alone. Sets and maps therefore treat entries with equal ids as one, even when their other
 * fields differ.
 */
package com.app.model.protocol.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 音乐；type 0 为已下载到本地，1 为服务器上的，state 为下载状态。两首音乐 id 相同即相等
 */
@DatabaseTable(tableName = "music")
public class Music implements Comparable<Music> {
    public static final int STATE_DOWNLOAD_IDLE = 0;
    public static final int STATE_DOWNLOAD_PROGRESS = 1;
    public static final int STATE_DOWNLOAD_PAUSE = 2;
    public static final int STATE_DOWNLOAD_COMPLETE = 3;

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int user_id;
    @DatabaseField
    private String music_name;
    @DatabaseField
    private String file_url;
    @DatabaseField
    private String file_local_url;
    @DatabaseField
    private int type;
    @DatabaseField
    private int state;
    /**
     * Has no annotation, so it is not stored; an entry loaded from the table reads 0 here.
     */
    private long needRefreshProgress;

    public int getId() {
        return id;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_local_url() {
        return file_local_url;
    }

    public void setFile_local_url(String file_local_url) {
        this.file_local_url = file_local_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getNeedRefreshProgress() {
        return needRefreshProgress;
    }

    public void setNeedRefreshProgress(long needRefreshProgress) {
        this.needRefreshProgress = needRefreshProgress;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Music && ((Music) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(Music another) {
        // Integer.compare sorts ascending by id and avoids the overflow that id - another.id could
        // hit with large ids of opposite sign.
        return Integer.compare(id, another.id);
    }
}
