/*
 * Music search screen that switches among three panels (search history, the result list and a
 * no-result view) from the edit text and the presenter's callbacks. The search button or a tapped
 * history entry sets the keyword on SearchMusicPresenter and calls search(). Results come back in
 * onSearchResult, which fills MusicSearchAdapter and adds the keyword to FRuntimeData's shared
 * history list. The activity edits that list directly when deleting or clearing entries, and then
 * has to notify historyAdapter or hide its panel. It registers with EventBus2 when the views are
 * built and unregisters in onDestroy.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.listener.EventListener;
import com.app.model.FRuntimeData;
import com.app.model.protocol.bean.Music;
import com.app.presenter.BasePresenter;
import com.app.utils.EventBus2;
import com.app.utils.StringFilterUtil;
import com.app.yuewangame.adapter.MusicSearchAdapter;
import com.app.yuewangame.adapter.SearchHistoryAdapter;
import com.app.yuewangame.iview.MusicSearchView;
import com.app.yuewangame.presenter.SearchMusicPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.io.agoralib.ChannelManager;
import com.io.agoralib.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索音乐
 */
public class SearchMusicActivity extends YWBaseActivity implements View.OnClickListener, EventListener, MusicSearchView, PlayerCallback {

    private View container;
    private View noMusicView;
    private ImageView searchCancelImage;
    private EditText searchEdit;
    private View historyView;
    private TextView searchButton;
    private TextView clearHistoryButton;
    private PullToRefreshListView musicList;
    private RecyclerView historyList;
    private MusicSearchAdapter searchAdapter;
    /**
     * The backing list is handed to MusicSearchAdapter when it is built; later results reach the
     * adapter through updateData, not through this field.
     */
    private List<Music> searchResults = new ArrayList<>();
    private SearchHistoryAdapter historyAdapter;
    private SearchMusicPresenter presenter;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(com.yougeng.main.R.layout.fragment_usermusic);
        // The presenter must exist before initViews, because both adapters are constructed with
        // it.
        getPresenter();
        initViews();
        super.onCreateContent(savedInstanceState);

    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Registered here and unregistered in onDestroy, so each create is paired with one
        // destroy.
        EventBus2.register(this);
        container = findViewById(com.app.hx.R.id.container);
        noMusicView = findViewById(com.yougeng.main.R.id.view_no_music);
        searchCancelImage = (ImageView) findViewById(com.yougeng.main.R.id.img_search_cancle);
        searchEdit = (EditText) findViewById(com.yougeng.main.R.id.edt_music_search);
        searchButton = (TextView) findViewById(com.yougeng.main.R.id.tv_search);
        historyView = findViewById(com.yougeng.main.R.id.view_search_history);
        clearHistoryButton = (TextView) findViewById(com.yougeng.main.R.id.tv_clear_history);
        historyList = (RecyclerView) findViewById(com.yougeng.main.R.id.recycle_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(false);
        historyList.setItemAnimator(new DefaultItemAnimator());
        musicList = (PullToRefreshListView) findViewById(com.yougeng.main.R.id.prl_search_music);
        searchAdapter = new MusicSearchAdapter(searchResults, presenter, this);
        // Only pulling up from the end of the list starts a refresh, and that lands in
        // onPullUpToRefresh, which loads more.
        musicList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        musicList.setAdapter(searchAdapter);
        historyAdapter = new SearchHistoryAdapter(presenter);
        historyList.setAdapter(historyAdapter);
        initListeners();
    }

