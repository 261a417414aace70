/*
 * Drives a followed-rooms list and follow toggling: refresh and loadMore page through rooms
 * fetched with a "follow" search, and follow and unfollow change one user's follow state, each
 * reporting back to FollowView. Paging state lives in searchInfo, which refresh clears so the next
 * response is taken as a fresh first page. Each of the three callbacks calls requestDataFinish
 * only after checkCallbackData accepts the response.
 */
package com.app.yuewangame.presenter;

import android.view.View;

import com.app.controller.ApiController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.LiveSimpleP;
import com.app.model.protocol.SearchInfoP;
import com.app.model.protocol.bean.RoomListB;
import com.app.utils.CommonUtils;
import com.app.yuewangame.iview.FollowView;

public class FollowPresenter extends BasePresenter {
    private FollowView view;
    /**
     * Last page accepted from the server, or null when none is shown yet; it is passed to
     * searchRooms with every request.
     */
    private SearchInfoP searchInfo;
    private DataCallback<LiveSimpleP> liveCallback = null;
    private ApiController controller = UserManager.getInstance();

    @Override
    public BaseView getBaseView() {
        return getView();
    }

    public FollowPresenter(FollowView view) {
        this.view = view;
    }

    public FollowView getView() {
        return view;
    }

    /**
     * Dropping the stored page makes requestFollow send null to searchRooms, and the response is
     * then shown as a first page whatever the old paging was.
     */
    public void refresh() {
        if (!CommonUtils.isNull(searchInfo)) {
            searchInfo = null;
        }
        requestFollow(true);
    }

    public void loadMore() {
        requestFollow(false);
    }

    /**
     * isRefresh only reaches showRooms; whether a response is shown depends on searchInfo, not on
     * this flag.
     */
    private void requestFollow(final boolean isRefresh) {
        controller.searchRooms("follow", true, searchInfo, new DataCallback<SearchInfoP>() {
            @Override
            public void dataCallback(SearchInfoP searchInfoP) {
                handleResult(searchInfoP);
            }

            public void handleResult(SearchInfoP searchInfoP) {
                // Responses rejected by checkCallbackData get no view call at all, not even
                // requestDataFinish.
                if (checkCallbackData(searchInfoP, false)) {
                    if (searchInfoP.isErrorNone()) {
                        // The first response after a refresh is always shown. Later ones are shown
                        // only while the page shown before is not the last one.
                        if (CommonUtils.isNull(searchInfo)) {
                            searchInfo = searchInfoP;
                            getView().showRooms(searchInfo.getRooms(), searchInfo.getRecommend_rooms(), isRefresh);
                        } else {
                            // For example, once page 3 of 3 is shown, the next response calls
                            // noMoreData and keeps page 3 as searchInfo.
                            if (searchInfo.getCurrent_page() >= searchInfo.getTotal_page()) {
                                getView().noMoreData();
                            } else {
                                searchInfo = searchInfoP;
                                getView().showRooms(searchInfo.getRooms(), searchInfo.getRecommend_rooms(), isRefresh);
                            }
                        }
                    } else {
                        getView().requestDataFail(searchInfoP.getError_reason());
                    }
                    // Placed after both branches so progress ends on success and on a server error
                    // alike.
                    getView().requestDataFinish();
                }
            }
        });
    }

    /**
     * Progress starts before the request, and roomListBean must be non-null since its user id is
     * read first. On success onFollowChanged gets back the same itemView and room with true, so
     * the view can update that row without reloading; a server error shows its reason instead.
     */
    public void follow(View itemView, RoomListB roomListBean) {
        getView().startRequestData();
        controller.followUser(roomListBean.getUser_id(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP generalResultP) {
                handleResult(generalResultP);
            }

            public void handleResult(GeneralResultP generalResultP) {
                if (checkCallbackData(generalResultP, false)) {
                    if (generalResultP.isErrorNone()) {
                        getView().onFollowChanged(itemView, roomListBean, true);
                    } else {
                        getView().requestDataFail(generalResultP.getError_reason());
                    }
                    getView().requestDataFinish();
                }
            }
        });
    }

    /**
     * Mirrors follow with the same progress and error handling, but calls unfollowUser and reports
     * false to onFollowChanged.
     */
    public void unfollow(View itemView, RoomListB roomListBean) {
        getView().startRequestData();
        controller.unfollowUser(roomListBean.getUser_id(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP generalResultP) {
                handleResult(generalResultP);
            }

            public void handleResult(GeneralResultP generalResultP) {
                if (checkCallbackData(generalResultP, false)) {
                    if (generalResultP.isErrorNone()) {
                        getView().onFollowChanged(itemView, roomListBean, false);
                    } else {
                        getView().requestDataFail(generalResultP.getError_reason());
                    }
                    getView().requestDataFinish();
                }
            }
        });
    }

}
