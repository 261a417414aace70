/*
 * Renders a list of Music items. Each row gets one action control, chosen from three things: the
 * item's type, whether it is the track ChannelManager reports as playing, and the download state
 * stored through MusicDao. Type 0 items play straight away. For other types, the stored record
 * chooses between a download icon, a circular progress bar and a play icon. Taps either call
 * ChannelManager.playMusic with the row position or start an HTTP download whose progress goes
 * into the row's circular bar. Every getView call sets visibilities and listeners afresh, because
 * the same view can be reused for another row.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.dao.MusicDao;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.bean.Music;
import com.app.util.FileUtils;
import com.app.yuewangame.chatMessage.widget.CircleProgressBar;
import com.app.yy.message.R;
import com.io.agoralib.ChannelManager;

import java.util.List;

public class MusicAdapter extends BaseAdapter {

    /**
     * Backing list given by the caller. Count, items and the index passed to
     * ChannelManager.playMusic all come from it.
     */
    private List<Music> musicList;
    private MusicDao musicDao;

    public MusicAdapter(List<Music> musicList) {
        this.musicList = musicList;
        musicDao = MusicDao.getInstance();
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Music musicBean = (Music) getItem(position);
        // Read again on each bind. The row whose item equals it shows the sound animation instead
        // of an action icon.
        Music playMusic=ChannelManager.getInstance().getPlayingMusic();
        // Stored record for this id. Null means nothing was saved for it, and the code below
        // handles that the same way as an idle download.
        final Music dbMusicBean = musicDao.getMusic(musicBean.getId());
        if (convertView == null) {
            // A reused view keeps its old visibilities and listeners, so everything below is set
            // again on every bind.
            convertView = View.inflate(parent.getContext(), R.layout.item_music_list, null);
        }
        final ImageView img_play_pause= ViewHolder.get(convertView,R.id.img_play_pause);
        final CircleProgressBar cb_music_down = ViewHolder.get(convertView,R.id.cb_music_down);
        TextView tv_music_name = ViewHolder.get(convertView,R.id.tv_music_name);
        TextView tv_music_singger =ViewHolder.get(convertView, R.id.tv_music_singger);
        TextView tv_music_user =ViewHolder.get(convertView, R.id.tv_music_user);
        final  ProgressBar pgb_sound_anim = ViewHolder.get(convertView, R.id.pgb_sound_anim);
        // Hidden first so that a reused row which showed the playing animation does not carry it
        // over.
        pgb_sound_anim.setVisibility(View.GONE);
        // Tapping the animation asks ChannelManager to play this position again.
        pgb_sound_anim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelManager.getInstance().playMusic(position);
            }
        });
        // Type 0 needs no download step: the row shows either the playing animation or the play
        // icon.
        if(musicBean.getType()==0){
            if (musicBean.equals(playMusic)){
                pgb_sound_anim .setVisibility(View.VISIBLE);
                img_play_pause.setVisibility(View.GONE);
                cb_music_down.setVisibility(View.GONE);
            }else {
                updateActionView(true, img_play_pause, cb_music_down);
                pgb_sound_anim .setVisibility(View.GONE);
                cb_music_down.setVisibility(View.GONE);
            }
        }else {
            // With no stored record or an idle one the download icon is shown, and a tap starts the
            // download.
            if (dbMusicBean == null) {
                updateActionView(false, img_play_pause, cb_music_down);
            } else if (dbMusicBean.getState() == Music.STATE_DOWNLOAD_IDLE) {
                updateActionView(false, img_play_pause, cb_music_down);
            } else if (dbMusicBean.getState() == Music.STATE_DOWNLOAD_PROGRESS) {
                // Download in progress: the circular bar takes the place of the icon.
                img_play_pause.setVisibility(View.GONE);
                cb_music_down.setVisibility(View.VISIBLE);
            } else if (dbMusicBean.getState() == Music.STATE_DOWNLOAD_COMPLETE) {
                updateActionView(true, img_play_pause, cb_music_down);
            }
        }
        // Sets the idle state on the list item only, not on the record read from MusicDao, then
        // shows the download icon again.
        cb_music_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicBean.setState(Music.STATE_DOWNLOAD_IDLE);
                updateActionView(false, img_play_pause, cb_music_down);
            }
        });
        // The listener is bound on every call so that it always captures this row's position and
        // items. Type 0 rows switch to the animation as soon as playMusic is called.
        img_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(musicBean.getType()==0){
                    pgb_sound_anim.setVisibility(View.VISIBLE);
                    ChannelManager.getInstance().playMusic(position);
                    img_play_pause.setVisibility(View.GONE);
                    cb_music_down.setVisibility(View.GONE);
                }else {
                    // A completed download plays. A missing or idle one starts downloading. In any
                    // other state a tap is ignored.
                    if (dbMusicBean == null) {
                        startDownload(musicBean, cb_music_down);
                    } else {
                        if (dbMusicBean.getState() == Music.STATE_DOWNLOAD_COMPLETE) {
                            pgb_sound_anim.setVisibility(View.VISIBLE);
                            ChannelManager.getInstance().playMusic(position);
                            img_play_pause.setVisibility(View.GONE);
                            cb_music_down.setVisibility(View.GONE);
                        } else if (dbMusicBean.getState() == Music.STATE_DOWNLOAD_IDLE) {
                            startDownload(musicBean, cb_music_down);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * True shows the play icon and false shows the download icon. In both cases the icon is made
     * visible and the progress bar hidden.
     */
    private void updateActionView(boolean isDownload, ImageView actionImg, CircleProgressBar actionPb) {
        if (isDownload) {
            actionImg.setImageResource(R.drawable.icon_music_play);
        } else {
            actionImg.setImageResource(R.drawable.icon_music_download);
        }
        actionImg.setVisibility(View.VISIBLE);
        actionPb.setVisibility(View.GONE);
    }
    /**
     * 开启下载
     *
     */
    private void startDownload( final Music musicBean,final CircleProgressBar cb_music_down) {
        // The argument is the current time in whole seconds; for example, 1700000000123 ms becomes
        // 1700000000. Two downloads started within the same second therefore pass the same value.
        String path = FileUtils.getDownloadPath(System.currentTimeMillis() / 1000);
        HTTPCaller.Instance().downloadFile(musicBean.getFile_url(),path, new io.github.lizhangqu.coreprogress.ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float v1) {
                // The percent value is multiplied by 100 and truncated to int, so 0.425 becomes
                // 42.
                cb_music_down.setProgress((int) (percent * 100));
            }
        });
    }

    class ItemHolder {}

}
