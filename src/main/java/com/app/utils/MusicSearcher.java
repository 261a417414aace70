/*
 * Filters a music list against a keyword and keeps the list's order. The keyword is trimmed and
 * lower-cased in the default locale, and a null or blank keyword or a null list gives an empty
 * result rather than every song. A song matches if its name or its file title contains the
 * keyword, so " Love " finds "Lovesong"; null entries are skipped.
 */
package com.app.utils;

import com.app.model.protocol.bean.Music;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 在音乐列表里按关键字找歌：歌名或文件名里含有关键字（不分大小写）的，按原顺序返回
 */
public class MusicSearcher {
    private static final Gson gson = new Gson();

    public static List<Music> search(CharSequence keyword, List<Music> musics) {
        List<Music> result = new ArrayList<>();
        if (keyword == null || musics == null) {
            return result;
        }
        String key = keyword.toString().trim().toLowerCase(Locale.getDefault());
        if (key.length() == 0) {
            return result;
        }
        for (Music music : musics) {
            if (music == null) {
                continue;
            }
            if (contains(nameOf(music), key) || contains(fileNameOf(music), key)) {
                result.add(music);
            }
        }
        return result;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    /** 歌名：Music 没有 music_name 的 getter，按它的 JSON 字段读 */
    private static String nameOf(Music music) {
        // The whole Music is serialized to a Gson tree for every song checked, so one search costs
        // one full serialization per item.
        JsonElement tree = gson.toJsonTree(music);
        if (tree.isJsonObject()) {
            JsonElement name = ((JsonObject) tree).get("music_name");
            if (name != null && name.isJsonPrimitive()) {
                return name.getAsString();
            }
        }
        return null;
    }

    private static String fileNameOf(Music music) {
        String path = music.getFile_local_url();
        // With no local path this falls back to the remote file_url. fileTitle then strips
        // everything up to the last slash, along with the extension.
        if (path == null || path.length() == 0) {
            path = music.getFile_url();
        }
        return path == null ? null : LocalMusicLoader.fileTitle(path);
    }
}
