package com.app.yuewangame.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.activity.SimpleCoreActivity;
import com.app.activity.WebActivity;
import com.app.activity.WebActivityOriginal;
import com.app.callback.GiftSendCallback;
import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.controller.web.BaseWebBridge;
import com.app.controller.web.UserManager;
import com.app.form.CallInfoForm;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.hx.helper.HxManager;
import com.app.iview.IBaseView;
import com.app.jokes.activity.FeedsDetailsActivity;
import com.app.jokes.activity.ShareInfoActivity;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.SimpleResultP;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.widgets.FeedBottomBar;
import com.app.listener.MessageListener;
import com.app.model.ActivityManager;
import com.app.model.FRuntimeData;
import com.app.model.RouterForm;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.form.PayForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.pay.PayManager;
import com.app.service.AudioPlayManager;
import com.app.util.LogUtil;
import com.app.util.SharedPrefs;
import com.app.yuewangame.AddFriendActivity;
import com.app.yuewangame.CallHistoryActivity;
import com.app.yuewangame.ChatRoomActivity;
import com.app.yuewangame.CpRoomActivity;
import com.app.yuewangame.DetailsActivity;
import com.app.yuewangame.FindFriendActivity;
import com.app.yuewangame.HomeActivity;
import com.app.yuewangame.LoginRegistActivity;
import com.app.yuewangame.MakeMoneyActivity;
import com.app.yuewangame.NewFriendActiviy;
import com.app.yuewangame.PerfectCustomerActivity;
import com.app.yuewangame.ThirdAuthActivity;
import com.app.yuewangame.YWQrCodeActivity;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.chatMessage.ConversationActivity;
import com.app.yuewangame.chatMessage.GroupDetailsActivity;
import com.app.yuewangame.chatMessage.GroupMainActivity;
import com.app.yuewangame.chatMessage.MessageInfoActivity;
import com.app.yuewangame.chatMessage.SysnotifyActivity;
import com.app.yuewangame.chatMessage.VioceRoomActivity;
import com.app.yuewangame.chatMessage.videoChat.views.VideoChatReadyActivity;
import com.app.yuewangame.popup.GiftPopup;
import com.app.yuewangame.talent.AnchorShowActivity;
import com.app.yuewangame.talent.SpeechAuthenticationActivity;
import com.app.yuewangame.talent.TalentCertifactionActivity;
import com.app.yuewangame.talent.VideoCertificationActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.AgoraManager;
import com.io.agoralib.ChannelManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import floatwindow.float_lib.FloatWindowManager;

import java.util.Map;

/**
 * Holds only two instance fields, the share-report callback and the latest gift popup; room, user
 * and activity state are read from the runtime singletons at each call, never cached here.
 */
public class AppNavigator extends BaseWebBridge{
    /**
     * Shared callback that onShareResult hands to UserManager.reportShare; each result is
     * forwarded to handleResult.
     */
    private DataCallback<GeneralResultP> generalCallback = new DataCallback<GeneralResultP>() {
        @Override
        public void dataCallback(GeneralResultP object) {
            handleResult(object);
        }
        public void handleResult(GeneralResultP p){
        }
    };



    @Override
    public void openWebView(String url, boolean mode) {
        // ModeConfig.compatMode alone picks WebActivityOriginal over WebActivity; the mode
        // argument does not affect the choice, and true is passed on in both branches.
        WebForm form = new WebForm();
        form.setUrl(url);
        if (ModeConfig.compatMode)
            openWebActivity(WebActivityOriginal.class,url,true);
        else
            openWebActivity(WebActivity.class,url,true);
        LogUtil.e("XX","openWebView:"+url);
    }

    @Override
    public void clearPendingCallbacks() {

    }

    @Override
    public void onUrlLoaded(String url) {

    }

    @Override
    public void onNetworkChanged(boolean isConnected) {

    }

    @Override
    public void onDataReceived(Object object) {

    }

