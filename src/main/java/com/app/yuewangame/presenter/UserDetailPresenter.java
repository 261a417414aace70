/*
 * Backs a user profile screen through UserManager. It loads a user's detail and gifts, follows and
 * unfollows, removes friends, sets remarks, sends gifts, starts voice calls and logs out.
 * loadUserDetail starts two chains: the car gift list, whose success loads the first common gift
 * page, and the user detail, whose success stores targetUser. Follow, unfollow, delete friend,
 * loadRoomInfo and requestCall read targetUser, so they depend on a detail having loaded. The
 * common gift list keeps its last page in giftInfo for paging, and loadingMore tells the view
 * which kind of page arrived.
 */
package com.app.yuewangame.presenter;

import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.CallInfoForm;
import com.app.form.UserForm;
import com.app.iview.BaseView;
import com.app.hx.manager.HxManager;
import com.app.presenter.BasePresenter;
import com.app.model.UserSimpleRoomInfoP;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VoiceCallP;
import com.app.util.LogUtil;
import com.app.yuewangame.iview.DetailsView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class UserDetailPresenter extends BasePresenter {

    /**
     * Taken once from AppController at construction; requestCall uses it for the caller's avatar
     * and nickname.
     */
    UserDetailP currentUser;// 登录者自己
    DetailsView view;
    UserManager dataManager;

    public UserDetailPresenter(DetailsView view) {
        this.view = view;
        this.dataManager = UserManager.getInstance();
        currentUser = AppController.getInstance().getCurrentUser();
    }

    @Override
    public BaseView getView() {
        return this.view;
    }

    public UserDetailP getUserDetail() {
        // Reads UserManager's current user on each call rather than the currentUser field.
        return dataManager.getCurrentUser();
    }

    public void loadUserDetail(int userId) {
        // Car gifts are requested before the detail, and the two responses can arrive in either
        // order.
        loadCarGifts(userId);
        initUserDetailCallback(userId);
        // A user id of 0 loads the signed-in user's own detail through getMyDetail.
        if (userId == 0) {
            dataManager.getMyDetail(3, userDetailCallback);
        } else {
            dataManager.getUserDetail(userId, 3, userDetailCallback);
        }
    }


    DataCallback<UserDetailP> userDetailCallback = null;

    /**
     * Rebuilt on each call and starts the loading state. loadUserDetail builds it before the
     * request because the request reads this field.
     */
    public void initUserDetailCallback(int userId) {
        view.startRequestData();
        userDetailCallback = new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        if (object != null) {
                            view.showUserDetail(object);
                            // Replaced only on success; a failed load keeps the earlier target.
                            targetUser = object;
                        }
                    } else {
                        if (!TextUtils.isEmpty(object.getError_reason())) {
                            view.requestDataFail(object.getError_reason());
                        }
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    public void followUser(int to_user_id) {
        view.startRequestData();
        // Runs before the request, and each branch below ends the loading state.
        dataManager.followUser(to_user_id, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        view.requestDataFinish();
                        // The server reason is shown as a toast even on success.
                        view.showToast(object.getError_reason());
                        // Updates the cached target, so later reads of targetUser see the new
                        // follow state without a reload.
                        targetUser.setIs_follow(true);
                        view.onFollowSuccess();
                    } else {
                        view.requestDataFinish();
                        view.requestDataFail(object.getError_reason());
                    }
                }
            }
        });
    }

    public void unfollowUser(int to_user_id) {
        // Unlike followUser, no loading state is started, though both branches end it.
        dataManager.unfollowUser(to_user_id, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        view.requestDataFinish();
                        view.showToast(object.getError_reason());
                        targetUser.setIs_follow(false);
                        view.onUnfollowSuccess();
                    } else {
                        view.requestDataFinish();
                        view.requestDataFail(object.getError_reason());
                    }
                }
            }
        });
    }

    public void deleteFriend(final int user_id) {
        view.startRequestData();
        dataManager.deleteFriend(user_id, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        view.requestDataFinish();
                        targetUser.setIs_friend(false);
                        view.onFriendStateChanged(false);
                        view.showToast(object.getError_reason());
                        // Removes the chat conversation keyed by the user id as text from the
                        // EMClient chat manager.
                        EMClient.getInstance().chatManager().deleteConversation(user_id + "", false);
                    } else {
                        view.requestDataFinish();
                        view.requestDataFail(object.getError_reason());
                    }
                }
            }
        });
    }

    public void updateRemark(int user_id, String remark) {
        view.startRequestData();
        dataManager.updateRemark(user_id, remark, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        view.requestDataFinish();
                        view.showToast("备注成功！");
                        // After a remark, the view reloads the detail instead of targetUser being
                        // patched here.
                        view.reloadDetail();
                    } else {
                        view.requestDataFinish();
                        view.requestDataFail(object.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Last common gift page that came back without an error, used as the cursor for
     * loadNextGiftPage. loadFirstGiftPage does not clear it, so the old page stays until a new
     * response replaces it.
     */
    GiftInfoP giftInfo = null;
    DataCallback<GiftInfoP> commonGiftCallback = null;
    private DataCallback<GiftInfoP> carGiftCallback = null;
    /**
     * The shared callback reads this field when it fires, so the chained first-page load uses the
     * user of the latest loadCarGifts call.
     */
    private int carGiftUserId;
    private DataCallback<LiveRoomInfoP> liveRoomCallback = null;

    public void loadCarGifts(final int userId) {
        carGiftUserId = userId;
        if (carGiftCallback == null) {
            carGiftCallback = new DataCallback<GiftInfoP>() {
                @Override
                public void dataCallback(GiftInfoP object) {
                    if (checkCallbackData(object, false)) {
                        if (object.isErrorNone()) {
                            if (object != null) {
                                view.onGiftInfoLoaded(object);
                                // Common gifts are loaded only after car gifts succeed.
                                loadFirstGiftPage(carGiftUserId);
                            }
                        } else {
                            if (!TextUtils.isEmpty(object.getError_reason())) {
                                view.requestDataFail(object.getError_reason());
                            }
                        }
                    }
                    view.requestDataFinish();
                }
            };
        }
        dataManager.loadUserGifts(null, "car_gift", userId, carGiftCallback);
    }


    /**
     * Passed to showGiftInfo so the view can tell a next-page response from a first-page one.
     */
    boolean loadingMore;

    public void loadFirstGiftPage(int userId) {
        loadingMore = false;
        initCommonGiftCallback();
        // Requests the "common_gift" list with no page; loadingMore stays false until a next-page
        // load sets it.
        dataManager.loadUserGifts(null, "common_gift", userId, commonGiftCallback);
    }

    public void loadNextGiftPage(int userId) {
        // For example, page 1 of 4 requests the page after giftInfo with loadingMore true, and
        // page 4 of 4 does nothing at all. The callback is built only by loadFirstGiftPage, which
        // must run first.
        if (giftInfo == null || giftInfo.getCurrent_page() < giftInfo.getTotal_page()) {
            loadingMore = true;
            dataManager.loadUserGifts(giftInfo, "common_gift", userId, commonGiftCallback);
        }
    }


    UserDetailP targetUser;

    private void initCommonGiftCallback() {
        // Starts the loading state on every call, even when the callback already exists.
        view.startRequestData();
        if (commonGiftCallback == null) {
            commonGiftCallback = new DataCallback<GiftInfoP>() {
                @Override
                public void dataCallback(GiftInfoP object) {
                    if (checkCallbackData(object, false)) {
                        if (object.isErrorNone()) {
                            if (object != null) {
                                giftInfo = object;
                                // loadingMore is read when the response arrives, not when the
                                // request was sent.
                                view.showGiftInfo(object, loadingMore);
                            }
                        } else {
                            if (!TextUtils.isEmpty(object.getError_reason())) {
                                view.requestDataFail(object.getError_reason());
                            }
                        }
                    }
                    view.requestDataFinish();
                }
            };
        }
    }

    public void submitForm(UserForm form) {
        DataCallback<LiveRoomInfoP> myCallback = new DataCallback<LiveRoomInfoP>() {

        };
        dataManager.submitForm(form, myCallback);
    }

    public void loadRoomInfo(int userId) {
        // Asks for the room of targetUser; with no target loaded, no request is made. Only a
        // success reaches the view, carrying current_room_id.
        if (targetUser != null) {
            dataManager.getUserRoomInfo(targetUser.getId(), new DataCallback<UserSimpleRoomInfoP>() {
                @Override
                public void dataCallback(UserSimpleRoomInfoP object) {
                    if (checkCallbackData(object, false)) {
                        if (object.isErrorNone()) {
                            view.onUserRoomResult(object.current_room_id);
                        }
                    }
                }
            });
        }
    }

    private DataCallback<GiftBackP> giftBackCallback = null;

    /**
     * A count ≤ 0 or a user id ≤ 0 is rejected locally with a message and sends no request. Error
     * -2 passes the whole response to onGiftBackResult; other errors show only the reason.
     */
    public void sendGift(int gift_id, int gift_count, int user_id, String live_id, String type) {
        // Built once and reused. Neither branch ends the loading state.
        if (giftBackCallback == null) {
            giftBackCallback = new DataCallback<GiftBackP>() {
                @Override
                public void dataCallback(GiftBackP object) {
                    if (checkCallbackData(object, false)) {
                        if (object.isErrorNone()) {
                            view.onGiftSent(object);
                        } else {
                            if (object.getError() == -2) {
                                view.onGiftBackResult(object);
                            } else {
                                view.requestDataFail(object.getError_reason());
                            }
                        }
                    }
                }
            };
        }

        if (gift_count <= 0) {
            view.requestDataFail("您还未选择礼物数量");
        } else if (user_id <= 0) {
            view.requestDataFail("请选择赠送用户");
        } else {
            dataManager.sendGift(gift_id, gift_count, user_id, live_id, giftBackCallback);
        }
    }



    //视频聊天发起者
    public void requestCall(final int user_id) {
        // error_code -1 means the call request failed. The form is filled only when targetUser is
        // loaded, so otherwise startVoiceRoom receives an empty form.
        DataCallback<VoiceCallP> callback = new DataCallback<VoiceCallP>() {
            @Override
            public void dataCallback(VoiceCallP object) {
                handleVoiceCall(object);
            }

            void handleVoiceCall(VoiceCallP videoCallP) {
                if (checkCallbackData(videoCallP, false)) {
                    if (videoCallP.getError_code() == -1) {//视频接口调用失败
                        view.requestDataFail(videoCallP.getError_reason());
                    } else {
                        // Built even when targetUser is missing, and then it stays unfilled.
                        CallInfoForm form = new CallInfoForm();
                        if (targetUser != null) {
                            form.chanle_name = videoCallP.channel_name;
                            form.call_no = videoCallP.call_no;
                            form.sender_channel_key = videoCallP.sender_channel_key;
                            form.receiver_channel_key = videoCallP.receiver_channel_key;
                            form.sessionId = videoCallP.id;

                            form.from_avatar = currentUser.getAvatar_small_url();
                            form.from_nickname = currentUser.getNickname();

                            form.to_avatar = targetUser.getAvatar_small_url();
                            form.to_nickname = targetUser.getNickname();
                            form.to_user_id = targetUser.getId();
                            form.videoCallP = videoCallP;

                            LogUtil.d("sz", "request==" + form.toString());
                        }
                        // When need_pay is 1, the anchor detail of the same user, given as text,
                        // is loaded and startVoiceRoom is not called.
                        if (videoCallP.need_pay == 1) {//调用详情接口
                            loadAnchorDetail(user_id+"");
                        } else {
                            view.startVoiceRoom(form);
                        }
                    }
                }
            }
        };
        // The arguments 0 and 2 are fixed; a fresh callback is made for each call.
        UserManager.getInstance().requestCall(0, 2, user_id, callback);
    }

    public void loadAnchorDetail(String user_id) {
        // Starts the loading state, which the callback ends in every case.
        view.startRequestData();
        DataCallback<AnchorDetailP> callback = new DataCallback<AnchorDetailP>() {
            @Override
            public void dataCallback(AnchorDetailP object) {
                if (checkCallbackData(object, false)) {
                    if (object.isErrorNone()) {
                        view.onAnchorDetail(object);
                    } else {
                        view.requestDataFail(object.getError_reason());
                    }

                }
                view.requestDataFinish();
            }
        };
        dataManager.getAnchorDetail(user_id, callback);
    }

    public void logout() {
        view.startRequestData();
        dataManager.logout(new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if (checkCallbackData(object,false)){
                    if (object.isErrorNone()){
                        // The chat logout is started before the view gets the result, and its
                        // outcome is only logged.
                        logoutChat();
                        view.handleGeneralResult(object);
                    }else {
                        view.requestDataFinish();
                        view.showToast(object.getError_reason());
                    }
                }
            }
        });
    }
    private void logoutChat(){
        // The true flag is passed as is; success and error are only written to the log, and the
        // view is not told.
        HxManager.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.d("sz","环信 logout Success");
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d("sz","code:"+i+"   message:"+s);
            }
        });
    }
}
