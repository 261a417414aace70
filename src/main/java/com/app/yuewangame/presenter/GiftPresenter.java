/*
 * Loads gift catalog pages and the user's backpack through UserManager, and sends gifts. Each list
 * keeps the last page that loaded (giftPage, backpackPage), and its load-more passes that page
 * back. Once the current page reaches the total, finishHandler ends the loading state without a
 * request. keyword and giftType are sent with every catalog request, so they must be set before
 * loading. sendGift checks the count and the receiver locally before any request, and a backpack
 * send first stores its type in AppController2's shared data.
 */
package com.app.yuewangame.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.AppController2;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.yuewangame.iview.GiftView;

public class GiftPresenter extends BasePresenter {

    private UserManager dataManager;
    private GiftView view;

    private GiftInfoP giftPage;
    private GiftInfoP backpackPage;
    private DataCallback<GiftInfoP> giftPageCallback = null;
    private DataCallback<GiftBackP> giftBackCallback = null;
    private DataCallback<GiftInfoP> backpackCallback = null;

    /**
     * Sent as an empty string when setKeyword is never called.
     */
    private String keyword = "";
    private int giftType;

    public GiftPresenter(GiftView view) {
        this.view = view;
        this.dataManager = UserManager.getInstance();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int type) {
        this.giftType = type;
    }

    @Override
    public BaseView getView() {
        return this.view;
    }

    /**
     * 加载礼物列表
     */
    public void loadGifts() {
        initGiftCallback();
        // The first argument and the empty string are fixed. Unlike loadMoreGifts, no stored page
        // is passed.
        dataManager.loadGiftList(1, giftType, keyword, "", null, giftPageCallback);
    }

    private void initGiftCallback() {
        // Built once here, and loadMoreGifts reuses it, so loadGifts must run before the first
        // load-more.
        if (giftPageCallback == null) {
            giftPageCallback = new DataCallback<GiftInfoP>() {
                @Override
                public void dataCallback(GiftInfoP object) {
                    handleGifts(object);
                }

                void handleGifts(GiftInfoP giftInfoP) {
                    if (checkCallbackData(giftInfoP, false)) {
                        if (giftInfoP.isErrorNone()) {
                            // A successful response with no gifts is ignored. giftPage keeps the
                            // previous page and no gifts are passed to the view.
                            if (giftInfoP.getGifts().size() > 0) {
                                giftPage = giftInfoP;
                                view.onGiftInfoLoaded(giftInfoP);
                            }
                        } else {
                            // An error without a reason shows no message and only ends the loading
                            // state.
                            if (!TextUtils.isEmpty(giftInfoP.getError_reason())) {
                                view.requestDataFail(giftInfoP.getError_reason());
                            }
                        }
                        // This sits inside the checkCallbackData branch, so a rejected response
                        // does not end the loading state.
                        view.requestDataFinish();
                    }
                }
            };
        }
    }

    public void loadMoreGifts() {
        // For example, page 3 of 3 only posts to finishHandler, while page 2 of 3, or no page yet,
        // sends a request with giftPage.
        if (giftPage != null && giftPage.getCurrent_page() >= giftPage.getTotal_page()) {
            finishHandler.sendEmptyMessage(0);
        } else {
            dataManager.loadGiftList(1, giftType, keyword, "", giftPage, giftPageCallback);
        }
    }

    public void showGift(GiftB item) {
        view.onGiftSelected(item);
    }

    public void sendGift(int gift_id, int gift_count, int user_id, String live_id, String type) {
        // Built on the first send and reused by later sends.
        if (giftBackCallback == null) {
            giftBackCallback = new DataCallback<GiftBackP>() {
                @Override
                public void dataCallback(GiftBackP object) {
                    handleGiftBack(object);
                }

                void handleGiftBack(GiftBackP giftBackP) {
                    if (checkCallbackData(giftBackP, false)) {
                        if (giftBackP.isErrorNone()) {
                            view.onGiftSent(giftBackP);
                        } else {
                            // Error code -2 opens payment through the view instead of showing the
                            // reason.
                            if (giftBackP.getError() == -2) {
                                view.launchPayment();
                            } else {
                                view.requestDataFail(giftBackP.getError_reason());
                            }
                        }
                    }
                }
            };
        }

        // type is compared with equals, so a null type throws a NullPointerException.
        if (type.equals("backpack")) {
            // Stored before the count and receiver are checked, so it is set even when the send is
            // rejected locally.
            AppController2.getInstance().putData("gift_type", (Object) type);
        }

        // The count is checked first: count 0 with user id 0 shows only the count message.
        if (gift_count <= 0) {
            view.requestDataFail("您还未选择礼物数量");
        } else if (user_id <= 0) {
            view.requestDataFail("请选择赠送用户");
        } else {
            dataManager.sendGift(gift_id, gift_count, user_id, live_id, giftBackCallback);
        }
    }

    /**
     * 背包加载
     */
    public void loadBackpack() {
        initBackpackCallback();
        dataManager.loadBackpack(null, backpackCallback);
    }

    private void initBackpackCallback() {
        // Unlike the gift callback, this is rebuilt on every loadBackpack, and loadMoreBackpack
        // uses the newest one.
        backpackCallback = new DataCallback<GiftInfoP>() {
            @Override
            public void dataCallback(GiftInfoP object) {
                handleBackpack(object);
            }


            void handleBackpack(GiftInfoP giftInfoP) {
                if (checkCallbackData(giftInfoP, false)) {
                    // An error response shows no reason, only the finish call below.
                    if (giftInfoP != null && giftInfoP.isErrorNone()) {
                        backpackPage = giftInfoP;
                        view.onBackpackLoaded(giftInfoP);
                    }
                    view.requestDataFinish();
                }
            }
        };
    }

    public void loadMoreBackpack() {
        // For example, backpack page 2 of 2 only ends the loading state, while page 1 of 2
        // requests with backpackPage.
        if (backpackPage != null && backpackPage.getCurrent_page() >= backpackPage.getTotal_page()) {
            finishHandler.sendEmptyMessage(0);
        } else {
            dataManager.loadBackpack(backpackPage, backpackCallback);
        }
    }

    /**
     * Created with the looper of the thread that builds the presenter, so requestDataFinish runs
     * later on that thread, not inside the load-more call.
     */
    private Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            view.requestDataFinish();
        }

    };
}
