/*
 * Shows a pull-to-refresh list of hot music from MusicPresenter, drawn by HotMusicAdapter.
 * Pull-down reloads the first page and pull-up loads more. Each data update merges local music
 * state through the presenter before the list redraws. The fragment registers with EventBus2 when
 * its view is created and unregisters in onDestroy. It forwards player events to the host activity
 * through MusicHost.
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

import com.app.fragment.BaseFragment;
import com.app.listener.EventListener;
import com.app.model.protocol.bean.Music;
import com.app.presenter.BasePresenter;
import com.app.utils.EventBus2;
import com.app.yuewangame.SearchMusicActivity;
import com.app.yuewangame.adapter.HotMusicAdapter;
import com.app.yuewangame.presenter.MusicPresenter;
import com.app.yuewangame.view.MusicHost;
import com.app.yuewangame.view.MusicView2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

public class HotMusicFragment extends BaseFragment implements View.OnClickListener, EventListener, MusicView2 {

    private PullToRefreshListView listView;

    private LinearLayout searchLayout;

    private ListView innerListView;

    private HotMusicAdapter adapter;

    private MusicHost listener;

    private MusicPresenter presenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotmusic, container,
                false);

        bindRootView(view);

        // Paired with the unregister in onDestroy.
        EventBus2.register(this);

        searchLayout = (LinearLayout) view.findViewById(R.id.layout_search);
        listView = (PullToRefreshListView) view.findViewById(R.id.ptr_hot_music);

        // BOTH enables pull-down to reload and pull-up to load more; refreshListener handles both.
        listView.setMode(Mode.BOTH);//设置刷新模式
        innerListView = listView.getRefreshableView();
        // The presenter field must already be set here, since the adapter receives it and
        // loadMusics is called on it next.
        adapter = new HotMusicAdapter(presenter, this);
        innerListView.setAdapter(adapter);

        // Initial load, using the same null argument as the pull-down refresh.
        presenter.loadMusics((String) null);

        return view;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnRefreshListener(refreshListener);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_search:
                goToActivity(SearchMusicActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement MusicHost.
        // openPanel uses the reference.
        listener = (MusicHost) activity;
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        listView.onRefreshComplete();
    }

    @Override
    public void onDataUpdated(boolean clearOnUpdate) {
        if (adapter != null) {
            presenter.mergeLocalMusics();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openPanel() {
        listener.onPlayerStopped();
    }

    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new MusicPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.unregister(this);
    }

    /**
     * Both directions pass null, matching the argument of the first load.
     */
    private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 刷新
            presenter.loadMusics((String) null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 加载更多
            presenter.loadMoreMusics(null);
        }
    };

    /**
     * Finds the first merged entry equal to the given music and resets it: clears the local file
     * path, sets type 1 and the idle download state, and copies the file URL from the argument.
     * The list redraws even when no entry matched. mergeLocalMusics is called again for each
     * access inside the loop.
     */
    public void resetMusicDownload(Music music) {
        for (int i = 0; i < presenter.mergeLocalMusics().size(); i++) {
            if (((Music) presenter.mergeLocalMusics().get(i)).equals(music)) {
                ((Music) presenter.mergeLocalMusics().get(i)).setFile_local_url(null);
                ((Music) presenter.mergeLocalMusics().get(i)).setType(1);
                ((Music) presenter.mergeLocalMusics().get(i)).setState(Music.STATE_DOWNLOAD_IDLE);
                ((Music) presenter.mergeLocalMusics().get(i)).setFile_url(music.getFile_url());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // Redraws from the merged data without clearing anything.
        onDataUpdated(false);
    }

    @Override
    public void playMusic(Music music) {
        ChannelManager.getInstance().playMusic(music);
    }

}