    @Override
    public void showAccountLockedToast() {
        // The toast uses the context held by RuntimeData, since this method receives no activity
        // or context of its own.
        Toast.makeText(RuntimeData.getInstance().getContext(), "账号被锁定", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDeviceLockedToast() {
        Toast.makeText(RuntimeData.getInstance().getContext(),"设备被锁定",Toast.LENGTH_LONG).show();
    }

    @Override
    public void openUserDetail(UserForm form) {
        // The requested user id is compared with the logged-in user's id: equal ids take the
        // own-profile route, which opens DetailsActivity without a form; other ids pass the form
        // to it. Example: user_id 42 while logged in as 42 calls openUserInfo; user_id 7 opens the
        // form.
        if (form.user_id==AppController.getApi().getCurrentUser().getId()){
            openUserInfo();
        }else {
            openActivityWithForm(DetailsActivity.class, form);
        }
    }

    @Override
    public void openFeedList() {

    }


    @Override
    public void openRouter(RouterForm card) {

    }


    @Override
    public void openHomePage() {
        openActivity(HomeActivity.class);
    }

    @Override
    public void requestUrlList(DataCallback<ProtocolUrlListP> callback) {

    }

    @Override
    public void openRoomDetail(String url, String title, int type,
            String tabId) {

    }

    @Override
    public void openGroupChat(String id) {
        GroupChatB groupChat = new GroupChatB();
        // Integer.parseInt throws NumberFormatException on a null, empty or non-numeric id, so the
        // group screen opens only for a numeric string; the GroupChatB it receives carries nothing
        // but that id.
        groupChat.setId(Integer.parseInt(id));
        openActivityWithForm(GroupDetailsActivity.class, groupChat);
    }

    @Override
    public void openNewUser() {
        openActivity(ThirdAuthActivity.class);
    }


    @Override
    public void logoutUser() {
        // Order: openSettings releases IM, seat, float window, channel and audio;
        // finishAllActivity clears the stack; the third-party auth screen is started with no form;
        // the session logout runs last.
        openSettings();
        ActivityManager.getInstance().finishAllActivity();
        startActivityWithOption(ThirdAuthActivity.class, (Form) null, true);
        getSessionManager().logout("app login out");
    }


    @Override
    public void openMyProfile() {
        openActivity(LoginRegistActivity.class);
    }

    @Override
    public void openUserInfo() {
        openActivity(DetailsActivity.class);
    }

    @Override
    public void openUpdateInfo() {
        openActivity(PerfectCustomerActivity.class);
    }

    @Override
    public void exitApp() {
        // The same teardown as logout, but no screen is started and the session is not logged out,
        // so once every activity is finished nothing is left on screen.
        openSettings();

        ActivityManager.getInstance().finishAllActivity();
    }

    @Override
    public void onResumeHook() {

    }

    @Override
    public void onPauseHook() {

    }


    @Override
    public void onForcedLogout(String currentPage, String msg) {
        // The base handling runs before logoutUser, while the current screens are still open;
        // logoutUser then finishes them.
        super.onForcedLogout(currentPage,msg);
        logoutUser();
    }


    @Override
    public boolean payByGateway(PayForm form) {
        // Returns whatever PayManager.pay reports; no checks are added here.
        return PayManager.getInstance().pay(form);
    }


    /**
     * This is the shared teardown used by logoutUser, exitApp and the logout deep link. It
     * releases the IM helper, leaves the seat, hides the float window, leaves the channel, clears the
     * channel cache and stops audio. It also resets the current room id to 0, so the next room
     * entry with a nonzero room_id counts as a room change.
     */
    @Override
    public void openSettings() {
        HxManager.getInstance().release();
        // The seat is left through the helper built on the RuntimeData context; the room id is
        // reset before the channel is left, so later room entry sees room 0 even if leaving fails.
        AgoraHelper.getInstance(RuntimeData.getInstance().getContext()).leaveSeat();

        // 重置当前房间号
        FRuntimeData.getInstance().setCurrentRoomId(0);
        FloatWindowManager.getInstance().hide(RuntimeData.getInstance().getContext());
        ChannelManager.getInstance().leaveChannel();

        ChannelManager.getInstance().clearCache();

        AudioPlayManager.instance().stop();
    }




    /**
     * 进入房间
     */

    @Override
    public void onActivityForm(final CoreActivity activity, final UserForm form) {
        // A null form does nothing: no progress, no teardown, no request.
        if (null != form) {
            // 活动界面处理,如果之前在聊天界面要关闭
            if (RuntimeData.getInstance().getCurrentActivity() instanceof ChatRoomActivity){
                // onBackPressed rather than finish, so ChatRoomActivity runs its own back handling
                // before the new room opens.
                RuntimeData.getInstance().getCurrentActivity().onBackPressed();
            }
            // A DetailsActivity in front is finished outright before room entry.
            if (RuntimeData.getInstance().getCurrentActivity() instanceof DetailsActivity){
                RuntimeData.getInstance().getCurrentActivity().finish();
            }
            // Only a change of room tears down the voice session: if the stored room id differs
            // from form.room_id, a joined or joining channel is left and the seat is released.
            // Example: after openSettings the room id is 0, so entering room 15 tears down;
            // entering 15 again while in 15 keeps the channel.
            if (FRuntimeData.getInstance().getCurrentRoomId()!=form.room_id){
                if (ChannelManager.getInstance().isJoined()||ChannelManager.getInstance().isJoining()) {
                    ChannelManager.getInstance().leaveChannel();
                }
                AgoraHelper.getInstance(activity).leaveSeat();
            }

            // Progress is shown before the request; the callback hides it on every path, including
            // a null result.
            activity.showProgress("进入房间中");
            final DataCallback<LiveRoomInfoP> roomCallback = new DataCallback<LiveRoomInfoP>() {

                @Override
                public void dataCallback(LiveRoomInfoP info) {
                    // A null info is taken as a network failure and handled by the else branch
                    // with a fixed toast.
                    if (info != null) {
                        activity.hideProgress();
                        // On success the room info is stored globally and applied to the voice
                        // helper before any room screen starts.
                        if (info.isErrorNone()) {
                            FRuntimeData.getInstance().setLiveRoomInfoP(info);
                            AgoraHelper.getInstance(activity).applyRoomInfo(info);
                            // The channel name is set only when none is stored, so an existing
                            // channel name is kept across room entries.
                            if (TextUtils.isEmpty(FRuntimeData.getInstance().getCurrentChannelName())) {
                                // 设置房间号
                                FRuntimeData.getInstance().setCurrentChannelName(info.getChannel_name());
                            }
                            // 进入房间
                            form.aClass = HomeActivity.class;
                            // Type 2 opens CpRoomActivity; any other type opens ChatRoomActivity.
                            // Both use request code 110, and the form carries HomeActivity in
                            // aClass.
                            if (info.getType() == 2) {
                                activity.goToForResult(CpRoomActivity.class, form, 110);

                            } else {
                                activity.goToForResult(ChatRoomActivity.class, form, 110);
                            }
                        } else {

                            // Error -1 may open the server-supplied error page in a web view
                            // before the reason is toasted; any other error only toasts the
                            // reason. An empty reason shows no toast in either case.
                            if (info.getError() == -1) {

                                // 进入房间失败
                                if (!TextUtils.isEmpty(info.getError_url())) {
                                    ControllerFactory.getInstance().getFunctionRouter().openWebView(info.getError_url(), true);
                                }
                                if (!TextUtils.isEmpty(info.getError_reason())) {
                                    activity.showToast(info.getError_reason());
                                }
                            } else {
                                if (!TextUtils.isEmpty(info.getError_reason())) {
                                    activity.showToast(info.getError_reason());
                                }
                            }
                        }
                    } else {
                        activity.hideProgress();
                        activity.showToast("进入房间失败，请检查网络");
                    }
                    activity.hideProgress();
                }
            };

            // In compat mode the room request is posted 250 ms later on a Handler bound to the
            // calling thread's Looper; otherwise it is sent at once.
            if (ModeConfig.compatMode){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserManager.getInstance().requestRoomInfo(form, roomCallback);

                    }
                }, 250);
            }else {
                UserManager.getInstance().requestRoomInfo(form, roomCallback);

            }

        }

    }

    @Override
    public void onUserForm(final IBaseView view, final UserForm form) {
        // Same room-entry flow as onActivityForm, but driven through an IBaseView, without closing
        // a chat room or details screen first, and with loading shown before the room check.
        if (null == form) {
            return;
        }
        view.showLoading("进入房间中");
        // Same room-change rule: teardown only when the stored room id differs from form.room_id.
        if (FRuntimeData.getInstance().getCurrentRoomId()!=form.room_id){
            if (ChannelManager.getInstance().isJoined()||ChannelManager.getInstance().isJoining()) {
                ChannelManager.getInstance().leaveChannel();
            }
            AgoraHelper.getInstance(view.getContext()).leaveSeat();
        }

        final DataCallback<LiveRoomInfoP> roomCallback = new DataCallback<LiveRoomInfoP>() {


            @Override
            public void dataCallback(LiveRoomInfoP info) {
                if (info != null) {
                    view.hideLoading();
                    if (info.isErrorNone()) {
                        FRuntimeData.getInstance().setLiveRoomInfoP(info);
                        // The voice helper here is built from the view's activity, while the
                        // teardown above used the view's context.
                        AgoraHelper.getInstance(view.getActivity()).applyRoomInfo(info);
                        if (TextUtils.isEmpty(FRuntimeData.getInstance().getCurrentChannelName())) {
                            // 设置房间号
                            FRuntimeData.getInstance().setCurrentChannelName(info.getChannel_name());
                        }
                        // 进入房间
                        form.aClass = HomeActivity.class;
                        // view.getActivity() is cast to CoreActivity to open the room for result,
                        // so the view must belong to a CoreActivity or a ClassCastException is
                        // thrown inside the callback.
                        if (info.getType() == 2) {
                            ((CoreActivity) view.getActivity()).goToForResult(CpRoomActivity.class, form, 110);

                        } else {
                            ((CoreActivity) view.getActivity()).goToForResult(ChatRoomActivity.class, form, 110);
                        }
                    } else {

                        // Only error -1 gives feedback here, with a fixed fallback message when
                        // the reason is empty; other error codes just close the loading view.
                        if (info.getError() == -1) {

                            // 进入房间失败
                            if (!TextUtils.isEmpty(info.getError_url())) {
                                ControllerFactory.getInstance().getFunctionRouter().openWebView(info.getError_url(), true);
                            }
                            view.showToast(!TextUtils.isEmpty(info.getError_reason()) ? info.getError_reason()
                                    : "进入房间失败,请重试!");
                        }
                    }
                } else {
                    view.hideLoading();
                    view.showToast("进入房间失败，请检查网络");
                }
                view.hideLoading();
            }
        };
        // Unlike onActivityForm, the request is sent immediately, even in compat mode.
        UserManager.getInstance().requestRoomInfo(form, roomCallback);
    }


    @Override
    public void openWallet() {
        openActivity(NewFriendActiviy.class);

    }

    @Override
    public void openPersonalHome(String id) {
        // The id string is passed to joinChannel as the channel to join; no screen is opened.
        ChannelManager.getInstance().joinChannel(id);
    }


    @Override
    public void openTalentAuthSetting() {
        openActivity(TalentCertifactionActivity.class);
    }

    /**
     * 打开认证视频界面
     */
    @Override
    public void openVideoAuth() {
        // The cached user detail from UserManager decides: while a video review is pending, a
        // short toast on the current activity replaces the certification screen.
        if (UserManager.getInstance().getUserDetail().isWaitingVideo()){
            Toast.makeText(RuntimeData.getInstance().getCurrentActivity(),"审核中,请耐心等待~",Toast.LENGTH_SHORT).show();
        }else {
            openActivity(VideoCertificationActivity.class);
        }


    }

    /**
     * 打开认证语音界面
     */
    @Override
    public void openVoiceAuth() {
        // Same rule for voice: a pending voice review shows the toast instead of the screen.
        if (UserManager.getInstance().getUserDetail().isWaitingVoice()){
            Toast.makeText(RuntimeData.getInstance().getCurrentActivity(),"审核中,请耐心等待~",Toast.LENGTH_SHORT).show();
        }else {
            openActivity(SpeechAuthenticationActivity.class);
        }
    }


    @Override
    public void onMessage(String data) {
        // Uri.parse only splits the string; each query value comes from getQueryParameter, which
        // returns it decoded, or null when absent.
        Uri uri = Uri.parse(data);
        int room_id = 0;
        int user_id = 0;
        // A missing or empty id leaves room_id at 0. A value that is not a number makes
        // Integer.parseInt throw NumberFormatException out of onMessage, and no route runs.
        // A user_id that is not a number leaves user_id at 0.
        if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
            // 获取房间ID
            room_id = Integer.parseInt(uri.getQueryParameter("id"));
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter("user_id"))) {
            // 获取用户ID
            try {
                user_id = Integer.parseInt(uri.getQueryParameter("user_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every route below gets the same form, holding both ids and the full link in client_url,
        // whether or not it uses them.
        UserForm form = new UserForm();
        form.user_id = user_id;
        form.room_id = room_id;
        form.client_url = data;
        if (data.startsWith("app://home")) {
            Activity currentActivity = RuntimeData.getInstance().getCurrentActivity();
            // With no current activity the home link is ignored; inside a chat room it backs out
            // instead of starting HomeActivity.
            if (null != currentActivity) {
                if (currentActivity instanceof ChatRoomActivity) {
                    ((ChatRoomActivity) currentActivity).onBackPressed();
                } else {
                    // NEW_TASK with SINGLE_TOP: a HomeActivity already at the top of its task gets
                    // the intent instead of a second copy being stacked.
                    startActivityWithForm(HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        } else if (data.startsWith("app://users/new")) {
            // 第三方登陆
            startActivityWithForm(ThirdAuthActivity.class, null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (data.startsWith("app://users/logout")) {
            //退出当前登陆
            openSettings();
            // The logout link runs the teardown and shows the auth screen but, unlike logoutUser,
            // neither finishes other activities nor calls the session logout.
            startActivityWithForm(ThirdAuthActivity.class, null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (data.startsWith("app://users/update_info")) {
            // 进入完善资料界面
            startActivityWithForm(PerfectCustomerActivity.class, null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (data.startsWith("app://rooms/detail?id")) {
            // 房间详情
            startActivityWithForm(HomeActivity.class, form, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (data.startsWith("app://friends/new?new=1")) {
            // 好友列表
            startActivityWithOption(NewFriendActiviy.class, form, false);
        } else if (data.startsWith("app://friends")) {
            // 私信列表
            startActivityWithOption(ConversationActivity.class, form, false);
        } else if (data.startsWith("app://messages") && !data.startsWith("app://messages/show?user_id")) {
            // 消息中心
            startActivityWithOption(MessageInfoActivity.class, form, false);
        } else if (data.startsWith("app://users/other_detail?user_id")) {
            // 其他用户资料
            startActivityWithForm(DetailsActivity.class, form, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }else if (data.startsWith("app://users/detail")) {
            // 其他用户资料
            startActivityWithForm(DetailsActivity.class, form, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }else if (data.startsWith("app://messages/show?user_id")) {
            // 进入单聊界面
            MessageChatForm messageChatForm = new MessageChatForm();
            // nickname and avatar_url are copied only when present, so the form keeps its own
            // defaults otherwise.
            if (!TextUtils.isEmpty(uri.getQueryParameter("nickname")))
                messageChatForm.toNickName = uri.getQueryParameter("nickname");
            if (!TextUtils.isEmpty(uri.getQueryParameter("avatar_url")))
                messageChatForm.toUserAvatar = uri.getQueryParameter("avatar_url");
            // toUserId is the parsed user_id as text, so a missing or non-numeric user_id gives
            // the string "0".
            messageChatForm.toUserId = String.valueOf(user_id);
            openChat(messageChatForm);
        } else if (data.startsWith("app://back")) {
            // 返回键
            Activity currentActivity = RuntimeData.getInstance().getCurrentActivity();
            // The back link backs out of a chat room through its own handler and finishes any
            // other screen; with no current activity nothing happens.
            if (null != currentActivity) {
                if (currentActivity instanceof ChatRoomActivity) {
                    ((ChatRoomActivity) currentActivity).onBackPressed();
                } else {
                    currentActivity.finish();
                }
            }
        }
    }


    @Override
    public Class<? extends Activity> getActivityClass() {
        return MakeMoneyActivity.class;
    }


    @Override
    public void onLoginSuccess() {
        openActivity(MakeMoneyActivity.class);

    }

    @Override
    public void onUserUpdate(UserForm form) {
        openActivityWithForm(DetailsActivity.class, form);
    }

    /*群聊*/

    @Override
    protected void openGroupChatEntrance(String groupId,
                                         String heart_value, String total_user_count) {

        // Two chained requests: the group is first fetched by groupId, then its detail by the
        // numeric id from that response; the group screen opens only when both report error 0.
        final ApiController api = AppController.getApi();
        api.requestGroupChat(groupId,"",new DataCallback<GroupChatP>() {

            @Override
            public void dataCallback(GroupChatP groupP) {
                // A null or failed first response stops silently, with no toast.
                if (groupP != null
                        && groupP.getError() == 0) {

                    // group_chat is final so the inner callback can wrap it in the
                    // MessageChatForm; the screen gets the group from the first response, not from
                    // the detail response.
                    final GroupChatB group_chat = groupP.getGroup_chat();
                    api.requestGroupChatDetail(group_chat.getId() + "",
                            new DataCallback<GroupChatP>() {

                                @Override
                                public void dataCallback(
                                        GroupChatP groupchatInfo) {
                                    if (groupchatInfo != null) {
                                        if (groupchatInfo.getError() == 0) {
                                            AppNavigator.this.openActivityWithForm(GroupMainActivity.class,
                                                    new MessageChatForm(group_chat));
                                        } else {
                                            // Detail errors are toasted through the current
                                            // activity cast to SimpleCoreActivity; if the cast
                                            // fails or there is no current activity, the exception
                                            // is only logged.
                                            try {
                                                ((SimpleCoreActivity) RuntimeData
                                                        .getInstance()
                                                        .getCurrentActivity())
                                                        .showToast(groupchatInfo
                                                                .getError_reason());
                                            } catch (Exception e) {
                                                LogUtil.d("XX", "" + e.toString());
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onAgroaMsg(AgroaMsg object, Context mContext) {
        // The message is serialized to JSON with Gson and sent on the helper's signalling channel,
        // then the stored current seat is cleared without checking how the send went.
        String channelName = AgoraHelper.getInstance(mContext).getSignalChannel();
        AgoraHelper.getInstance(mContext).sendChannelMessage(channelName, new Gson().toJson(object));
        FRuntimeData.getInstance().setCurrentSeat(null);
    }

    @Override
    public void onChatMessage(MessageListener listener) {
        // Registers the listener with AgoraManager; onChatUpdate is the call that clears
        // listeners.
        AgoraManager.getInstance().addListener(listener);
    }

    @Override
    public void onChatUpdate(MessageListener listener) {
        super.onChatUpdate(listener);
        // clearListener takes no argument, so after the base handling it clears listeners
        // regardless of which one was passed in.
        AgoraManager.getInstance().clearListener();
    }

 /* 分享部分*/

    @Override
    public void shareContent(ShareDetailsP shareDetailsP) {
        // The share_platform string is compared with each Platform value to pick a share target.
        // An unmatched value leaves the target null, and it is still passed to shareDetails.
        // getShare_platform() must not return null, or equals throws.
        if (null != shareDetailsP) {
            SHARE_MEDIA show_media = null;
            if (shareDetailsP.getShare_platform().equals(ShareDetailsP.Platform.WX_FRIEND.getVelue())) {
                show_media = SHARE_MEDIA.WEIXIN;
            } else if (shareDetailsP.getShare_platform().equals(ShareDetailsP.Platform.WX_MOMENTS.getVelue())) {
                show_media = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (shareDetailsP.getShare_platform().equals(ShareDetailsP.Platform.SINAWEIBO.getVelue())) {
                show_media = SHARE_MEDIA.SINA;
            } else if (shareDetailsP.getShare_platform().equals(ShareDetailsP.Platform.QQ_FRIEND.getVelue())) {
                show_media = SHARE_MEDIA.QQ;
            } else if (shareDetailsP.getShare_platform().equals(ShareDetailsP.Platform.QQ_ZONE.getVelue())) {
                show_media = SHARE_MEDIA.QZONE;
            }
            com.umeng.share.ShareManager.getInstance().shareDetails(RuntimeData.getInstance().getCurrentActivity(), show_media, shareDetailsP);


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the share manager, using RuntimeData's current activity
        // rather than a caller-supplied one.
        com.umeng.share.ShareManager.getInstance().onActivityResult2(RuntimeData.getInstance().getCurrentActivity(), requestCode, resultCode, data);
    }

    @Override
    public void openRecharge() {
        com.umeng.share.ShareManager.getInstance().release2(RuntimeData.getInstance().getCurrentActivity());
    }

    @Override
    public void openChat(MessageChatForm messageChatForm) {
        // A chat screen already in front is finished before a new one starts, so it is replaced
        // rather than stacked.
        if (RuntimeData.getInstance().getCurrentActivity()
                instanceof ChatActivity) {
            RuntimeData.getInstance().getCurrentActivity().finish();
        }
        openActivityWithForm(ChatActivity.class, messageChatForm);
    }

    @Override
    public void openCall(CallInfoForm form) {
        // action "video" picks the video call screen; any other value, null included, picks
        // VioceRoomActivity. The literal is on the left, so a null action does not throw.
        openActivityWithForm("video".equals(form.action) ? VideoChatReadyActivity.class : VioceRoomActivity.class, form);
    }

    @Override
    public void onShareResult(Activity activity, int shareType, ShareDetailsP shareDetailsP) {
        // Each share outcome (platform, category, state) is reported to UserManager with a null
        // parameter map and the shared generalCallback.
        com.umeng.share.ShareManager.getInstance().shareDetailsByType(activity, shareType, shareDetailsP, new com.umeng.share.ShareResultCallback() {
            @Override
            public void onShareResult(int social_type, int cate, int state) {
                UserManager.getInstance().reportShare(social_type, cate, state, (Map) null, generalCallback);
            }
        });
    }

    @Override
    public void shareToPlatform(ShareDetailsP p) {
        MessageForm messageForm=new MessageForm();
        messageForm.setShareDetailsP(p);
        // Goes through AppController's navigator with a MessageForm that carries only the share
        // details.
        AppController.getNavigator().navigateTo(ShareInfoActivity.class,messageForm);
    }

    @Override
    public void openFeedDetail(String id) {
        MessageForm messageForm=new MessageForm();
        messageForm.setFeedId(id);
        // The MessageForm carries only the feed id to FeedsDetailsActivity.
        openActivityWithForm(FeedsDetailsActivity.class,messageForm);
    }


    @Override
    public void openSystemMessages() {
       openActivity(SysnotifyActivity.class);
    }

    @Override
    public void openNotification() {
        // Notifications open the same system message screen.
        openSystemMessages();
    }

    @Override
    public void onShareDetails(ShareDetailsP shareDetailsP) {
        // Same path as shareToPlatform.
        shareToPlatform(shareDetailsP);
    }

    @Override
    public void shareToChat(MessageChatForm msg,ShareDetailsP p) {
        // Nothing is sent unless both the chat form and the share details are present.
        if (null!=msg&&null!=p) {
            EMMessage message;
            // Chat type "user" sends a one-to-one text message to msg.toUserId; any other type is
            // treated as a group, addressed by the group's group_id, while extra_group_chat_id
            // carries its numeric id. getChatType() must not return null.
            if (msg.getChatType().equals("user")) {
                // 单聊
                message = EMMessage.createTxtSendMessage(p.getDescription(), msg.toUserId);
                // Both branches set the same three share keys (title, image, click url); only the
                // sender, receiver and group metadata differ.
                message.setAttribute("shareContent_title", p.getTitle());
                message.setAttribute("shareContent_image", p.getImage_url());
                message.setAttribute("shareContent_ClickUrl", p.getUrl());
                message.setAttribute("chat_to_avatar", msg.toUserAvatar);
                message.setAttribute("chat_to_nick_name", msg.toNickName);
                message.setAttribute("chat_from_avatar", AppController.getApi().getCurrentUser().getAvatar_small_url());
                message.setAttribute("chat_from_nick_name", AppController.getApi().getCurrentUser().getNickname());

            } else {
                // 发布到群聊

                message = EMMessage.createTxtSendMessage("2131296368分享", msg.getGroupChat().getGroup_id());
                // createTxtSendMessage builds a one-to-one message, so the type is switched to
                // group chat here.
                message.setChatType(EMMessage.ChatType.GroupChat);
                message.setAttribute("shareContent_title", p.getTitle());
                message.setAttribute("shareContent_image", p.getImage_url());
                message.setAttribute("shareContent_ClickUrl", p.getUrl());
                message.setAttribute("extra_group_from_user_id", AppController.getApi().getCurrentUser().getId());
                message.setAttribute("chat_from_avatar", AppController.getApi().getCurrentUser().getAvatar_small_url());
                message.setAttribute("chat_from_nick_name", AppController.getApi().getCurrentUser().getNickname());
                message.setAttribute("extra_group_name", msg.getGroupChat().getName());
                message.setAttribute("extra_group_avatar", msg.getGroupChat().getAvatar_file_small_url());
                message.setAttribute("extra_group_chat_id", msg.getGroupChat().getId());
                message.setAttribute("Reminder_role", msg.getGroupChat().getRole());
            }

            // ROOMSHARECONTENT marks a room share; every other platform value is labelled as a
            // joke share.
            if (p.getShare_platform().equals(ShareDetailsP.Platform.ROOMSHARECONTENT.getVelue())) {
                // 分享房间
                message.setAttribute("shareContent_type", "RoomshareContent");
            } else {
                // 分享段子
                message.setAttribute("shareContent_type", "JokeshareContent");
            }
            if (null!=message) {
                // Chat_SupportType tags the message as a share; it is sent and then also saved to
                // the local store.
                message.setAttribute("Chat_SupportType", "ShareType");
                EMClient.getInstance().chatManager().sendMessage(message);
                EMClient.getInstance().chatManager().saveMessage(message);

            }
        }
    }

    @Override
    public boolean isAvailable() {
        // True only while a chat room or single chat screen is in front; a null current activity
        // fails both instanceof checks.
        Activity activity = RuntimeData.getInstance().getCurrentActivity();
        if (activity instanceof ChatRoomActivity || activity instanceof ChatActivity) {
            return true;
        }
        return false;
    }

    @Override
    public void onSeatChanged(int seatId, int status) {
        Activity activity = RuntimeData.getInstance().getCurrentActivity();
        // Seat changes reach a ChatActivity in front unless it is also a GroupMainActivity;
        // otherwise they are dropped.
        if (activity instanceof ChatActivity && !(activity instanceof GroupMainActivity)) {
            ((ChatActivity) activity).onCpStateChanged(seatId, status);
        }
    }

    @Override
    public void updateRemoteMute(int state) {
        // State 1 mutes remote audio; any other value unmutes it.
        AgoraHelper.getInstance(RuntimeData.getInstance().getContext()).setRemoteMute(state == 1);
    }

    @Override
    public void updateLocalMute(int state) {
        // Inverse mapping for the microphone: state 1 disables it, any other value enables it.
        // Example: 0 enables, 1 disables.
        AgoraHelper.getInstance(RuntimeData.getInstance().getContext()).setMicEnabled(state != 1);
    }

    @Override
    public void sendAgoraMessage(String channel, String content) {
        // The signalling account that is logged in (the current user's id) is the sender.
        AgoraHelper.getInstance(RuntimeData.getInstance().getContext()).sendChannelMessage(channel, content);
    }

    @Override
    public void stopAgora() {
        // Logs the helper out entirely; openSettings leaves the seat and channel but never calls
        // logoutAll.
        AgoraHelper.getInstance(RuntimeData.getInstance().getContext()).logoutAll();
    }

    @Override
    protected void openTopic(String topicId, String topicName) {
        MessageForm messageForm=new MessageForm();
        messageForm.setTopicId(topicId);
        messageForm.setTopicName(topicName);
        // Topic id and name travel in a MessageForm to the feed navigator, which opens the topic.
        FeedNavigator.getInstance().openTopicMain(messageForm);
    }

    @Override
    public void onRefresh() {
        openActivity(FindFriendActivity.class);
    }

    @Override
    public void onLiveStart() {
        openActivity(YWQrCodeActivity.class);
    }

    @Override
    public void onLiveStop() {
        openActivity(CallHistoryActivity.class);
    }

    @Override
    public void onMicOn() {
        openActivity(NewFriendActiviy.class);
    }

    @Override
    public void onMicOff() {
        openActivity(AddFriendActivity.class);
    }

    /**
     * Latest popup created by sendGift; onLogout drops the reference.
     */
    private GiftPopup giftDialog = null;

    @Override
    public void onGeneralResult(Activity activity, GeneralResultP p) {
        // The third_auth flag is reset to false whenever it is found set.
        if (SharedPrefs.getInstance().getBoolean("third_auth")) {
            SharedPrefs.getInstance().putBoolean("third_auth", false);
        }
        // third_auth_record picks which third-party authorization to revoke: 1, 2 and 3 each map
        // to a share medium, while 0, negative and other values revoke nothing. Example: 2 maps to
        // SHARE_MEDIA.QQ and revokes that authorization.
        int type = SharedPrefs.getInstance().getInt("third_auth_record");
        if (type > 0) {
            SHARE_MEDIA share_media = null;
            switch (type) {
                case 1:
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case 2:
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case 3:
                    share_media = SHARE_MEDIA.SINA;
                    break;
            }

            if (null != share_media) {
                com.umeng.share.ShareManager.getInstance().revokeAuth(activity, share_media);
            }
        }
        // After any revocation, forced logout runs through the function router with the result's
        // sid as the page and an empty message, so p must not be null.
        AppController.getControllerFactory().getFunctionRouter().onForcedLogout(p.getSid(), "");
    }

    @Override
    public void sendGift(Context context, int room_id, int to_user_id, GiftInfoP giftInfoP, GiftInfoP comboP, GiftSendCallback callback) {
        // A new popup is built on each call, so it carries the current room, user, gift and
        // callback.
        giftDialog = new GiftPopup(context, room_id, to_user_id, giftInfoP, comboP, callback);
        // The popup is shown at once; the field keeps the newest one, replacing any earlier
        // reference.
        giftDialog.show();
    }

    @Override
    public void onLogout() {
        // Only the reference is cleared.
        if (null != giftDialog) {
            giftDialog = null;
        }
    }

    /**
     * 查看达人信息
     */

    @Override
    public void openAnchorDetail(AnchorDetailP a) {
        // The anchor detail object itself is handed to AnchorShowActivity as its form.
        openActivityWithForm(AnchorShowActivity.class, a);
    }


    @Override
    public void onWebViewReady(Context context,String noMarkedJokes, View view) {
        // Null or empty input shows nothing. IllegalStateException and JsonParseException from
        // parsing are caught here.
        if(!TextUtils.isEmpty(noMarkedJokes)){
            Gson gson =new Gson();
            try {
                // The JSON must describe a FeedsB; the parsed feed and the given view are used to
                // build the bottom bar.
                final FeedsB feed=gson.fromJson(noMarkedJokes,FeedsB.class);
                // Comment taps open the feed details, the share popup hook adds nothing, and like
                // or step actions become voteFeed calls.
                new FeedBottomBar(context, feed,view) {
                    @Override
                    protected void onCommentClicked() {
                        FeedNavigator.getInstance().openFeedDetails(feed);
                    }

                    @Override
                    protected void onSharePopupShown() {

                    }

                    @Override
                    protected void postAction(String relation, String mLikeFeedData) {
                        // likeUser votes with action 0 (like) and stepUp with action 1 (step);
                        // other relation strings are ignored, and relation must not be null. Both
                        // pass false as the relation flag.
                        if (relation.equals("likeUser")) {
                            voteFeed(false, mLikeFeedData,0);
                        } else if (relation.equals("stepUp")) {
                            voteFeed(false, mLikeFeedData,1);
                        }
                    }
                };
            }catch (IllegalStateException e){

            }catch (JsonParseException e){

            }
        }
    }




    /**
     * 投票
     *
     * @param action   1 为踩, 否则为点赞
     */
    public void voteFeed( boolean relation, String id, int action) {
        // Action 1 calls stepFeed; any other value, for example 0, calls likeFeed. relation and id
        // are passed through unchanged.
        if (action == 1) {
            FeedService.getInstance().stepFeed(relation,
                    id, new DataCallback<SimpleResultP>() {
                        @Override
                        public void dataCallback(SimpleResultP object) {
                             handleResult(object);
                        }
                        public void handleResult(SimpleResultP p){
                        }
                    });
        } else {
            FeedService.getInstance().likeFeed( relation,
                    id, new DataCallback<SimpleResultP>() {
                        @Override
                        public void dataCallback(SimpleResultP object) {
                            // The like callback handles a result only when it is non-null and
                            // error-free; the step callback passes every result on, null included.
                            if (object != null && object.isErrorNone()) {
                                 handleResult(object);
                            }
                        }
                        public void handleResult(SimpleResultP p){
                        }
                    });
        }
    }
}
