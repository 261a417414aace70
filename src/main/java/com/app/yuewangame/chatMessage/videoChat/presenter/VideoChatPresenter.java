/*
 * Loads and submits data for one video call through the UserManager singleton, keyed by the
 * videoId field, and passes filtered results to a VideoChatView. Each request gets an anonymous
 * DataCallback, and most of them drop any response that fails checkCallbackData or reports an
 * error, so the view only sees successful data. The results of getGiftList and getUserGiftList are
 * cached in fields. The callbacks built by initGiftInfo replace those fields, updateBalance
 * patches them, and getters read them back. setVideoId should run before the load, rate and gift
 * methods, since they all read that field.
 */
package com.app.yuewangame.chatMessage.videoChat.presenter;

import android.text.TextUtils;

import com.app.controller.ApiController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.view.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VideoResultP;
import com.app.model.protocol.VideoUserInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.yuewangame.chatMessage.videoChat.callback.VideoChatView;

public class VideoChatPresenter extends BasePresenter {
    /**
     * Receives every result pushed by the callbacks and is what getView returns.
     */
    VideoChatView view;
    /**
     * Sent with every video request; it stays 0 until setVideoId runs.
     */
    private int videoId;
    /**
     * Starts as an empty string rather than null, so getSessionTag returns null only if
     * setSessionTag was given null.
     */
    private String sessionTag = "";
    /**
     * Holds the same singleton as videoController, under a different type; user, gift and order
     * requests go through it.
     */
    private ApiController userController;
    private UserManager videoController;
    /**
     * Both GiftInfoP fields start as empty objects so their getters return non-null before any
     * response arrives; the callbacks then replace them whole.
     */
    private GiftInfoP receivedGiftInfo;
    private GiftInfoP balanceInfo;
    /**
     * Read once at construction and used for the getUserGiftList id, while getCurrentUser re-reads
     * UserManager on each call.
     */
    private UserDetailP currentUser;
    /**
     * Built by createCallbacks and handed to the requests in initGiftInfo.
     */
    private DataCallback<GiftInfoP> giftInfoCallback;
    private DataCallback<GiftInfoP> balanceInfoCallback;

    public VideoChatPresenter(VideoChatView view) {
        this.view = view;
        userController = UserManager.getInstance();
        videoController = UserManager.getInstance();
        receivedGiftInfo = new GiftInfoP();
        balanceInfo = new GiftInfoP();
        currentUser = userController.getCurrentUser();
    }

    public void loadVideoUserInfo() {
        videoController.getVideoUserInfo(videoId, new DataCallback<VideoUserInfoP>() {
            @Override
            public void dataCallback(VideoUserInfoP responseData) {
                // The view is updated only when the response passes the check, has no error, and
                // carries both receiver and sender info.
                if (!VideoChatPresenter.this.checkCallbackData(responseData, false) || !responseData.isErrorNone() || responseData.receiver_info == null || responseData.sender_info == null) {
                    return;
                }
                view.showUserInfo(responseData);
            }
        });
    }

    public void loadVideoResult() {
        videoController.getVideoResult(videoId, new DataCallback<VideoResultP>() {
            @Override
            public void dataCallback(VideoResultP responseData) {
            }
        });
    }

    public void loadGeneralResult() {
        videoController.getVideoGeneralResult(videoId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseData) {
            }
        });
    }

    /**
     * Only positive values overwrite, so updateBalance(50, 0) sets gold to 50 and keeps the
     * previous diamond value. A later balance response replaces the whole object, including these
     * patches.
     */
    public void updateBalance(int gold, int diamond) {
        if (gold > 0) {
            balanceInfo.setGold(gold);
        }
        if (diamond > 0) {
            balanceInfo.setDiamond(diamond);
        }
    }

    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    public String getSessionTag() {
        return sessionTag;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    @Override
    public BaseView getView() {
        return view;
    }

    public void initGiftInfo() {
        // Must run first, because both requests below are given the callback fields, which are
        // null until this builds them. Each call rebuilds the callbacks and sends both requests
        // again.
        createCallbacks();
        userController.getGiftList(null, giftInfoCallback);
        // Uses the id of the user cached at construction and the "talent_video" tag.
        userController.getUserGiftList(1, currentUser.getId(), "", "talent_video", null, balanceInfoCallback);
    }

    private void createCallbacks() {
        giftInfoCallback = new DataCallback<GiftInfoP>() {
            @Override
            public void dataCallback(GiftInfoP responseData) {
                // On a failed or erroneous response the previously cached value is kept.
                if (!checkCallbackData(responseData, false) || !responseData.isErrorNone()) return;
                receivedGiftInfo = responseData;
            }
        };
        balanceInfoCallback = new DataCallback<GiftInfoP>() {
            @Override
            public void dataCallback(GiftInfoP responseData) {
                if (!checkCallbackData(responseData, false) || !responseData.isErrorNone()) return;
                balanceInfo = responseData;
            }
        };
    }

    public GiftInfoP getBalanceInfo() {
        return balanceInfo;
    }

    public GiftInfoP getReceivedGiftInfo() {
        return receivedGiftInfo;
    }

    public UserDetailP getCurrentUser() {
        // Asks UserManager on every call, so the result can differ from the currentUser field
        // captured in the constructor.
        return userController.getCurrentUser();
    }

    public void loadOrderStatus(int i) {
        userController.getOrderStatus(i, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseData) {
                if (!checkCallbackData(responseData, false) || !responseData.isErrorNone()) return;
                // Only a successful response that still carries a non-empty error_reason reaches
                // requestDataFail; an empty reason stays silent.
                if (!TextUtils.isEmpty(responseData.getError_reason()))
                    view.requestDataFail(responseData.getError_reason());
            }
        });
    }

    public void loadVideoDuration() {
        videoController.getVideoResult(videoId, new DataCallback<VideoResultP>() {
            @Override
            public void dataCallback(VideoResultP responseData) {
                if (!checkCallbackData(responseData, false) || !responseData.isErrorNone()) return;
                // A duration of 0 or less leaves the view untouched, so only calls that actually
                // ran are shown.
                if (responseData.getDuration() > 0) {
                    view.showVideoResult(responseData);
                }
            }
        });
    }

    public void submitRating(int rating) {
        videoController.rateVideo(videoId, rating, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseData) {
            }
        });
    }

    public void sendGift(GiftB gift) {
        videoController.sendVideoGift(videoId, gift.getId(), new DataCallback<VideoResultP>() {
            @Override
            public void dataCallback(VideoResultP responseData) {
                if (!checkCallbackData(responseData, false) || !responseData.isErrorNone()) return;
                // Copies the chosen gift's image URL into the response, so the view gets it
                // together with the server result.
                responseData.setGift_url(gift.getImage_url());
                view.showGiftVideo(responseData);
            }
        });
    }
}
