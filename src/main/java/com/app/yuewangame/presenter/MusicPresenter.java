/*
 * Loads a paged music list into the musics field and lets the view show it, select an entry and
 * merge it with locally stored music. loadMusics starts over with a new MusicP, while
 * loadMoreMusics hands musicPage, carrying the accumulated list, to getMusics. The shared
 * musicCallback then clears or appends and replaces musicPage with the response. mergeLocalMusics
 * overlays the current user's saved state from MusicDao onto the loaded list and removes
 * duplicates.
 */
package com.app.yuewangame.presenter;

import android.os.Handler;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.dao.MusicDao;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MusicP;
import com.app.model.protocol.bean.Music;
import com.app.yuewangame.MusicLibraryActivity;
import com.app.yuewangame.iview.MusicView2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MusicPresenter extends BasePresenter {
    private ApiController controller;
    private MusicView2 view;
    private List<Music> musics;
    private List<Music> localMusics;
    /**
     * Last page response; its isLastPaged decides whether loadMoreMusics sends another request.
     */
    private MusicP musicPage;
    public DataCallback<MusicP> musicCallback = new DataCallback<MusicP>() {
        @Override
        public void dataCallback(MusicP liveHistoryP) {
            handleResult(liveHistoryP);
        }

        public void handleResult(MusicP response) {
            super.dataCallback(response);
            // Called before any check, so progress ends even for failed or rejected responses.
            view.requestDataFinish();
            if (checkCallbackData(response, true)) {
                if (response.getError_code() == 0) {
                    // loadMoreMusics sets the accumulated list on musicPage before requesting, so
                    // a null list here marks a first load and clears the old items; otherwise the
                    // new page is appended.
                    if (musicPage.getMusics() == null) {
                        musics.clear();
                    }
                    musicPage = response;
                    if (response.getMusics() != null) {
                        musics.addAll(response.getMusics());
                    }
                    view.onDataUpdated(musics.isEmpty());
                } else {
                    view.requestDataFail(response.getError_reason());
                }
            } else {
                view.requestDataFail(NETWORK_FAIL);
            }
        }
    };

    public MusicPresenter(MusicView2 view) {
        this.view = view;
        musicPage = new MusicP();
        musics = new ArrayList<>();
        controller = AppController.getInstance();
    }


    public void loadMusics(String musicId) {
        musicPage = new MusicP();
        controller.getMusics(musicId, null, musicCallback);
    }

    public void loadMoreMusics(String musicId) {
        if (musicPage != null) {
            // On the last page a toast is shown and delayFinish ends progress 200 ms later instead
            // of sending a request.
            if (musicPage.isLastPaged()) {
                view.showToast("亲，没有更多的数据了");
                delayFinish();
            } else {
                musicPage.setMusics(musics);
                controller.getMusics(musicId, musicPage, musicCallback);
            }
        }
    }

    public void selectMusic(int musicId, final MusicLibraryActivity activity) {
        controller.selectMusic(musicId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP generalResultP) {
                handleResult(generalResultP);
            }

            public void handleResult(GeneralResultP response) {
                super.dataCallback(response);
                if (checkCallbackData(response, true)) {
                    if (response.getError_code() == 0) {
                        activity.refreshMyMusic();
                    }
                }
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's Looper, so requestDataFinish runs on that thread
     * after 200 ms; calling it from a thread without a Looper throws.
     */
    public void delayFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    // Copies the locally stored state onto matching musics; the others get type 1
    public List<Music> mergeLocalMusics() {

        localMusics = MusicDao.getInstance().findALlMusicsByUserId(controller.getCurrentUser().getId());

        if (localMusics.size() == 0) {
            for (int i = 0; i < musics.size(); i++) {
                musics.get(i).setType(1);
            }
        } else {
            // Each loaded music is compared with the local entries in order: every non-matching
            // local entry sets type 1, and the first equal one overwrites the URLs, state and type
            // and stops the scan. For example, musics [A, B] with local [B] leave A at type 1 and
            // give B the stored values of B.
            for (int i = 0; i < musics.size(); i++) {
                for (int j = 0; j < localMusics.size(); j++) {
                    if (musics.get(i).equals(localMusics.get(j))) {
                        musics.get(i).setFile_local_url(localMusics.get(j).getFile_local_url());
                        musics.get(i).setFile_url(localMusics.get(j).getFile_url());
                        musics.get(i).setState(localMusics.get(j).getState());
                        musics.get(i).setType(localMusics.get(j).getType ());
                        break;
                    } else {
                        musics.get(i).setType(1);
                    }
                }
            }
        }
        if (musics == null) {
            musics = new ArrayList<>();
        }
        // LinkedHashSet drops later duplicates according to Music equals and hashCode while
        // keeping first-seen order, and the same list object is refilled, so getMusic positions
        // match the returned list.
        Set<Music> set = new LinkedHashSet<>();
        set.addAll(musics);
        musics.clear();
        musics.addAll(set);
        return musics;
    }

    public void hideLoading() {
        // This reports a non-empty list, the same flag onDataUpdated gets after a non-empty load.
        view.onDataUpdated(false);
    }

    @Override
    public BaseView getBaseView() {
        return view;
    }

    /**
     * Reports an empty list, the same flag onDataUpdated gets after a load that returned no items.
     */
    public void showEmptyView() {
        view.onDataUpdated(true);
    }

    /**
     * position must lie within the current musics list, which deduplication in mergeLocalMusics
     * may have shortened.
     */
    public Music getMusic(int position) {
        return musics.get(position);
    }
}
