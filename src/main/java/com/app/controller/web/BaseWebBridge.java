package com.app.controller.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.activity.CoreActivity;
import com.app.activity.WebActivity;
import com.app.callback.ResultCallback;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.event.EventData;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.callback.GiftSendCallback;
import com.app.model.FRuntimeData;
import com.app.model.RouterForm;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.form.Form;
import com.app.model.form.PayForm;
import com.app.model.form.WeexEventForm;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.JsB;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.msg.MessageManager;
import com.app.pay.PayManager;
import com.app.iview.IBaseView;
import com.app.util.FileUtils;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.utils.BaseLocationManager;
import com.app.utils.CommonUtils;
import com.app.wxpay.WxPayManager;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base controller that routes app:// URLs and exposes JavaScript bridge methods to web pages.
 */
public abstract class BaseWebBridge extends BaseController {

    private ResultCallback resultCallback = null;
    /**
     * Holds the last positive message count passed to sendRouterMessage; a zero or negative count
     * leaves it unchanged.
     */
    private int msgNumber = 0;

    /**
     * Monitor for the registered check in registerComponent; once registered is true, later calls
     * return at once.
     */
    private String lock = "";
    private boolean registered = false;
    /**
     * 震动马达
     */
    private Vibrator vibrator;
    /**
     * Created by requestLocation on its first call and reused by every later call.
     */
    private com.app.utils.BaseLocationManager locationManager = null;

    @Override
    public void initApi() {
        // Sets the API version on the host config before the message manager starts.
        getHost().getConfig().api_version = "1.5";
        MessageManager.getInstance().start();
    }

    @Override
    public void reportCid() {
        AppController.getInstance().initCid(RuntimeData.getInstance().getCid(), RuntimeData.getInstance().getCidFrom());
    }

    @Override
    public boolean openWeixinScheme(String url) {
        boolean isHandler = false;
        if (url != null && url.equals("weixin://")) {
            Intent intent = new Intent();
            // Targets the launcher activity of the messaging package by explicit component, with
            // MAIN action and LAUNCHER category, so the app opens at its start screen.
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK lets the launch work even when the RuntimeData context is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setComponent(cmp);
            try {
                RuntimeData.getInstance().getContext()
                        .startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(RuntimeData.getInstance().getContext(), "未检测到微信", Toast.LENGTH_SHORT).show();
            }
            // Counts as handled even when the launch failed and only the toast appeared, so the
            // superclass never sees this URL.
            isHandler = true;
        }
        return isHandler ? isHandler : super.openWeixinScheme(url);
    }

    @Override
    public void logUser(String uid) {
        LogUtil.i("mirel", "context:" + getHost().getContext() + " userId:" + uid);
    }

    @Override
    public void checkUpdate(boolean isManual, DataCallback<UpdateP> callBack) {
        Context context = RuntimeData.getInstance().getContext();
        // Gathers build, device and channel details as name/value pairs, then copies them in order
        // onto the upgrade query string; the result is parsed into UpdateP and passed to callBack.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("versionCode", "" + ScreenUtil.getVersionCode(context)));
        params.add(new NameValuePair("versionName", ScreenUtil.getVersionName(context)));
        params.add(new NameValuePair("fr", RuntimeData.getInstance().getAppConfig().channel));
        params.add(new NameValuePair("platform", "android"));
        params.add(new NameValuePair("platform_version", Build.VERSION.RELEASE));
        params.add(new NameValuePair("code", RuntimeData.getInstance().getAppConfig().xCode));
        // For a screen 1080 wide and 1920 high this sends resolution=1080x1920.
        params.add(new NameValuePair("resolution", ScreenUtil.getWidth(context) + "x" + ScreenUtil.getHeight(context)));
        params.add(new NameValuePair("ua", Build.MODEL));
        params.add(new NameValuePair("isWifi", "true"));
        UserManager.Query url = new UserManager.Query("/api/soft_versions/upgrade");
        for (NameValuePair param : params) {
            url.add(param.getName(), param.getValue());
        }
        HTTPCaller.Instance().get(UpdateP.class, url.toString(), callBack);
    }


