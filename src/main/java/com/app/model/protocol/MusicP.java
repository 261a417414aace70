/*
 * One page of Music items, the same entity class that DaoManager stores locally; the list can be
 * replaced through setMusics.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.Music;

import java.util.List;

/**
 * 音乐列表的一页
 */
public class MusicP extends BaseListProtocol {
    private List<Music> musics;

    public List<Music> getMusics() {
        return this.musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }
}
