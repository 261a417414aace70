/*
 * Ties a bar view to the shared ChannelManager player and polls it on the main thread every
 * REFRESH_MS. A change is detected only by comparing the playing Music with the one last shown.
 * start records the current music and begins polling; the refresh runnable re-posts itself through
 * schedule, and the polling flag keeps at most one post pending. Detaching the bar stops polling,
 * and reattaching resumes it while started. Play/pause clicks go to togglePlay, which either
 * starts the first track or asks the player to toggle the current one, with the paused state
 * tracked locally.
 */
package com.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.Music;
import com.app.yuewangame.iview.MusicPlayerListener;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

/**
 * 音乐库页面底部的播放条：显示房间背景音乐播放器（ChannelManager）正在放的音乐，播放 / 暂停按钮切换，
 * 没有在放时点播放放列表里的第一首，关闭按钮收起播放条（showParentView 再显示）。
 * start 之后每半秒看一次播放器，把变化告诉监听者：换了一首（上一首 onMusicFinished）、停了
 * （onPlaybackStopped，再 onPlayerStopped）、在这里暂停（onPlaybackPaused）。
 * 播放条的控件：txt_music_play_name（曲名）、img_music_play_state（播放 / 暂停）、img_music_play_close（收起）
 */
public class MusicPlayBar {
    private static final long REFRESH_MS = 500;

    /**
     * May be null. All child views are then null too, and every view update is skipped.
     */
    private final View parentView;
    private final TextView nameText;
    private final ImageView stateImage;
    private final ImageView closeImage;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MusicPlayerListener listener;
    private boolean started = false;
    /**
     * True while a refresh is posted, so schedule never queues a second one.
     */
    private boolean polling = false;
    /**
     * Music last seen playing, compared in update to detect a change. Null means nothing was
     * playing.
     */
    private Music shownMusic;
    /** 在这里暂停的（播放器不报告暂停，只知道这里按下的） */
    private boolean paused = false;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Cleared before schedule so the runnable can re-post itself. After release, started
            // is false and the chain ends here.
            polling = false;
            update();
            schedule();
        }
    };

    public MusicPlayBar(Context context, View parentView) {
        this.parentView = parentView;
        nameText = parentView == null ? null : (TextView) parentView.findViewById(R.id.txt_music_play_name);
        stateImage = parentView == null ? null : (ImageView) parentView.findViewById(R.id.img_music_play_state);
        closeImage = parentView == null ? null : (ImageView) parentView.findViewById(R.id.img_music_play_close);
        if (stateImage != null) {
            stateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay();
                }
            });
        }
        if (closeImage != null) {
            closeImage.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MusicPlayBar.this.parentView != null) {
                        MusicPlayBar.this.parentView.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (parentView != null) {
            parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Resumes polling on reattach. schedule does nothing unless start has been
                    // called and release has not.
                    schedule();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // 播放条不在界面上时不再查看播放器
                    handler.removeCallbacks(refresh);
                    polling = false;
                }
            });
        }
    }

    public void setPlayerListener(MusicPlayerListener listener) {
        this.listener = listener;
    }

    /** 显示播放条并开始跟着播放器更新 */
    public void start() {
        // Must be set before schedule, which returns early while started is false.
        started = true;
        // The music playing at start counts as already shown, so the first poll reports no change
        // for it.
        shownMusic = ChannelManager.getInstance().getPlayingMusic();
        showParentView();
        show(shownMusic);
        schedule();
    }

    /** 显示（收起后重新显示）播放条 */
    public void showParentView() {
        if (parentView != null) {
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /** 不再更新，放掉监听者；播放器本身继续放 */
    public void release() {
        started = false;
        // Clearing the flag together with the pending callback lets a later start schedule again.
        polling = false;
        handler.removeCallbacks(refresh);
        listener = null;
    }

    private void schedule() {
        if (!started || polling) {
            return;
        }
        polling = true;
        handler.postDelayed(refresh, REFRESH_MS);
    }

    /** 看一次播放器，有变化就更新播放条并告诉监听者 */
    private void update() {
        Music playing = ChannelManager.getInstance().getPlayingMusic();
        // Same object, or equal by equals, counts as unchanged. Null against null is also
        // unchanged.
        if (playing == shownMusic || (playing != null && playing.equals(shownMusic))) {
            return;
        }
        Music previous = shownMusic;
        shownMusic = playing;
        // A new track or a stop resets the local pause flag, which applied to the previous track.
        paused = false;
        show(playing);
        if (listener == null) {
            return;
        }
        // Callback order: A to B gives only onMusicFinished(A). A to nothing gives
        // onMusicFinished(A), then onPlaybackStopped, then onPlayerStopped. Nothing to B gives no
        // callback.
        if (previous != null) {
            listener.onMusicFinished(previous);
        }
        if (playing == null) {
            listener.onPlaybackStopped();
            listener.onPlayerStopped();
        }
    }

    private void togglePlay() {
        ChannelManager player = ChannelManager.getInstance();
        Music playing = player.getPlayingMusic();
        if (playing == null) {
            // 没有在放：从播放列表的第一首开始
            player.playMusic(0);
            // If asking for the first track leaves nothing playing, the listener is told there is
            // no local music.
            if (player.getPlayingMusic() == null) {
                if (listener != null) {
                    listener.showMessage3(R.string.string_no_local_music);
                }
                return;
            }
            // Updates at once instead of waiting for the next poll. No finished callback fires,
            // because nothing was shown before.
            update();
            return;
        }
        // 点正在放的那首：播放器在暂停和继续之间切换
        player.playMusic(playing);
        // The flag flips on every click of the same track; the player's real state is not read
        // back.
        paused = !paused;
        showState();
        if (paused && listener != null) {
            listener.onPlaybackPaused();
        }
    }

    private void show(Music music) {
        if (nameText != null) {
            nameText.setText(music == null ? "" : displayName(music));
        }
        showState();
    }

    private void showState() {
        if (stateImage != null) {
            // Shows the pause icon while playing, and the play icon when idle or paused from this
            // bar.
            boolean playing = shownMusic != null && !paused;
            stateImage.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** 曲名：音乐文件名（去掉扩展名） */
    private static String displayName(Music music) {
        // The local file path is preferred over the remote URL.
        String path = !TextUtils.isEmpty(music.getFile_local_url()) ? music.getFile_local_url() : music.getFile_url();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Example: "/sdcard/music/song.mp3" gives "song.mp3", then "song".
        String name = Uri.parse(path).getLastPathSegment();
        if (name == null) {
            name = path;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".mp3" whole instead of returning an empty string.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
