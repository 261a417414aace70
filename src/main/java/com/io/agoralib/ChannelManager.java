/*
 * Tracks the room's signalling channel and plays the room's background music, as one process-wide
 * instance whose public methods synchronize on itself. joinChannel moves the state from idle to
 * pending (waiting for signalling login) or to joining. The join events from ChannelDataManager
 * then move it to joined or back to idle, and leaveChannel, reset, clear and onLogin also return
 * it to idle. The music side keeps a playlist that is filled lazily with the current user's
 * downloaded music and drives one MediaPlayer at a time through start; when a track completes,
 * playNext starts the next one. Each playback change goes through notifyCallback to the current
 * activity, but only when that activity implements PlayerCallback.
 */
package com.io.agoralib;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.model.dao.MusicDao;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.Music;
import com.app.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间频道和房间背景音乐。
 * 频道：joinChannel 进房间的信令频道（还没登录信令时先登录，登录成功后 AgoraHelper 自动进），
 * 状态依次是空闲、等待登录（pending）、进入中（joining）、已进入（joined）；信令和语音频道都进好时
 * 算 active。离开频道或引擎报离开后回到空闲。
 * 音乐：一个播放列表（默认是当前用户已下载的音乐），同时只放一首，放完接着放下一首；播放状态的
 * 变化通知当前页面（它实现了 PlayerCallback 时）。
 */
public class ChannelManager {

    private static final String TAG = "ChannelManager";

    /**
     * Values of state; only joinChannel, the two join events and reset change it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_JOINING = 2;
    private static final int STATE_JOINED = 3;

    private static ChannelManager instance;

    private int state = STATE_IDLE;
    /**
     * Name of the channel that is waited for, being entered or joined; it is null when idle or
     * after a failed join, and join events carrying any other name are ignored.
     */
    private String channel;

    private final List<Music> playlist = new ArrayList<>();
    /**
     * Set as soon as loadPlaylist runs, even when there is no current user; only clear and
     * clearCache reset it, so the downloaded music is read again after either of them.
     */
    private boolean playlistLoaded;
    /**
     * The single live player; start replaces it and releasePlayer sets it to null, and the
     * listeners compare against it to drop events from a player that has since been replaced.
     */
    private MediaPlayer player;
    private Music playingMusic;
    /**
     * True between a pause and the next resume; togglePause reads it to choose which way to
     * switch.
     */
    private boolean paused;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- 频道

