/*
 * Fetches rooms for a search screen: loadRooms chooses a hot-rooms request or a "new" room search
 * by keyword, and loadMore pages that search from the last accepted page. setKeyword must be
 * called before loadRooms or loadMore, and loadRooms must run before loadMore because it creates
 * searchCallback. Both callbacks report to SearchView and end with requestDataFinish whether or
 * not the response is accepted.
 */
package com.app.yuewangame.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.SearchInfoP;
import com.app.model.protocol.bean.HotRoomListP;
import com.app.yuewangame.iview.SearchView;

public class SearchRoomPresenter extends BasePresenter {
    private UserManager controller;
    private DataCallback<SearchInfoP> searchCallback;
    private DataCallback<HotRoomListP> hotRoomCallback;
    SearchView view;
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Last successful search page, passed to searchRooms by loadMore; null until a search
     * succeeds.
     */
    private SearchInfoP searchInfo;

    @Override
    public BaseView getBaseView() {
        return view;
    }

    public SearchRoomPresenter(SearchView view) {
        this.view = view;
        controller = UserManager.getInstance();
    }

    /**
     * The hot keyword literal selects getHotRooms; any other keyword starts a fresh search with a
     * null page, while searchInfo keeps its old value until a response succeeds.
     */
    public void loadRooms() {
        if (keyword.equals("热门")) {
            initHotRoomCallback();
            controller.getHotRooms(0, 20, null, hotRoomCallback);
        } else {
            initSearchCallback();
            controller.searchRooms("new", true, null, searchCallback);
        }
    }

    private void initSearchCallback() {
        searchCallback = new DataCallback<SearchInfoP>() {
            @Override
            public void dataCallback(SearchInfoP searchInfoP) {
                handleResult(searchInfoP);
            }

            public void handleResult(SearchInfoP response) {
                if (checkCallbackData(response, false)) {
                    if (response.isErrorNone()) {
                        searchInfo = response;
                        view.showSearchRooms(response);
                    }
                    // A non-empty error reason is shown even when isErrorNone is true, and
                    // requestDataFinish below runs even for rejected responses.
                    if (!TextUtils.isEmpty(response.getError_reason())) {
                        view.requestDataFail(response.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    private void initHotRoomCallback() {
        hotRoomCallback = new DataCallback<HotRoomListP>() {
            @Override
            public void dataCallback(HotRoomListP hotRoomListP) {
                handleResult(hotRoomListP);

            }

            public void handleResult(HotRoomListP response) {
                if (checkCallbackData(response, false)) {
                    if (response.isErrorNone()) {
                        view.showHotRooms(response);
                    }
                    if (!TextUtils.isEmpty(response.getError_reason())) {
                        view.requestDataFail(response.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    /**
     * Sending through this Handler delivers requestDataFail with empty text on a later pass of the
     * looper rather than inside loadMore.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.requestDataFail("");
        }
    };

    /**
     * Does nothing for the hot keyword. Once the stored page is at or past the total, for example
     * page 5 of 5, no request is sent and the handler reports an empty failure instead.
     */
    public void loadMore() {
        if (!keyword.equals("热门")) {
            if (searchInfo != null && searchInfo.getCurrent_page() >= searchInfo.getTotal_page()) {
                handler.sendEmptyMessage(0);
            } else {
                controller.searchRooms("new", true, searchInfo, searchCallback);
            }
        }
    }


}
