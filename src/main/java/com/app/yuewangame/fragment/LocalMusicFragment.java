/*
 * Lists music found on the device and filters it through a search box. After storage permissions
 * are granted, an AsyncTask loads the music in the background. Its result becomes allMusic, the
 * search source, is appended to localMusic and is handed to the adapter. Typing shows the
 * MusicSearcher matches from allMusic, or a toast when nothing matches. Clearing the text or
 * pressing cancel loads from the device again. The back, search and cancel buttons switch between
 * the title bar and the search field, and a MusicPlayBar bound to its own view starts once the
 * activity is created.
 */
package com.app.yuewangame.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Music;
import com.app.utils.LocalMusicLoader;
import com.app.utils.MusicSearcher;
import com.app.utils.PermissionHelper;
import com.app.yuewangame.adapter.LocalMusicAdapter;
import com.player.MusicPlayBar;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐
 */
public class LocalMusicFragment extends BaseFragment implements View.OnClickListener{

    private RecyclerView   musicList;
    private View           emptyView;
    private LocalMusicAdapter adapter;
    private MusicPlayBar   playBar;

    /**
     * The list passed to the adapter's constructor; every completed load appends to it.
     */
    private List<Music> localMusic = new ArrayList<>();
    private View playBarView;
    /**
     * The full result of the last load. Searches always run over this list, not over what the
     * adapter currently shows.
     */
    private List<Music> allMusic = new ArrayList<>();

    private ImageView backButton, searchButton;
    private TextView titleView, cancelButton;
    private EditText searchInput;
    private InputMethodManager manager;

    /**
     * This screen uses loaders and helpers directly and has no presenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        musicList = (RecyclerView) view.findViewById(R.id.recyclerview_local_music);
        backButton = (ImageView) view.findViewById(R.id.img_title_back);
        searchButton = (ImageView) view.findViewById(R.id.img_search);
        titleView = (TextView) view.findViewById(R.id.tv_local_title);
        cancelButton = (TextView) view.findViewById(R.id.tv_search_cancle);
        searchInput = (EditText) view.findViewById(R.id.edt_search);

        playBarView = view.findViewById(R.id.view_music_play);
        playBar = new MusicPlayBar(getContext(), playBarView);
        adapter = new LocalMusicAdapter(localMusic, getContext());
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        musicList.setItemAnimator(new DefaultItemAnimator());
        musicList.setHasFixedSize(true);
        musicList.setAdapter(adapter);
        manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews(view);
        return view;
    }

    /**
     * Runs after onCreateView, so the views it starts loading into and attaches listeners to
     * already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLocalMusic();
        playBar.start();
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(searchWatcher);
    }

    /**
     * Every call asks for the storage permissions again and, when granted, starts a new background
     * load. A denial does nothing and leaves the current list as it is.
     */
    public void loadLocalMusic() {
        PermissionHelper.with(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionHelper.PermissionCallback() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onGranted() {
                        new AsyncTask<Void, Void, List<Music>>() {
                            @Override
                            protected List<Music> doInBackground(Void... params) {
                                return loadMusic(params);
                            }

                            @Override
                            protected void onPostExecute(List<Music> musics) {
                                onMusicLoaded(musics);
                            }

                            protected List<Music> loadMusic(Void... params) {
                                return LocalMusicLoader.load(getContext());
                            }

                            // Called from onPostExecute, so it runs on the main thread, where
                            // updating the adapter is allowed.
                            protected void onMusicLoaded(List<Music> musics) {

                                allMusic = musics;
                                localMusic.addAll(musics);
                                adapter.setData(musics);
                            }
                        }.execute();
                    }

                    @Override
                    public void onDenied() {

                    }
                }).request();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on every edit. Non-empty text filters allMusic; if there is no match, the adapter
        // keeps its current data and a toast is shown. Empty text, for example after deleting the
        // last character, starts a full reload, including a new permission request.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                List<Music> searchedMusic = MusicSearcher.search(s, allMusic);
                if (searchedMusic != null && searchedMusic.size() > 0) {
                    adapter.setData(searchedMusic);
                } else {
                    showToast("未找到匹配歌曲");
                }
            } else {
                loadLocalMusic();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Search hides the title and search icon and shows the input and cancel button. Cancel
     * reverses this, reloads the full list and closes the keyboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.img_title_back:
                getActivity().finish();
                break;
            case R.id.img_search:
                titleView.setVisibility(View.GONE);
                searchInput.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search_cancle:
                titleView.setVisibility(View.VISIBLE);
                searchInput.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                loadLocalMusic();
                hideKeyboard();
                break ;
            default:
                break ;
        }
    }

    /**
     * Uses the search field's window token, so the keyboard opened for that field is the one
     * closed.
     */
    private void hideKeyboard() {
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

}
