package com.app.yuewangame.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.Music;
import com.app.yuewangame.iview.HotMusicView;
import com.app.yuewangame.presenter.HotMusicPresenter;
import com.app.yuewangame.presenter.MusicPresenter;
import com.app.yuewangame.view.MusicView2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

import java.util.Collections;
import java.util.List;

/**
 * Music rows read straight from the presenter's list, so the screen only calls
 * notifyDataSetChanged after a load. Built with MusicPresenter (the hot list), a tap plays the song
 * through the screen. Built with HotMusicPresenter (the user's songs), a tap plays it and tells the
 * screen, and the delete icon asks the screen to remove that row. The playing song is marked.
 */
public class HotMusicAdapter extends BaseAdapter {

    private static final Gson gson = new Gson();

    private MusicPresenter musicPresenter;
    private MusicView2 musicView;
    private HotMusicPresenter hotMusicPresenter;
    private HotMusicView hotMusicView;
    /**
     * MusicPresenter's own list: mergeLocalMusics rewrites it in place and returns it, so it is
     * read once and then follows every load; the screen merges again before each redraw.
     */
    private List<Music> hotMusics;

    public HotMusicAdapter(MusicPresenter presenter, MusicView2 view) {
        this.musicPresenter = presenter;
        this.musicView = view;
    }

    public HotMusicAdapter(HotMusicPresenter presenter, HotMusicView view) {
        this.hotMusicPresenter = presenter;
        this.hotMusicView = view;
    }

    private List<Music> musics() {
        List<Music> list = null;
        if (musicPresenter != null) {
            if (hotMusics == null) {
                hotMusics = musicPresenter.mergeLocalMusics();
            }
            list = hotMusics;
        } else if (hotMusicPresenter != null) {
            list = hotMusicPresenter.getMusicList();
        }
        return list == null ? Collections.<Music>emptyList() : list;
    }

    @Override
    public int getCount() {
        return musics().size();
    }

    @Override
    public Object getItem(int position) {
        return musics().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_music, parent, false);
        }
        TextView nameText = ViewHolder.get(convertView, R.id.txt_music_name);
        ImageView playIcon = ViewHolder.get(convertView, R.id.img_music_play);
        ImageView deleteIcon = ViewHolder.get(convertView, R.id.img_music_delete);

        final Music music = musics().get(position);
        nameText.setText(musicName(music));
        boolean playing = music.equals(ChannelManager.getInstance().getPlayingMusic());
        playIcon.setImageResource(playing ? R.drawable.icon_music_pause : R.drawable.icon_music_play);

        if (hotMusicView != null) {
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hotMusicView.removeMusic(position);
                }
            });
        } else {
            deleteIcon.setVisibility(View.GONE);
            deleteIcon.setOnClickListener(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(music);
            }
        });
        return convertView;
    }

    private void play(Music music) {
        if (musicView != null) {
            musicView.playMusic(music);
        } else {
            ChannelManager.getInstance().playMusic(music);
            if (hotMusicView != null) {
                hotMusicView.onMusicSelected(music);
                hotMusicView.notifyHost();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The song's title. Music keeps music_name without a getter, so it is read from the bean's
     * JSON form; without a title the file name (no folder, no extension) is shown.
     */
    static String musicName(Music music) {
        if (music == null) {
            return "";
        }
        JsonElement tree = gson.toJsonTree(music);
        if (tree.isJsonObject()) {
            JsonElement name = ((JsonObject) tree).get("music_name");
            if (name != null && name.isJsonPrimitive() && !TextUtils.isEmpty(name.getAsString())) {
                return name.getAsString();
            }
        }
        String path = TextUtils.isEmpty(music.getFile_local_url()) ? music.getFile_url() : music.getFile_local_url();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return dot > 0 ? file.substring(0, dot) : file;
    }
}
