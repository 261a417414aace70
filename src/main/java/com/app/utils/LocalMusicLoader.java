/*
 * Queries the external audio MediaStore table for music rows, sorted by title ascending, and turns
 * each usable row into a Music parsed from JSON. Rows without a file path are skipped. A missing
 * title is replaced by the file name without its directory and extension, using fileTitle, which
 * MusicSearcher also uses. The cursor is closed in finally on every path, and a SecurityException
 * returns whatever was collected before it.
 */
package com.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.model.protocol.bean.Music;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 读手机里的音乐：从系统媒体库取所有音乐文件，每首成一个已在本地的 Music（id 为媒体库里的 id，
 * 名字为歌名，file_local_url 为文件路径，state 为已下载）。要在后台线程调用；没有读存储的权限时
 * 是空列表
 */
public class LocalMusicLoader {
    private static final Gson gson = new Gson();

    public static List<Music> load(Context context) {
        List<Music> musics = new ArrayList<>();
        if (context == null) {
            return musics;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                    MediaStore.Audio.Media.TITLE + " ASC");
            if (cursor == null) {
                return musics;
            }
            // getColumnIndex returns -1 for an absent column. The checks below then fall back to
            // id 0, take the title from the path, or skip the row when the path column is missing.
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                String path = dataColumn < 0 ? null : cursor.getString(dataColumn);
                if (path == null || path.length() == 0) {
                    continue;
                }
                String title = titleColumn < 0 ? null : cursor.getString(titleColumn);
                if (title == null || title.length() == 0) {
                    title = fileTitle(path);
                }
                musics.add(toMusic(idColumn < 0 ? 0 : cursor.getInt(idColumn), title, path));
            }
        } catch (SecurityException e) {
            // 没有读存储的权限
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musics;
    }

    /** Music 只有部分 setter，按它的 JSON 字段名（即字段名）生成 */
    private static Music toMusic(int id, String title, String path) {
        // Gson ignores unknown keys, so each key here must match Music's serialized field name. A
        // misspelled key is silently dropped and leaves that field at its default.
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("music_name", title);
        json.addProperty("file_local_url", path);
        json.addProperty("type", 0);
        json.addProperty("state", Music.STATE_DOWNLOAD_COMPLETE);
        return gson.fromJson(json, Music.class);
    }

    /** 文件名去掉目录和扩展名 */
    static String fileTitle(String path) {
        // For "/sdcard/Music/song.mp3" this gives "song". A path with no slash keeps the whole
        // string, because -1 + 1 is 0. A name like ".nomedia" keeps its leading dot, because the
        // extension is cut only when dot is above 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
