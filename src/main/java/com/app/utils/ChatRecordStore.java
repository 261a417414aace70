/*
 * Each named list is one SharedPreferences string holding a JSON array, so every read parses the
 * whole array and every add rewrites it. addRecord is synchronized on the instance, so its read,
 * check and write on one instance do not interleave. Separate instances, and direct putList calls,
 * are not covered by that lock. getList, getRecords, save and updateStatus only forward to
 * getStringList or addRecord.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.RuntimeData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天里要记在本机的标记：按名字存的若干条字符串列表，如已播放过的礼物消息
 * ("recordplaygift")、已同意/已拒绝/已结束的达人邀请 ("talent_agree"、"talent_refuse"、
 * "talent_over")、免打扰的用户 ("disturb_users")。保存在应用的 SharedPreferences 里，
 * 每个列表存成一个 JSON 数组
 */
public class ChatRecordStore {
    private static final String PREFS = "chat_records";
    /**
     * One Gson is reused for every parse and write.
     */
    private static final Gson gson = new Gson();

    private SharedPreferences prefs() {
        return RuntimeData.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 名为 key 的列表（可修改的副本）；没有时为空列表 */
    public List<String> getStringList(String key) {
        String json = prefs().getString(key, null);
        if (json == null || json.length() == 0) {
            return new ArrayList<>();
        }
        try {
            // The TypeToken keeps the element type so Gson yields strings; the JSON text "null"
            // parses to null and becomes an empty list.
            List<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
            return list == null ? new ArrayList<String>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public List<String> getList(String key) {
        return getStringList(key);
    }

    public List<String> getRecords(String key) {
        return getStringList(key);
    }

    /** 用 list 替换名为 key 的列表，元素按字符串保存 */
    public void putList(String key, List<?> list) {
        List<String> values = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                // Every element is stored as its text, e.g. [1, 2L, null] becomes ["1", "2",
                // "null"].
                values.add(String.valueOf(item));
            }
        }
        prefs().edit().putString(key, gson.toJson(values)).apply();
    }

    public boolean hasRecord(String key, String id) {
        // Each check parses the whole list and searches it in order.
        return id != null && getStringList(key).contains(id);
    }

    /** 把 id 记到名为 key 的列表里，已记过的不重复记 */
    public synchronized void addRecord(String key, String id) {
        if (id == null) {
            return;
        }
        List<String> list = getStringList(key);
        // Keeps each list free of duplicates.
        if (!list.contains(id)) {
            list.add(id);
            putList(key, list);
        }
    }

    public void save(String key, String id) {
        addRecord(key, id);
    }

    /** 把消息 id 标记为处于 status 状态（如 "talent_over"） */
    public void updateStatus(String status, String id) {
        // The status name is the list key, so each status has its own list and one id can appear
        // in several.
        addRecord(status, id);
    }
}
