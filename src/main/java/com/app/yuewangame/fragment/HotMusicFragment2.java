/*
 * Lists music from the presenter in a pull-to-refresh view, where pulling down refreshes and
 * pulling up loads more. Each onResume shows progress, refreshes the list and registers with
 * EventBus2, and onPause unregisters, so the registration lasts from resume to pause. The host
 * activity must implement MusicHost. It is cast in onAttach and told when playback stops and when
 * an item is removed. The presenter reports back through the view methods, which refresh the
 * adapter, toggle the empty indicator and end the refresh animation.
 */
package com.app.yuewangame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.listener.EventListener;
import com.app.model.protocol.bean.Music;
import com.app.utils.EventBus2;
import com.app.yuewangame.SearchMusicActivity;
import com.app.yuewangame.adapter.HotMusicAdapter;
import com.app.yuewangame.iview.HotMusicView;
import com.app.yuewangame.iview.MusicHost;
import com.app.yuewangame.presenter.HotMusicPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

/**
 * 描述：热门音乐
 */
public class HotMusicFragment2 extends BaseFragment implements View.OnClickListener, EventListener, HotMusicView {
    private HotMusicPresenter presenter;
    private HotMusicAdapter   hotMusicAdapter;

    private View                   emptyImage;
    private View                   emptyText;
    private PullToRefreshListView listView;
    private LinearLayout           searchLayout;
    private ListView               musicListView;
    private MusicHost callback;

    /**
     * Pull-down maps to presenter.refresh and pull-up to presenter.loadMore; the list mode is set
     * to BOTH so both gestures are possible.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.loadMore();
        }
    };

    public void reloadList() {
        presenter.refresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotmusic, container, false);
        searchLayout = (LinearLayout) view.findViewById(R.id.layout_search);
        listView = (PullToRefreshListView) view.findViewById(R.id.ptr_hot_music);
        emptyImage = view.findViewById(R.id.imgView_empty);
        emptyText = view.findViewById(R.id.txt_empty);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        musicListView = listView.getRefreshableView();
        // The adapter gets the same presenter whose music list the empty check and removeMusic
        // read.
        hotMusicAdapter = new HotMusicAdapter(presenter, this);
        musicListView.setAdapter(hotMusicAdapter);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement MusicHost.
        callback = (MusicHost) activity;
    }

    @Override
    public void notifyHost() {
        callback.onPlaybackStopped();
    }

    /**
     * Refreshes every time the fragment comes back to the front, not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress("");
        reloadList();
        EventBus2.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus2.unregister(this);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        searchLayout.setOnClickListener(this);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.layout_search:
                openActivity(SearchMusicActivity.class);
                break ;
            default:
                break ;
        }
    }

    @Override public void onMusicSelected(Music music) {

    }

    /**
     * Stops the pull-to-refresh animation once the presenter's request has finished.
     */
    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        listView.onRefreshComplete();
    }

    /**
     * Refreshes the adapter, then shows the empty image and text when the presenter's list has no
     * items and hides them otherwise. Nothing is toggled while either view is still null.
     */
    @Override
    public void updateEmptyState(boolean empty) {
        refreshList();
        if (emptyText != null && emptyImage != null) {
            if (presenter != null && presenter.getMusicList().size() <= 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new HotMusicPresenter(this);
        }
        return presenter;
    }

    /**
     * Positions at or beyond the list size are ignored. Otherwise the item is taken out of the
     * presenter's list and out of ChannelManager, the adapter is refreshed, and the removed music
     * is passed to the host.
     */
    @Override
    public void removeMusic(int position) {
        if (position < presenter.getMusicList().size()) {
            Music music = presenter.getMusicList().remove(position);
            ChannelManager.getInstance().removeMusic(music);
            hotMusicAdapter.notifyDataSetChanged();
            callback.onMusicSelected(music);
        }
    }

    @Override
    public void refreshList() {
        if (hotMusicAdapter != null) {
            hotMusicAdapter.notifyDataSetChanged();
        }
    }

}