    private void initListeners() {
        searchButton.setOnClickListener(this);
        searchCancelImage.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        musicList.setOnRefreshListener(refreshListener);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.yougeng.main.R.id.tv_search) {
            // The emptiness check uses the filtered text, but the keyword sent below is the raw
            // text. Clearing the field here fires textWatcher, which puts back the history panel
            // or hides everything.
            if (TextUtils.isEmpty(StringFilterUtil.filter(searchEdit.getText().toString()))) {
                showToast(com.yougeng.main.R.string.string_music_hint);
                searchEdit.setText("");
            } else {
                presenter.setKeyword(searchEdit.getText().toString());
                presenter.search();
            }

        } else if (id == com.yougeng.main.R.id.img_search_cancle) {//搜索框清空
            // Setting empty text goes through textWatcher, which hides this cancel icon and
            // restores the panels.
            searchEdit.setText("");

        } else if (id == com.yougeng.main.R.id.tv_clear_history) {//清空历史记录
            // Clears the shared history in place and hides all three panels. historyAdapter is not
            // notified here, because its panel is gone until the next showPanel(historyView),
            // which notifies it.
            FRuntimeData.getInstance().getList_history().clear();
            noMusicView.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            musicList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {

        super.onAfterCreate(savedInstanceState);
        // Chooses the first panel with the same rule as the empty-text branch of textWatcher: show
        // history if there is any, otherwise hide all panels.
        if (FRuntimeData.getInstance().getList_history().size() > 0) {
            showPanel(historyView);
        } else {
            historyView.setVisibility(View.GONE);
            noMusicView.setVisibility(View.GONE);
            musicList.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the other two panels and then makes the requested one visible. For the history case it
     * also refreshes the adapter, since addSearchRecord may have grown the list since the last
     * time it was shown.
     */
    private void showPanel(View panelShow) {
        if (panelShow == historyView) {
            noMusicView.setVisibility(View.GONE);
            musicList.setVisibility(View.GONE);
            historyAdapter.notifyDataSetChanged();
        } else if (panelShow == musicList) {
            historyView.setVisibility(View.GONE);
            noMusicView.setVisibility(View.GONE);
        } else if (panelShow == noMusicView) {
            historyView.setVisibility(View.GONE);
            musicList.setVisibility(View.GONE);
        }
        panelShow.setVisibility(View.VISIBLE);
    }

    @Override
    protected BasePresenter getPresenter() {
        // Lazy creation means the call in onCreateContent and any later call return the same
        // instance.
        if (presenter == null) {
            presenter = new SearchMusicPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onPlayerReleased() {

    }

    /**
     * 搜索音乐结果
     */
    @Override
    public void onSearchResult(List<Music> musicList) {
        // Stops the pull indicator first, whatever the outcome.
        this.musicList.onRefreshComplete();
        if (musicList == null || musicList.size() == 0) {
            showPanel(noMusicView);
        } else {
            showPanel(this.musicList);
            for (Music music1 : musicList) {
                // Each returned Music is changed in place to type 1 before it reaches the adapter.
                music1.setType(1);
            }
            searchAdapter.updateData(musicList);
            // The keyword is saved to history only when the search found something; an empty or
            // null result leaves the history unchanged.
            FRuntimeData.getInstance().addSearchRecord(presenter.getKeyword());
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Also stops the indicator, so it is cleared whichever of this callback or onSearchResult
        // runs.
        musicList.onRefreshComplete();
    }

    @Override
    public void onDeleteHistory(int position) {
        // position is an index into the shared history list; removing the last entry hides all
        // panels instead of redrawing the list.
        FRuntimeData.getInstance().getList_history().remove(position);
        if (FRuntimeData.getInstance().getList_history().size() == 0) {
            historyView.setVisibility(View.GONE);
            noMusicView.setVisibility(View.GONE);
            musicList.setVisibility(View.GONE);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void searchHistory(String keyWord) {
        // Non-empty text makes textWatcher show the cancel icon; the search then runs with this
        // exact keyword.
        searchEdit.setText(keyWord);
        presenter.setKeyword(keyWord);
        presenter.search();

    }

    @Override
    public void refreshMusicList() {
        // Redraws every result row from the adapter's current data.
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMusicChanged(Music music) {

        searchAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayResume() {

    }

    @Override
    public void onLocalMusicCount(int localMusicCount) {

    }

    @Override
    public void onPlayStateChanged() {
        // A player state change redraws the result rows through refreshMusicList.
        refreshMusicList();
    }

    @Override
    public void playMusic(Music result) {
        // Playback is delegated to the ChannelManager singleton.
        ChannelManager.getInstance().playMusic(result);
    }

    /**
     * 搜索内容
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.search();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.loadMore();
        }

    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s. Only an empty field changes the panels; non-empty
            // text just shows the cancel icon.
            if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                searchCancelImage.setVisibility(View.GONE);
                if (FRuntimeData.getInstance().getList_history().size() > 0) {
                    showPanel(historyView);
                } else {
                    historyView.setVisibility(View.GONE);
                    noMusicView.setVisibility(View.GONE);
                    musicList.setVisibility(View.GONE);
                }
            } else {
                searchCancelImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the EventBus2.register call in initViews.
        EventBus2.unregister(this);
    }

    /**
     * 关闭輸入法
     */
    private void hideKeyboard() {
        // Uses the search field's window token, with flags 0.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

}
