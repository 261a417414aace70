/*
 * Shows a music list that can be pulled from either end, and is backed by a MusicPresenter that
 * receives this fragment as its MusicView.
 */
package com.app.yuewangame.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fragment.BaseFragment;
import com.app.model.protocol.bean.Music;
import com.app.presenter.BasePresenter;
import com.app.yuewangame.presenter.MusicPresenter;
import com.app.yuewangame.view.MusicView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yougeng.main.R;

import java.util.List;

public class UserMusicFragment extends BaseFragment implements MusicView {
    private PullToRefreshListView musicList;


    @Override
    protected BasePresenter createPresenter() {
        return new MusicPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_usermusic, container,false);
        musicList = (PullToRefreshListView) contentView.findViewById(R.id.prl_search_music);
        // Mode.BOTH enables both pull-down and pull-up gestures on the list.
        musicList.setMode(PullToRefreshBase.Mode.BOTH);

        setRootView(contentView);
        // The layout is registered with setRootView, and the view returned is whatever
        // BaseFragment.onCreateView gives back.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void showMusicList(List<Music> musicList) {

    }
}
