/*
 * Lists the songs found by a music search, kept in the caller's list, which is edited in place.
 * Tapping a row hands its song to the MusicSearchView to play and then redraws every row. Each
 * row's icon shows pause only when its song equals the one ChannelManager reports as playing, so
 * the redraw moves the pause icon to the new song.
 */
package com.app.yuewangame.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.Music;
import com.app.yuewangame.iview.MusicSearchView;
import com.app.yuewangame.presenter.SearchMusicPresenter;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs found by a music search. A tapped song is handed to the screen to play; the playing song is
 * marked.
 */
public class MusicSearchAdapter extends BaseAdapter {

    private List<Music> musics;
    private SearchMusicPresenter presenter;
    private MusicSearchView view;

    public MusicSearchAdapter(List<Music> musics, SearchMusicPresenter presenter, MusicSearchView view) {
        // A null list is swapped for an empty one, so getCount and updateData never need a null
        // check.
        this.musics = musics == null ? new ArrayList<Music>() : musics;
        this.presenter = presenter;
        this.view = view;
    }

    /**
     * Shows these results in place of the current ones.
     */
    public void updateData(List<Music> data) {
        // If the caller passes back this same list, clearing it first would leave addAll nothing
        // to copy and the results would vanish, so only the redraw runs.
        if (data != musics) {
            musics.clear();
            if (data != null) {
                musics.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_music, parent, false);
        }
        TextView nameText = ViewHolder.get(convertView, R.id.txt_music_name);
        ImageView playIcon = ViewHolder.get(convertView, R.id.img_music_play);

        final Music music = musics.get(position);
        nameText.setText(HotMusicAdapter.musicName(music));
        // Uses Music.equals against ChannelManager's current song, so a row is marked even when
        // its Music object is a different instance of the playing song.
        boolean playing = music.equals(ChannelManager.getInstance().getPlayingMusic());
        playIcon.setImageResource(playing ? R.drawable.icon_music_pause : R.drawable.icon_music_play);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.playMusic(music);
                // Redraws every row after the tap, so the song played before goes back to the play
                // icon.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