    @Override
    public void queryPayments(String payType, DataCallback<PaymentsP> callBack) {
        AppController.getInstance().getPayments(payType, callBack);
    }

    @Override
    public boolean payByGateway(PayForm payForm) {
        return PayManager.getInstance().pay(payForm);
    }

    @Override
    public boolean payByWeixin(PayForm payForm) {
        return WxPayManager.getInstance().pay(payForm);
    }

    @Override
    public boolean payByOther(PayForm payForm) {
        // Reports that no other payment channel exists unless a subclass overrides it.
        return false;
    }

    @Override
    public void onShareData(ShareB shareParams) {
    }

    @Override
    public void onGeneralRequest(String url, String method, String params, DataCallback<GeneralResultP> callBack) {
    }

    @Override
    public void requestGeneralResult(DataCallback<GeneralResultP> callback) {
        AppController.getInstance().getGeneralResult(callback);
    }

    @Override
    public void setLoginStatus2(boolean isLogin) {
        RuntimeData.getInstance().setLoginStatus(isLogin);
    }

    public void onReady() {
    }

    /**
     * 发送路由消息
     */
    public void sendRouterMessage(RouterForm form) {
        // Sent through LocalBroadcastManager, so only receivers registered inside this app for
        // action.weex.global.event get it; the WeexEventForm named messageRouter goes in the param
        // extra.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getHost().getAppContext());
        Intent intent = new Intent();
        intent.setAction("action.weex.global.event");

        WeexEventForm weexForm = new WeexEventForm();
        HashMap<String, Object> map = new HashMap<String, Object>();
        weexForm.name = "messageRouter";

        map.put("uid", form.getUid());
        map.put("type", form.getType());

        // The url key is added only when the form has a non-empty URL.
        if (!TextUtils.isEmpty(form.getUrl())) {
            map.put("url", form.getUrl());
        }
        // A count of 3 is stored in msgNumber and sent as number; a count of 0 leaves out the
        // number key.
        if (form.getMsgNumber() > 0) {
            msgNumber = form.getMsgNumber();
            map.put("number", form.getMsgNumber());
        }
        weexForm.params = map;
        intent.putExtra("param", weexForm);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void registerComponent() {
        // Returns early when an earlier call already set registered to true; otherwise the flag is
        // set to true below.
        synchronized (lock) {
            if (registered) return;
            registered = false;
        }
        try {
            registered = true;
        } catch (Exception e) {
            LogUtil.d("XX", "registerComponent:" + e.toString());
        }
    }

    private String getSid2() {
        String sid2 = RuntimeData.getInstance().getSid();
        return sid2;
    }

    @Override
    public boolean routeUrl(String url) {
        // Both ids default to 0 and stay 0 when the parameter is missing or not an int, e.g.
        // id=abc is logged and ignored.
        int roomId = 0;
        int userId = 0;

        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
            try {
                roomId = Integer.parseInt(uri.getQueryParameter("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter("user_id"))) {
            try {
                userId = Integer.parseInt(uri.getQueryParameter("user_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserForm userForm = new UserForm();
        userForm.user_id = userId;
        userForm.room_id = roomId;

        // Dispatch uses the first prefix that matches. Prefixes ending in ?id or ?user_id also
        // require that parameter to come first in the query.
        if (url.startsWith("app://home")) {
            openHomePage();
        } else if (url.startsWith("app://users/new")) {
            openNewUser();
        } else if (url.startsWith("app://users/logout")) {
            logoutUser();
        } else if (url.startsWith("app://back")) {
            // 回退上一个页面
            Activity activity = RuntimeData.getInstance().getCurrentActivity();
            if (null != activity) {
                activity.finish();
            }
        } else if (url.startsWith("app://users/update_info")) {
            openUpdateInfo();
        } else if (url.startsWith("app://rooms/detail?id")) {
            openChatRoom(userForm);
        } else if (url.startsWith("app://users/other_detail?user_id")) {
            openUserDetail(userForm);
        } else if (url.startsWith("app://users/detail")) {
            openUserInfo();
        } else if (url.startsWith("app://messages/show?user_id")) {
            MessageChatForm msgForm = new MessageChatForm();
            if (!TextUtils.isEmpty(uri.getQueryParameter("nickname"))) {
                msgForm.toNickName = uri.getQueryParameter("nickname");
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("avatar_url"))) {
                msgForm.toUserAvatar = uri.getQueryParameter("avatar_url");
            }
            msgForm.toUserId = String.valueOf(userId);
            openChat(msgForm);
        } else if (url.startsWith("app://share?")) {
            // Only non-empty query parameters are copied onto the share details; a non-numeric
            // share_history_id is logged and left unset.
            ShareDetailsP shareDetails = new ShareDetailsP();

            String title = uri.getQueryParameter("title");
            String description = uri.getQueryParameter("description");
            String image_url = uri.getQueryParameter("image_url");
            String share_url = uri.getQueryParameter("share_url");
            String platform = uri.getQueryParameter("platform");
            String share_history_id = uri.getQueryParameter("share_history_id");
            String type = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(title)) {
                shareDetails.setTitle(title);
            }
            if (!TextUtils.isEmpty(description)) {
                shareDetails.setDescription(description);
            }
            if (!TextUtils.isEmpty(image_url)) {
                shareDetails.setImage_url(image_url);
            }
            if (!TextUtils.isEmpty(share_url)) {
                shareDetails.setUrl(share_url);
            }
            if (!TextUtils.isEmpty(platform)) {
                shareDetails.setShare_platform(platform);
            }
            if (!TextUtils.isEmpty(share_history_id)) {
                try {
                    shareDetails.setShare_history_id(Integer.parseInt(share_history_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(type)) {
                shareDetails.setType(type);
            }

            shareContent(shareDetails);
        } else if (url.startsWith("app://feeds/detail")) {
            // Nothing opens when id is missing or empty.
            if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                openFeedDetail(uri.getQueryParameter("id"));
            }
        } else if (url.startsWith("app://system_messages")) {
            openSystemMessages();
        } else if (url.startsWith("app://group_chats/detail")) {
            if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                openGroupChat(uri.getQueryParameter("id"));
            }
        } else if (url.startsWith("app://group_chats/entrance?")) {
            MessageChatForm msgForm = new MessageChatForm();
            String name = "";
            String content = "";
            if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                // Opens the entrance with the id and empty strings for both nickname arguments.
                openGroupChatEntrance(uri.getQueryParameter("id"), name, content);
            }
        } else if (url.startsWith("app://feed_topics")) {
            // Both the topic id and the topic name must be non-empty, otherwise nothing opens.
            if (!TextUtils.isEmpty(uri.getQueryParameter("feed_topic_id")) && !TextUtils.isEmpty(uri.getQueryParameter("feed_topic_name"))) {
                openFeedTopic(uri.getQueryParameter("feed_topic_id"), uri.getQueryParameter("feed_topic_name"));
            }
        } else if (url.startsWith("app://video_auth")) {
            openVideoAuth();
        } else if (url.startsWith("app://voice_auth")) {
            openVoiceAuth();
        } else if (url.startsWith("app://talent_auth_histories/setting")) {
            openTalentAuthSetting();
        }
        // Returns true for every URL, including one that matches no prefix.
        return true;
    }


    public abstract boolean isAvailable();

    public abstract void openRecharge();

    public abstract void openWallet();

    public abstract void openSettings();

    public abstract void openPersonalHome(String userId);

    public abstract void openMyProfile();

    public abstract void openUserInfo();

    public abstract void openHomePage();

    public abstract void openUpdateInfo();

    public abstract void openNewUser();

    public abstract void logoutUser();

    public void onActivityForm(final CoreActivity activity, final UserForm userForm) {

    }

    @Override
    public void onUrlLoaded(String actionUrl, String json, ResultCallback callback) {
        super.onUrlLoaded(actionUrl, json, callback);
        routeUrl(actionUrl);
    }

    public void onUserForm(final IBaseView view, final UserForm userForm) {
    }

    public abstract void openNotification();

    public abstract void openChat(MessageChatForm form);

    public abstract void shareToChat(MessageChatForm form, ShareDetailsP shareDetails);

    public abstract void openUserDetail(UserForm userForm);

    public abstract void openRouter(RouterForm form);

    public abstract void openAnchorDetail(AnchorDetailP anchorDetail);

    public abstract void shareContent(ShareDetailsP shareDetails);

    public abstract void onShareDetails(ShareDetailsP shareDetails);

    public abstract void openGroupChat(String toUserId);

    public abstract void openSystemMessages();

    public abstract Class<? extends Activity> getActivityClass();

    /** 网页上要放一条动态的操作栏时：feedJson 是这条动态（FeedsB）的 JSON，view 里有操作栏 */
    public void onWebViewReady(Context context, String feedJson, View webView) {
    }

    public void onMessage(String message) {
    }

    public void startActivityWithForm(Class<? extends Activity> name, Form form, int requestCode) {
        // Delegates to the host, passing false as the third argument along with the given request
        // code.
        getHost().startActivity(name, form, false, requestCode);
    }

    @Override
    public void onForm(Form form) {

    }

    @Override
    public void onUserChanged(String userId) {
    }

    public abstract void onLoginSuccess();

    public abstract void onLogout();

    public abstract void onRefresh();

    public abstract void onLiveStart();

    public abstract void onLiveStop();

    public abstract void onMicOn();

    public abstract void onMicOff();

    public void leaveLiveRoom(DataCallback<Boolean> callback) {
        if (FRuntimeData.getInstance().getCurrentSeat() != null) {
            AgroaMsg msg = new AgroaMsg();
            msg.action = AgroaMsg.ActionType.MODIFYRSEAT.getVelue();
            LiveSeatB currentLocal = FRuntimeData.getInstance().getCurrentSeat();
            // The seat is marked empty by setting its user id to 0, then sent as a MODIFYRSEAT
            // message through onAgroaMsg, which does nothing here unless overridden.
            currentLocal.setUser_id(0);
            msg.seatInfo = currentLocal;
            onAgroaMsg(msg, RuntimeData.getInstance().getContext());
        }
        // Only a positive room id sends a leave request; otherwise callback gets false at once.
        if (FRuntimeData.getInstance().getCurrentRoomId() > 0) {
            AppController.getInstance().leaveRoom(FRuntimeData.getInstance().getCurrentRoomId(), new DataCallback<GeneralResultP>() {

                @Override
                public void dataCallback(GeneralResultP object) {
                    handleResult(object);
                }

                public void handleResult(GeneralResultP object) {
                    // On success the room id is reset to 0, so a second call reports false without
                    // a request; a null or error result reports false and keeps the id.
                    if (object != null && object.isErrorNone()) {
                        FRuntimeData.getInstance().setCurrentRoomId(0);
                        callback.dataCallback(true);
                    } else {
                        callback.dataCallback(false);
                    }
                }
            });
        } else {
            callback.dataCallback(false);
        }

    }

    public abstract void onSeatChanged(int seatId, int userId);

    @Override
    public void requestLocation(final DataCallback<double[]> callback) {
        // The location manager is built from the RuntimeData context only once, then each call
        // runs locate with the new callback.
        if (locationManager == null) {
            locationManager = new BaseLocationManager(RuntimeData.getInstance()
                    .getContext());
        }
        locationManager.locate(callback);

    }

    public void onAgroaMsg(AgroaMsg agroaMsg, final Context context) {
    }

    public void onEventReceived(EventData data) {

    }

    public void onEventUpdated(EventData data) {
    }

    public void onUserUpdate(UserForm form) {
    }

    public abstract void openRoomDetail(String type, String roomId, int sessionId, String passwd);

    public void openChatRoom(UserForm form) {
        // Passes this action string and the form to the app router instead of starting an activity
        // directly.
        Intent intent = new Intent("enterchatroom from chatroom");
        AppController.getRouter().routeIntent(intent, form);
    }


    protected void openFeedTopic(String feedTopicId, String feedTopicName) {
        // Delegates to openTopic; routeUrl calls this only when both id and name are non-empty.
        openTopic(feedTopicId, feedTopicName);
    }

    protected abstract void openGroupChatEntrance(String toUserId, String toNickName, String fromNickName);


    public abstract void openFeedDetail(String feedId);

    public String getPicturesDir() {
        // Pictures folder under the storage path for 0L; createDir runs on every call so callers
        // can write into it at once.
        String dirPath = FileUtils.getStoragePath(0L) + "Pictures";
        FileUtils.createDir(dirPath);
        return dirPath;
    }

    @JavascriptInterface
    public void saveImage(final String info) {
        LogUtil.e("XX", "JS调用saveImage:" + info);
        // The JSON is mapped onto JsB; input that yields null does nothing.
        JsB jsb = JSON.parseObject(info, JsB.class);
        if (jsb != null) {
            // The name is img_ plus the current time in milliseconds with a .jpg suffix, whatever
            // the source format.
            final String imgPath = getPicturesDir() + File.separator + "img_" + System.currentTimeMillis() + ".jpg";
            // A file_type of base64 means data holds the encoded image; any other type treats data
            // as a URL to download.
            if (jsb.getFile_type().equals("base64")) {
                // the first 22 characters are the data URI prefix
                if (jsb.getData() == null || jsb.getData().length() < 22) {
                    return;
                }
                CommonUtils.decodeBase64ToFile(jsb.getData().substring(22), imgPath);

                // Asks the media scanner to add the new file to the media store.
                RuntimeData.getInstance().getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
            } else {
                AppController.getInstance().downloadFile(jsb.getData(), imgPath, null, new ProgressUIListener() {
                    @Override
                    public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                        //下载进度的回调在此可以不处理
                    }

                    @Override
                    public void onUIProgressFinish() {
                        // The scan is asked for only after the download ends, once the file is
                        // complete.
                        RuntimeData.getInstance().getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
                    }
                });
            }
            LogUtil.e("XX", "JS调用saveImage:图片路径:" + imgPath);
        }
    }

    @JavascriptInterface
    public void saveMusic(final String path) {
        LogUtil.e("XX", "JS调用saveMusic:" + path);
        // An empty or null path does nothing; otherwise the URL is saved as music_ plus
        // milliseconds with .mp3, and the end of the download is only logged.
        if (!TextUtils.isEmpty(path)) {
            final String musicPath = FileUtils.getMusicPath() + File.separator + "music_" + System.currentTimeMillis() + ".mp3";
            AppController.getInstance().downloadFile(path, musicPath, null, new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                }

                @Override
                public void onUIProgressFinish() {
                    LogUtil.e("XX", "JS调用saveMusic下完了:" + musicPath);
                }
            });
        }
    }

    /**
     * JS调用的是这个
     *
     * @param info
     */
    @JavascriptInterface
    public void saveImageBase64(final String info) {
        LogUtil.e("XX", "JS调用saveImageBase64:" + info);
        // Input shorter than 22 characters is ignored; unlike saveImage, no media scan is asked
        // for after writing.
        if (info != null && info.length() >= 22) {
            final String imgPath = getPicturesDir() + File.separator + "img_" + System.currentTimeMillis() + ".jpg";
            CommonUtils.decodeBase64ToFile(info.substring(22), imgPath);
        }
    }

    @JavascriptInterface
    public void vibrate() {
        // The service is fetched from the application context once and kept for later calls.
        if (vibrator == null) {
            vibrator = (Vibrator) RuntimeData.getInstance().getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Android reads this pattern as wait 500 ms, vibrate 200 ms, pause 500 ms, vibrate 200 ms;
        // repeat index -1 plays it only once.
        vibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }


    public abstract void openVideoAuth();

    public abstract void openVoiceAuth();

    public abstract void openTalentAuthSetting();

    @JavascriptInterface
    public void closeWebView() {
        Activity activity = RuntimeData.getInstance().getCurrentActivity();
        // Only a WebActivity on top is finished, so a call made while another screen is current
        // leaves it open.
        if (activity != null && activity instanceof WebActivity) {

            activity.finish();
        }

        // closeLiveRoom runs when the current room id is 0, for example after leaveLiveRoom
        // succeeded.
        if (FRuntimeData.getInstance().getCurrentRoomId() == 0) {
            closeLiveRoom();
        }
    }

    @JavascriptInterface
    public void mikeSwitchController(String parament) {
        try {

            // Expects JSON such as {"state":1}, which calls onMikeState(1); bad JSON or a missing
            // state key is logged and nothing is called.
            JSONObject object = new JSONObject(parament);
            int micstate = object.getInt("state");
            onMikeState(micstate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hornSwitchController(String parament) {

        try {
            // Same format as the mic switch: {"state":0} calls onHornState(0), and a parse failure
            // is only logged.
            JSONObject object = new JSONObject(parament);
            int hornstate = object.getInt("state");
            onHornState(hornstate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void joinLiveChannel(String jsondata) {
        try {
            // Both channel_key and channel_name must be present as strings; if either is missing
            // getString throws and joinChannel is not called.
            JSONObject object = new JSONObject(jsondata);
            String channelKey = object.getString("channel_key");
            String channel = object.getString("channel_name");
            joinChannel(channelKey, channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void leaveChannel() {
        System.out.print("leaveChannel:");
        // Only calls closeLiveRoom, which is a no-op here unless overridden.
        closeLiveRoom();

    }

    @JavascriptInterface
    public void appCloseWebViewCall(String parma) {
        try {
            // A non-empty parameter turns on JS control before the JSON is parsed, so the flag
            // stays set even when parsing fails; an empty or null parameter closes the web view.
            if (!TextUtils.isEmpty(parma)) {// 控制按键
                FRuntimeData.getInstance().setJsControl(true);
                JSONObject json = new JSONObject(parma);
                int state = json.getInt("state");
            } else {
                closeWebView();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void sendGift(Context context, int sendNumber, int receiveId, GiftInfoP formGiftPager, GiftInfoP formCallback, GiftSendCallback gift);

    @Override
    public void onUrlClose(String actionUrl) {
        super.onUrlClose(actionUrl);
        if (!TextUtils.isEmpty(actionUrl) && actionUrl.equals("app://close/web/game/local")) {
            leaveChannel();
            closeWebView();
        }

    }

    public void onShareResult(Activity activity, int requestCode, ShareDetailsP shareDetails) {

    }

    public void onGeneralResult(Activity activity, GeneralResultP resultP) {
    }

    public void onHornState(int state) {
    }

    public void onMikeState(int state) {
    }

    public void joinChannel(String channel_key, String channel_name) {
    }

    public void closeLiveRoom() {

    }

    @Override
    public void onThirdLogin(ThirdLogin info, String openId, ResultCallback callback) {

    }

    @Override
    public void onThemes(DataCallback<ClientThemesP> callback) {

    }

    @Override
    public void returnJson(String json, ResultCallback callback) {
        // The callback gets the raw json string together with a new, empty fastjson object.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        LogUtil.d("tavin", "" + jsonObject.toString());
        callback.onResult(json, jsonObject);
    }
}
