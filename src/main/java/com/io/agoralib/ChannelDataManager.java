/*
 * Caches the state of the current room channel for ChannelManager and others in the package. Every
 * member locks on the instance. onChannelJoined and onChannelJoinFailed update under the lock and
 * then notify ChannelManager after releasing it. Switching to a different signaling channel wipes
 * users, volumes and messages, and clear resets everything after leaving.
 */
package com.io.agoralib;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 当前房间频道的数据：信令频道和语音频道是否进好、频道里的人、各人最近的音量和最近的消息。
 * AgoraHelper 把两个 SDK 的频道事件交给它；进频道的结果再告诉 ChannelManager。
 */
public class ChannelDataManager {

    /** 记住的最近消息条数 */
    private static final int MAX_MESSAGES = 50;

    private static ChannelDataManager instance;

    private String signalChannel;
    private String rtcChannel;
    private int rtcUid;
    /**
     * User ids in the order first seen, without duplicates.
     */
    private final Set<Integer> users = new LinkedHashSet<>();
    /**
     * User id mapped to that user's latest reported volume.
     */
    private final Map<Integer, Integer> volumes = new HashMap<>();
    /**
     * Pairs of account and text, oldest first, at most MAX_MESSAGES of them.
     */
    private final LinkedList<String[]> messages = new LinkedList<>();

    private ChannelDataManager() {
    }

    public static synchronized ChannelDataManager getInstance() {
        if (instance == null) {
            instance = new ChannelDataManager();
        }
        return instance;
    }

    /** 进了信令频道 channel：换了频道时清掉上一个频道的人和消息 */
    public void onChannelJoined(String channel) {
        synchronized (this) {
            // Rejoining the same channel keeps the collected data; a null channel keeps it too but
            // clears signalChannel.
            if (channel != null && !channel.equals(signalChannel)) {
                users.clear();
                volumes.clear();
                messages.clear();
            }
            signalChannel = channel;
        }
        // ChannelManager is told outside this lock: it reads here while holding its own lock
        // (isActive, reset), so taking the two locks in the other order could deadlock.
        ChannelManager.getInstance().onChannelJoined(channel);
    }

    public void onChannelJoinFailed(String channel, int code) {
        synchronized (this) {
            // A failure for some other channel leaves the current one in place.
            if (channel != null && channel.equals(signalChannel)) {
                signalChannel = null;
            }
        }
        ChannelManager.getInstance().onChannelJoinFailed(channel, code);
    }

    /** 进了语音频道 channel，自己的 uid */
    public synchronized void onJoinChannelSuccess(String channel, int uid) {
        rtcChannel = channel;
        rtcUid = uid;
    }

    /** 信令频道里现有的人（账号是用户 id） */
    public synchronized void onUserList(List<String> accounts) {
        // Replaces the whole list; a null list leaves it empty.
        users.clear();
        if (accounts == null) {
            return;
        }
        for (String account : accounts) {
            try {
                // Accounts that are not integers are skipped, e.g. "abc"; "007" is stored as 7.
                users.add(Integer.parseInt(account));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public synchronized void onUserJoined(int userId) {
        users.add(userId);
    }

    public synchronized void onUserLeft(int userId) {
        users.remove(userId);
        // The volume entry goes too, so a departed user keeps no stale level.
        volumes.remove(userId);
    }

    /** 语音频道报来的各人音量（uid 0 是自己） */
    public synchronized void onAudioVolumes(List<IRtcEngineEventHandler.AudioVolumeInfo> infos) {
        if (infos == null) {
            return;
        }
        for (IRtcEngineEventHandler.AudioVolumeInfo info : infos) {
            // Before onJoinChannelSuccess, rtcUid is 0, so my own volume is stored under 0.
            volumes.put(info.uid == 0 ? rtcUid : info.uid, info.volume);
        }
    }

    /** 频道 channel 里 account 发来的消息；只记当前频道的 */
    public synchronized void onChannelMessage(String channel, String account, String msg) {
        // While signalChannel is null, every channel message is dropped.
        if (channel != null && channel.equals(signalChannel)) {
            remember(account, msg);
        }
    }

    /** account 发给我的点对点消息 */
    public synchronized void onInstantMessage(String account, String msg) {
        // Not filtered by channel.
        remember(account, msg);
    }

    private void remember(String account, String msg) {
        messages.addLast(new String[]{account, msg});
        // Drops the oldest entries: the 51st message pushes out the first.
        while (messages.size() > MAX_MESSAGES) {
            messages.removeFirst();
        }
    }

    // ---------------------------------------------------------------- 给 ChannelManager

    synchronized String getSignalChannel() {
        return signalChannel;
    }

    synchronized String getRtcChannel() {
        return rtcChannel;
    }

    /** 离开频道后清空 */
    synchronized void clear() {
        signalChannel = null;
        rtcChannel = null;
        rtcUid = 0;
        users.clear();
        volumes.clear();
        messages.clear();
    }
}
