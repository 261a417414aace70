/*
 * Lists songs from a list it keeps and rewrites in place, and marks the song that equals the one
 * ChannelManager reports playing. A tap passes the song to ChannelManager.playMusic and redraws
 * every row, so both the old mark and the new one update.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.Music;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs found on the phone. A tapped song is played (or paused when it is the one playing), and
 * the playing song is marked.
 */
public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.MusicHolder> {

    private List<Music> musics;
    private Context context;

    public LocalMusicAdapter(List<Music> musics, Context context) {
        // A null list becomes an empty one, so setData and getItemCount never meet null. Otherwise
        // the caller's list is kept and later rewritten by setData.
        this.musics = musics == null ? new ArrayList<Music>() : musics;
        this.context = context;
    }

    /**
     * Shows these songs in place of the current ones.
     */
    public void setData(List<Music> data) {
        // When the kept list itself is passed, clearing it would empty the source before addAll,
        // so it is only redrawn; this is the case where the caller has edited the kept list.
        if (data != musics) {
            musics.clear();
            if (data != null) {
                musics.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.item_local_music, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        final Music music = musics.get(position);
        holder.nameText.setText(HotMusicAdapter.musicName(music));
        // The pause icon marks the row equal to the playing song, and every other row shows play.
        boolean playing = music.equals(ChannelManager.getInstance().getPlayingMusic());
        holder.playIcon.setImageResource(playing ? R.drawable.icon_music_pause : R.drawable.icon_music_play);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelManager.getInstance().playMusic(music);
                // A full redraw is needed because the previously playing row changes its icon too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView playIcon;

        MusicHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_music_name);
            playIcon = (ImageView) itemView.findViewById(R.id.img_music_play);
        }
    }
}
