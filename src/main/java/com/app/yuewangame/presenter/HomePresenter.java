/*
 * Coordinates the home screen's requests through AppController: user detail, theme, menu commons,
 * gifts, room types, sign-in, sign box, OSS config, banners and room entry. Each public method
 * sends one request, and its callback pushes the result either to HomeView or into shared stores
 * such as FRuntimeData, GiftManager, the default EventBus or the banners list. The constructor
 * registers this presenter with MessageManager, so IM account details arrive through onImAccount
 * and are handed to the view for IM login. Apart from the user detail callback, responses rejected
 * by checkCallbackData are ignored.
 */
package com.app.yuewangame.presenter;

import android.text.TextUtils;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.form.UserForm;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.FRuntimeData;
import com.app.model.protocol.CommomsResultP;
import com.app.model.protocol.GiftResourcesP;
import com.app.model.protocol.LiveSimpleP;
import com.app.model.protocol.LoginRegistP;
import com.app.model.protocol.OssConfigP;
import com.app.model.protocol.RoomsTypeP;
import com.app.model.protocol.SignBoxP;
import com.app.model.protocol.SignInResultP;
import com.app.model.protocol.ThemeP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.BannerP;
import com.app.util.LogUtil;
import com.app.util.SharedPrefs;
import com.app.utils.CommonUtils;
import com.app.widget.GiftManager;
import com.app.yuewangame.iview.HomeView;
import com.io.agoralib.ImAccountListener;
import com.io.agoralib.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomePresenter extends BasePresenter implements ImAccountListener {
    private HomeView view;
    private ApiController controller;
    private DataCallback<UserDetailP> userDetailCallback;
    private DataCallback<LiveSimpleP> liveCallback;
    private DataCallback<ThemeP> themeCallback;
    /**
     * Filled by the banner callback and read through getBanners; initBannerCallback empties it
     * before each request, so it holds only the latest response's banners.
     */
    private List<BannerB> banners = new ArrayList<>();
    private DataCallback<BannerP> bannerCallback;
    private DataCallback<CommomsResultP> commonsCallback;
    /**
     * One instance serves every loadGifts call. A zero error code hands the whole response to
     * GiftManager for downloading; any other code only shows its reason as a toast.
     */
    private DataCallback<GiftResourcesP> giftCallback = new DataCallback<GiftResourcesP>() {
        @Override
        public void dataCallback(GiftResourcesP giftResourcesP) {
            handleResult(giftResourcesP);
        }

        public void handleResult(GiftResourcesP response) {
            if(checkCallbackData(response, true)) {
                if ( response.getError() == 0) {
                    GiftManager.getIntance().downLoadGift(response);
                } else {
                    view.showToast(response.getError_reason());
                }
            }
        }
    };

    /**
     * Returns the field itself, so callers see later clears and additions made by the banner
     * callback.
     */
    public List<BannerB> getBanners() {
        return banners;
    }

    @Override
    public BaseView getBaseView() {
        return view;
    }

    /**
     * Registering with MessageManager here is what lets onImAccount be called on this presenter.
     */
    public HomePresenter(HomeView view) {
        this.view = view;
        controller = AppController.getInstance();

        MessageManager.getInstance().addListener(this);
    }

    public void loadUserDetail() {
        initUserDetailCallback();
        controller.getUserDetail(userDetailCallback);
    }

    /**
     * Built only once and reused across loadUserDetail calls, while the other callbacks here are
     * rebuilt per request. If checkCallbackData rejects the response, the view still gets the
     * controller's current user; an accepted response with a server error updates nothing.
     * requestDataFinish runs in every case.
     */
    private void initUserDetailCallback() {
        if (userDetailCallback == null) {
            userDetailCallback = new DataCallback<UserDetailP>() {
                @Override
                public void dataCallback(UserDetailP userDetailP) {
                    handleResult(userDetailP);
                }

                public void handleResult(UserDetailP response) {
                    if (checkCallbackData(response, false)) {
                        if (response.isErrorNone()) {
                            view.onUserDetailLoaded(response);
                        }
                    } else {
                        view.onUserDetailLoaded(controller.getCurrentUser());
                    }
                    view.requestDataFinish();
                }
            };
        }
    }

    /**
     * Rebuilt on each enterRoom call. On success a UserForm holding only the room id and channel
     * name goes to onCreateRoomRequested, after updateRoomId receives the same id.
     */
    void initLiveCallback() {
        liveCallback = new DataCallback<LiveSimpleP>() {
            @Override
            public void dataCallback(LiveSimpleP liveSimpleP) {
                handleResult(liveSimpleP);
            }

            public void handleResult(LiveSimpleP response) {
                if (checkCallbackData(response, false)) {
                    if (response.isErrorNone()) {
                        UserForm user = new UserForm();
                        user.room_id = response.getId();
                        user.channel_name = response.getChannel_name();
                        view.updateRoomId(response.getId());
                        view.onCreateRoomRequested(user);
                    } else {
                        view.requestDataFail(response.getError_reason());
                    }
                }
            }
        };

    }

    public void enterRoom(String roomId) {
        initLiveCallback();
        controller.getLiveRoom(roomId, liveCallback);
    }

    /**
     * The theme is stored in FRuntimeData for other screens rather than passed to the view.
     */
    public void loadTheme() {
        initThemeCallback();
        controller.getTheme(themeCallback);
    }

    private void initThemeCallback() {
        themeCallback = new DataCallback<ThemeP>() {
            @Override
            public void dataCallback(ThemeP themeP) {
                handleResult(themeP);
            }

            public void handleResult(ThemeP response) {
                if (checkCallbackData(response, false)) {
                    if (response.isErrorNone()) {
                        if (response != null) {
                            FRuntimeData.getInstance().setThemeP(response);
                        }
                    }
                }
            }
        };
    }

    /**
     * id must be a decimal integer string, since Integer.parseInt throws NumberFormatException
     * otherwise; for example "123" becomes 123.
     */
    @Override
    public void onImAccount(String id, String pwd) {
        view.loginIm(Integer.parseInt(id), pwd);
    }

    public void loadCommons() {
        initCommonsCallback();
        controller.getCommons(commonsCallback);
    }

    private void initCommonsCallback() {
        commonsCallback = new DataCallback<CommomsResultP>() {
            @Override
            public void dataCallback(CommomsResultP commomsResultP) {
                handleResult(commomsResultP);
            }

            public void handleResult(CommomsResultP response) {
                if (checkCallbackData(response, false)) {
                    if (response.isErrorNone()) {
                        // Keeps only entries whose isShow is true, in server order; for example
                        // three configs with the middle one hidden give a two-item list.
                        List<CommomsResultP.MenuConfig> menuConfigs = new ArrayList<CommomsResultP.MenuConfig>();
                        for (CommomsResultP.MenuConfig mc: response.getMenu_config()) {
                            if (mc.isShow()) {
                                menuConfigs.add(mc);
                            }
                        }
                        view.showMenuConfig(menuConfigs);
                    }
                }

            }
        };
    }

    public void loadGifts() {
        controller.getGiftResources(giftCallback);
    }

    /**
     * On success a message built from the response's gold count is shown through requestDataFail;
     * errors and rejected responses show nothing.
     */
    public void signIn() {
        controller.signIn(new DataCallback<SignInResultP>() {
            @Override
            public void dataCallback(SignInResultP signInResultP) {
                handleResult(signInResultP);
            }

            public void handleResult(SignInResultP response) {
                if (checkCallbackData(response, false)) {
                    if (response.isErrorNone()) {
                        view.requestDataFail("签到成功,获得" + response.getGold() + "金币");
                    }
                }
            }
        });
    }

    public void loginRegist() {
        controller.getLoginRegist(new DataCallback<LoginRegistP>() {
            @Override
            public void dataCallback(LoginRegistP loginRegistP) {
                handleResult(loginRegistP);
            }

            public void handleResult(LoginRegistP response) {
                if (checkCallbackData(response, false)) {
                    if (response != null) {
                        if (response.isErrorNone()) {
                            // The view hears of the login only when the response has a positive id
                            // and a non-empty IM password.
                            if (response.getId() > 0 && !TextUtils.isEmpty(response.getIm_password())) {
                                view.onLoginRegistered(response);
                            }
                            // Even on success a non-empty error reason is shown, but only while
                            // LogUtil.isDebug is set.
                            if (!TextUtils.isEmpty(response.getError_reason()) && LogUtil.isDebug) {
                                view.requestDataFail(response.getError_reason());
                            }
                        }
                    }
                }
            }
        });
    }

    public void loadRoomsType() {
        controller.getRoomsType(new DataCallback<RoomsTypeP>() {
            @Override
            public void dataCallback(RoomsTypeP roomsTypeP) {
                handleResult(roomsTypeP);
            }

            public void handleResult(RoomsTypeP response) {
                if (checkCallbackData(response, false)) {
                    // Only a response with at least one room tag replaces the stored RoomsTypeP,
                    // so an empty tag list leaves the previous value in FRuntimeData.
                    if (response != null &&response.isErrorNone() && response.getRoom_tags() != null && response.getRoom_tags().size() > 0) {
                        FRuntimeData.getInstance().setRoomsTypeP(response);
                    }
                }
            }
        });
    }

    /**
     * ids must hold at least two elements: the first two are passed to getLiveRoomByIds, and an
     * empty or one-item list throws IndexOutOfBoundsException. Success is handled the same way as
     * in enterRoom.
     */
    public void enterRoomByIds(List<String> ids) {
        controller.getLiveRoomByIds(ids.get(0), ids.get(1), new DataCallback<LiveSimpleP>() {
            @Override
            public void dataCallback(LiveSimpleP liveSimpleP) {
                handleResult(liveSimpleP);
            }

            public void handleResult(LiveSimpleP response) {
                if (checkCallbackData(response, false)) {
                    if (response != null && response.isErrorNone()) {
                        UserForm user = new UserForm();
                        user.room_id = response.getId();
                        user.channel_name = response.getChannel_name();
                        view.updateRoomId(response.getId());
                        view.onCreateRoomRequested(user);
                    } else {
                        view.requestDataFail(response.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Successful responses are posted on the default EventBus instead of going to the view, so any
     * subscriber for CommomsResultP receives them.
     */
    public void broadcastCommons() {
        controller.getBroadcastCommons(new DataCallback<CommomsResultP>() {
            @Override
            public void dataCallback(CommomsResultP response) {
                handleResult(response);
            }

            public void handleResult(CommomsResultP response) {
                if (checkCallbackData(response, false)) {
                    if(response != null && response.isErrorNone()) {
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });
    }

    public void checkSignBox() {
        controller.getSignBox(new DataCallback<SignBoxP>() {
            @Override
            public void dataCallback(SignBoxP response) {
                handleResult(response);
            }

            public void handleResult(SignBoxP result) {
                if(checkCallbackData(result, false)) {
                    LogUtil.log("xx测试","状态:" + result.getSignStatus()+","+result.getSign_in_status());
                    // The tip shows only when there is no error and isNoSign is true; every other
                    // accepted response, errors included, closes the box with empty text.
                    if (result.isErrorNone() && result.isNoSign()) {
                        view.showTreasureBoxTip(result.getMessage());
                    } else {
                        view.closeTreasureBox("");
                    }
                }
            }
        });
    }


    public void claimSignBox() {
        // Progress starts before the request; the callback ends it only on success.
        view.startRequestData();
        controller.openSignBox(new DataCallback<SignBoxP>() {
            @Override
            public void dataCallback(SignBoxP response) {
                handleResult(response);
            }

            public void handleResult(SignBoxP result) {
                if (checkCallbackData(result, false)) {
                    // requestDataFinish is called only on success. On error, closeTreasureBox receives
                    // the reason instead.
                    if (result.isErrorNone()) {
                        view.openTreasureBox(result.getMessage());
                        view.requestDataFinish();
                    } else {
                        view.closeTreasureBox(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Only error-free configs reach the view; failures are dropped silently.
     */
    public void loadOssConfig() {
        controller.getOssConfig(new DataCallback<OssConfigP>() {
            @Override
            public void dataCallback(OssConfigP response) {
                handleResult(response);
            }

            public void handleResult(OssConfigP result) {
                if (checkCallbackData(result, false)) {
                    if (result.isErrorNone()) {
                        view.onOssConfigLoaded(result);
                    }
                }
            }
        });
    }

    /**
     * The request is skipped unless the stored time is 0 or CommonUtils.isExpired judges it
     * expired against the current clock. Nothing here writes that stored time.
     */
    public void loadBanners() {
        long lastHotShowTime = SharedPrefs.getInstance().getLong("recommend_banner_timer");
        if (lastHotShowTime == 0 ||
                CommonUtils.isExpired(lastHotShowTime, System.currentTimeMillis())) {
            initBannerCallback();
            controller.getBanners(4, bannerCallback);
        }
    }

    /**
     * Clearing banners before the request leaves the list empty until a response with at least one
     * banner arrives; only then are the banners added and showBannerPopup called.
     */
    void initBannerCallback() {
        banners.clear();
        bannerCallback = new DataCallback<BannerP>() {

            @Override
            public void dataCallback(BannerP bannerP) {
                handleResult(bannerP);
            }

            public void handleResult(BannerP response) {
                if(checkCallbackData(response, false)) {
                    if(response != null && response.isErrorNone() && response.getRecommend_banners() != null && response.getRecommend_banners().size() > 0) {
                        banners.addAll(response.getRecommend_banners());
                        view.showBannerPopup();
                    }
                }
            }
        };

    }

}