    /** 进房间的信令频道 channelName */
    public synchronized void joinChannel(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return;
        }
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) {
            return;
        }
        AgoraHelper helper = AgoraHelper.getInstance(context);
        // A repeat call for the channel already joined or being joined does nothing; a repeat
        // while still pending falls through and asks for login again.
        if (channelName.equals(channel) && (state == STATE_JOINED || state == STATE_JOINING)) {
            return;
        }
        // When switching channels, the old signalling channel is left first; for example, joined
        // to A, then joinChannel(B) leaves A before B is recorded.
        if (channel != null && !channelName.equals(channel) && state != STATE_IDLE) {
            helper.leaveSignalChannel(channel);
        }
        channel = channelName;
        // 登录成功时 AgoraHelper 会自动进这里记下的频道
        helper.setSignalChannel(channelName);
        if (helper.isLoggedIn()) {
            state = STATE_JOINING;
            helper.joinSignalChannel(channelName);
        } else {
            state = STATE_PENDING;
            UserDetailP user = AppController.getInstance().getCurrentUser();
            if (user != null) {
                // With no current user, no login is requested, so the state stays pending until
                // onLogin or another joinChannel call.
                helper.loginIfNeeded(String.valueOf(user.getId()));
            }
        }
    }

    /** 离开房间：离开信令和语音频道，停掉房间音乐 */
    public synchronized void leaveChannel() {
        Context context = RuntimeData.getInstance().getContext();
        if (context != null) {
            AgoraHelper helper = AgoraHelper.getInstance(context);
            // With no recorded channel, the helper is told to leave whatever signalling channel it
            // is in.
            if (channel != null) {
                helper.leaveSignalChannel(channel);
            } else {
                helper.leaveCurrentSignalChannel();
            }
            helper.leaveRtcChannel();
        }
        stopMusic();
        reset();
    }

    /** 回到空闲：忘掉频道和频道里的数据（不碰 SDK） */
    public synchronized void reset() {
        state = STATE_IDLE;
        channel = null;
        ChannelDataManager.getInstance().clear();
    }

    /** 已进入信令频道 */
    public synchronized boolean isJoined() {
        return state == STATE_JOINED;
    }

    /** 正在进频道 */
    public synchronized boolean isJoining() {
        return state == STATE_JOINING;
    }

    /** 在等信令登录，登录后再进频道 */
    public synchronized boolean isPending() {
        return state == STATE_PENDING;
    }

    /** 信令频道和语音频道都进好了 */
    public synchronized boolean isActive() {
        // Active needs the joined state and also ChannelDataManager's RTC channel having the same
        // name, so a joined signalling channel alone is not enough.
        return state == STATE_JOINED && channel != null
                && channel.equals(ChannelDataManager.getInstance().getRtcChannel());
    }

    /**
     * 刚登录（第三方授权登录后）：上一个账号的频道和音乐都不要了，等着进频道的话用新账号登录信令。
     */
    public synchronized void onLogin() {
        // The pending channel is read before clear because clear goes through reset, which sets
        // channel to null.
        String waiting = state == STATE_PENDING ? channel : null;
        clear();
        if (waiting != null) {
            // joinChannel requests login for the now current user, so the waiting channel is
            // entered under the new account.
            joinChannel(waiting);
        }
    }

    /** 换账号：停音乐、清播放列表、回到空闲 */
    public synchronized void clear() {
        stopMusic();
        playlist.clear();
        playlistLoaded = false;
        reset();
    }

    /** 清掉缓存的播放列表和在放的音乐 */
    public synchronized void clearCache() {
        stopMusic();
        playlist.clear();
        playlistLoaded = false;
    }

    // ChannelDataManager 报来的频道事件

    synchronized void onChannelJoined(String channelName) {
        // Only the channel recorded by joinChannel can move the state, so a late event for a
        // channel left earlier is dropped.
        if (channelName != null && channelName.equals(channel)) {
            state = STATE_JOINED;
        }
    }

    synchronized void onChannelJoinFailed(String channelName, int code) {
        if (channelName != null && channelName.equals(channel)) {
            LogUtil.e(TAG, "join " + channelName + " failed: " + code);
            // A failed join forgets the channel, so the next joinChannel with the same name starts
            // over instead of returning early.
            state = STATE_IDLE;
            channel = null;
        }
    }

    // ---------------------------------------------------------------- 音乐

    public synchronized Music getPlayingMusic() {
        return playingMusic;
    }

    /**
     * 放一首音乐（不在播放列表里就加进去）；点的是正在放的那首时在暂停和继续之间切换。
     */
    public synchronized void playMusic(Music music) {
        if (music == null) {
            return;
        }
        // Loading first puts the downloaded music in place, so a newly added track is appended
        // after it and playNext can move on through the whole list.
        loadPlaylist();
        // Picking the track that still has a player toggles pause; once it has been stopped,
        // picking it starts it again from the beginning.
        if (music.equals(playingMusic) && player != null) {
            togglePause();
            return;
        }
        if (!playlist.contains(music)) {
            playlist.add(music);
            notifyLocalCount();
        }
        start(music);
    }

    /** 放播放列表里第 position 首 */
    public synchronized void playMusic(int position) {
        loadPlaylist();
        // position indexes the loaded playlist; out of range, which includes any position on an
        // empty list, nothing happens.
        if (position < 0 || position >= playlist.size()) {
            return;
        }
        playMusic(playlist.get(position));
    }

    /** 从播放列表拿掉一首；正在放的话停掉 */
    public synchronized void removeMusic(Music music) {
        if (music == null) {
            return;
        }
        // Stopping before removal keeps playingMusic from pointing at a track that is no longer in
        // the list.
        if (music.equals(playingMusic)) {
            stopMusic();
        }
        if (playlist.remove(music)) {
            notifyLocalCount();
        }
    }

    /** 播放列表默认是当前用户已下载的音乐 */
    private void loadPlaylist() {
        if (playlistLoaded) {
            return;
        }
        playlistLoaded = true;
        UserDetailP user = AppController.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        List<Music> local = MusicDao.getInstance().getLocalMusics(user.getId());
        if (local != null) {
            for (Music music : local) {
                // Each music is added once, even if the stored list repeats it.
                if (!playlist.contains(music)) {
                    playlist.add(music);
                }
            }
        }
    }

    private void start(final Music music) {
        // The previous player is released first so that at most one MediaPlayer exists; if the
        // source turns out to be empty, stopMusic clears playingMusic and reports the stop.
        releasePlayer();
        String source = source(music);
        if (TextUtils.isEmpty(source)) {
            stopMusic();
            return;
        }
        // Set before notifying so that onMusicChanged and getPlayingMusic already report the new
        // track while it is still loading.
        playingMusic = music;
        paused = false;
        notifyCallback(new Notice() {
            @Override
            public void send(PlayerCallback callback) {
                callback.onLoadStart();
                callback.onMusicChanged(music);
            }
        });
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (ChannelManager.this) {
                        // Ignores a prepared callback from a player that start or stopMusic has
                        // since replaced or released.
                        if (player != mediaPlayer) {
                            return;
                        }
                        // Playback begins here and not in start, because prepareAsync returns
                        // before the source is ready.
                        mp.start();
                    }
                    notifyCallback(new Notice() {
                        @Override
                        public void send(PlayerCallback callback) {
                            callback.onPlayStateChanged();
                        }
                    });
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // playNext takes the lock itself and checks that this player is still the
                    // current one.
                    playNext(mediaPlayer);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.e(TAG, "music error " + what + "/" + extra);
                    synchronized (ChannelManager.this) {
                        if (player == mediaPlayer) {
                            // On an error the track is stopped rather than skipped; returning true
                            // marks the error as handled, so MediaPlayer does not also call
                            // onCompletion.
                            stopMusic();
                        }
                    }
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "can't play " + source + ": " + e);
            // Any failure during setup, such as an unusable data source, stops the music and
            // releases this player.
            stopMusic();
        }
    }

    /** 放完一首接着放列表里的下一首（到末尾回到开头）；列表只有这一首时停下 */
    private synchronized void playNext(MediaPlayer finished) {
        if (player != finished) {
            return;
        }
        int index = playlist.indexOf(playingMusic);
        // With only one track, or when the current track is no longer in the list, playback stops
        // instead of repeating.
        if (playlist.size() <= 1 || index < 0) {
            stopMusic();
            return;
        }
        // Wraps around to the start; with three tracks and index 2, (2 + 1) % 3 gives 0, the first
        // track.
        start(playlist.get((index + 1) % playlist.size()));
    }

    private void togglePause() {
        try {
            if (paused) {
                player.start();
                paused = false;
                notifyCallback(new Notice() {
                    @Override
                    public void send(PlayerCallback callback) {
                        callback.onPlayResume();
                        callback.onPlayStateChanged();
                    }
                });
            } else {
                player.pause();
                paused = true;
                notifyCallback(new Notice() {
                    @Override
                    public void send(PlayerCallback callback) {
                        callback.onPlayPause();
                        callback.onPlayStateChanged();
                    }
                });
            }
        } catch (IllegalStateException e) {
            // 还没准备好，放不了也停不了
        }
    }

    /** 停止并放掉播放器 */
    private void stopMusic() {
        // The early return when nothing is loaded keeps clear and leaveChannel from sending a
        // release notice on every call.
        if (player == null && playingMusic == null) {
            return;
        }
        releasePlayer();
        playingMusic = null;
        paused = false;
        notifyCallback(new Notice() {
            @Override
            public void send(PlayerCallback callback) {
                callback.onPlayerReleased();
                callback.onPlayStateChanged();
            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer old = player;
            // Cleared before stopping, so any listener check against player already treats the old
            // one as gone.
            player = null;
            try {
                // stop can throw IllegalStateException when the player's state does not allow it;
                // the exception is ignored so that release still runs.
                old.stop();
            } catch (IllegalStateException ignored) {
            }
            old.release();
        }
    }

    /** 本地文件在就放本地文件，否则放服务器地址 */
    private static String source(Music music) {
        String local = music.getFile_local_url();
        // The local path is used only when it names an existing regular file; otherwise the remote
        // URL is used, and start treats an empty one as no source.
        if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
            return local;
        }
        return music.getFile_url();
    }

    private void notifyLocalCount() {
        // Counts tracks by the same local-file test that source uses.
        int count = 0;
        for (Music music : playlist) {
            String local = music.getFile_local_url();
            if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
                count++;
            }
        }
        final int localCount = count;
        notifyCallback(new Notice() {
            @Override
            public void send(PlayerCallback callback) {
                callback.onLocalMusicCount(localCount);
            }
        });
    }

    private interface Notice {
        void send(PlayerCallback callback);
    }

    /** 通知当前页面（在主线程） */
    private void notifyCallback(final Notice notice) {
        // Only the activity that is current at send time receives the notice; when no
        // PlayerCallback activity is current, or it is finishing, the notice is dropped, not
        // queued.
        final Activity activity = RuntimeData.getInstance().getCurrentActivity();
        if (!(activity instanceof PlayerCallback) || activity.isFinishing()) {
            return;
        }
        // Callbacks run on the UI thread: at once if this is already the UI thread, otherwise
        // posted to run after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notice.send((PlayerCallback) activity);
            }
        });
    }
}
