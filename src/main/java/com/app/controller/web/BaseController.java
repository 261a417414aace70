/*
 * Base router that opens activities, sends addresses down different paths by their prefix,
 * forwards room-entry requests, and offers many hooks that the web bridge and other app code call.
 * Host resolves a context from RuntimeData, preferring the current activity, and starts activities
 * with an optional Form extra under CoreActivity.PARAM. openUrl turns server paths into full
 * addresses with RuntimeData.getURL and ends at openWebView, while enterRoom and routeIntent end
 * at onActivityForm. Most hooks here do nothing or return false, so what they do depends on a
 * subclass overriding them.
 */
package com.app.controller.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.callback.GiftSendCallback;
import com.app.callback.ResultCallback;
import com.app.controller.DataCallback;
import com.app.form.CallInfoForm;
import com.app.form.UserForm;
import com.app.listener.MessageListener;
import com.app.model.APIDefineConst;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.form.Form;
import com.app.model.form.PayForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.model.protocol.bean.ThirdLogin;

/**
 * 路由的基类：打开页面（表单随 Intent 以 CoreActivity.PARAM 传过去）、打开地址（app:// 链接、接口服务器上的网页、
 * 完整网址）、进房间，以及网页桥和应用其它部分调用的各个钩子。这里不认识任何具体页面：
 * 具体页面由子类（Application 设给 AppController 的路由）给出，钩子默认什么也不做
 */
public abstract class BaseController {
    private final Host host = new Host();

    /**
     * 应用环境：context、配置和打开页面
     */
    public static class Host {
        /**
         * One Config per Host, and getConfig returns that same object each time, so every caller
         * reads and changes the same values.
         */
        private final Config config = new Config();

        /** 应用的 context */
        public Context getAppContext() {
            Context context = RuntimeData.getInstance().getContext();
            // Returns the application-wide context rather than the stored one, or null when
            // RuntimeData holds no context yet.
            return context == null ? null : context.getApplicationContext();
        }

        /** 当前页面；没有当前页面时为应用的 context */
        public Context getContext() {
            Activity activity = RuntimeData.getInstance().getCurrentActivity();
            // This can still be null when RuntimeData has neither a current activity nor a
            // context.
            return activity != null ? activity : getAppContext();
        }

        public Config getConfig() {
            return config;
        }

        /**
         * 打开一个页面，form 随 Intent 传过去（下一个页面用 getParam 取出）
         *
         * @param forResult 为 true 时由当前页面 startActivityForResult，code 为请求码；
         *                  为 false 时 code 是加在 Intent 上的 flags（0 为不加）
         */
        public void startActivity(Class<? extends Activity> target, Form form, boolean forResult, int code) {
            Activity current = RuntimeData.getInstance().getCurrentActivity();
            // With no current activity, the application context is used so a page can still be
            // opened from code that has no activity.
            Context context = current != null ? current : getAppContext();
            // Without a context or a target class the call returns silently; the caller gets no
            // signal that nothing was opened.
            if (context == null || target == null) {
                return;
            }
            Intent intent = new Intent(context, target);
            if (form != null) {
                intent.putExtra(CoreActivity.PARAM, form);
            }
            // A request for a result needs an activity. When forResult is true but there is no
            // current activity, execution falls through: no flags are added because code is
            // treated as a request code, and the page starts from the application context with
            // NEW_TASK.
            if (forResult && current != null) {
                current.startActivityForResult(intent, code);
                return;
            }
            // Example: startActivityWithOption passes FLAG_ACTIVITY_NEW_TASK |
            // FLAG_ACTIVITY_CLEAR_TOP here as code; a code of 0 adds no flags.
            if (!forResult && code != 0) {
                intent.addFlags(code);
            }
            if (current == null) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a
                // context that is not an activity; without it the call throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** 应用的配置 */
    public static class Config {
        /** 接口版本 */
        public String api_version = APIDefineConst.API_VERSION;
    }

    public Host getHost() {
        return host;
    }

    /** 会话：logout(reason) 在本机结束会话 */
    public UserManager getSessionManager() {
        // Each call returns the UserManager singleton, so session state read here is the same
        // state that the login calls store.
        return UserManager.getInstance();
    }

    // ------------------------------------------------------------------ 打开页面

    public void openActivity(Class<? extends Activity> target) {
        getHost().startActivity(target, null, false, 0);
    }

    public void openActivityWithForm(Class<? extends Activity> target, Form form) {
        getHost().startActivity(target, form, false, 0);
    }

    /** 同 openActivityWithForm */
    public void goToActivity(Class<? extends Activity> target, Form form) {
        openActivityWithForm(target, form);
    }

    /** 同 openActivityWithForm */
    public void navigateTo(Class<? extends Activity> target, Form form) {
        openActivityWithForm(target, form);
    }

    /** 同 openActivityWithForm */
    public void startActivity(Class<? extends Activity> target, Form form) {
        openActivityWithForm(target, form);
    }

    /**
     * @param newTask 为 true 时在新的任务里打开，它之上的页面都关掉（用在关掉全部页面之后）
     */
    public void startActivityWithOption(Class<? extends Activity> target, Form form, boolean newTask) {
        // Example: newTask true passes NEW_TASK | CLEAR_TOP as the flags argument to
        // Host.startActivity; false passes 0, which gives a plain start.
        int flags = newTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP : 0;
        getHost().startActivity(target, form, false, flags);
    }

    /**
     * 用给出的网页页面打开 url（WebForm 带着 url）
     *
     * @param mode 给网页页面的显示方式，这里不用
     */
    public void openWebActivity(Class<? extends Activity> webActivity, String url, boolean mode) {
        WebForm form = new WebForm();
        form.setUrl(url);
        openActivityWithForm(webActivity, form);
    }

    // ------------------------------------------------------------------ 打开地址

    public void openUrl(String url) {
        openUrl(url, true);
    }

    /**
     * 打开一个地址：app:// 链接交给 routeUrl；url:// 后面是接口服务器上的网页路径；http(s) 网址交给 openWebView；
     * 其它（/m/users/account、m/medals……）是接口服务器上的网页路径
     */
    public void openUrl(String url, boolean mode) {
        // Null or empty addresses are ignored, so no page opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("app://")) {
            routeUrl(url);
        } else if (url.startsWith("url://")) {
            openWebPage(url.substring("url://".length()), mode);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            openWebView(url, mode);
        } else {
            openWebPage(url, mode);
        }
    }

    /** 打开接口服务器上的网页，path 形如 /m/users/account */
    public void openWebPage(String path, boolean mode) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // RuntimeData.getURL turns the relative path into a full address on the API server before
        // it is handed to openWebView.
        openWebView(RuntimeData.getInstance().getURL(path), mode);
    }

    /** 同 openUrl：接口服务器上的网页路径或完整网址 */
    public void openWeb(String url, boolean mode) {
        openUrl(url, mode);
    }

    /** 同 openUrl */
    public void openWebUrl(String url, boolean mode) {
        openUrl(url, mode);
    }

    /** 用网页页面打开完整网址 */
    public void openWebView(String url, boolean mode) {
    }

    /** 金币明细（接口服务器上的账户页） */
    public void showGoldDetails() {
        openWebPage(APIDefineConst.API_USER_ACCOUNT_WEB, true);
    }

    /** app:// 链接；处理了返回 true */
    public boolean routeUrl(String url) {
        return false;
    }

    /** 处理 weixin:// 链接；处理了返回 true */
    public boolean openWeixinScheme(String url) {
        return false;
    }

    /** 打开通话页面（form.action 选视频或语音，form.iscoming 分来电和去电） */
    public void openCall(CallInfoForm form) {
    }

    // ------------------------------------------------------------------ 用户、房间

    public void openUserDetail(UserForm form) {
    }

    /** 同 openUserDetail */
    public void openUserDetails(UserForm form) {
        openUserDetail(form);
    }

    /**
     * 进房间：context 是 CoreActivity 时由它进，否则由当前页面进
     */
    public void enterRoom(Context context, UserForm form) {
        CoreActivity activity = null;
        // A CoreActivity passed in is used first, then the current activity. If neither is a
        // CoreActivity, including when both are null, the request is dropped without any notice.
        if (context instanceof CoreActivity) {
            activity = (CoreActivity) context;
        } else if (RuntimeData.getInstance().getCurrentActivity() instanceof CoreActivity) {
            activity = (CoreActivity) RuntimeData.getInstance().getCurrentActivity();
        }
        if (activity != null) {
            // onActivityForm does nothing in this class, so the room entry itself happens only in
            // an override.
            onActivityForm(activity, form);
        }
    }

    /** 由 fragment 所在的页面进房间 */
    public void enterRoom(Fragment fragment, UserForm form) {
        // A null fragment, or one whose getActivity returns null because it is not attached,
        // reaches enterRoom(Context, ...) with null, which then falls back to the current
        // activity.
        enterRoom(fragment == null ? null : fragment.getActivity(), form);
    }

    /**
     * 进房间的请求：intent 带上 form（CoreActivity.PARAM）作为本地广播发出，由收它的页面（首页）进房间；
     * 没有页面收时由当前页面进
     */
    public void routeIntent(Intent intent, UserForm form) {
        Context context = getHost().getAppContext();
        if (intent != null && context != null) {
            intent.putExtra(CoreActivity.PARAM, form);
            // LocalBroadcastManager.sendBroadcast returns true only when at least one registered
            // receiver matched the intent; in that case that receiver enters the room and this
            // method stops.
            if (LocalBroadcastManager.getInstance(context).sendBroadcast(intent)) {
                return;
            }
        }
        // Reached when the intent or the application context is null, or when no receiver matched;
        // in the last case the form has already been put on the intent.
        enterRoom(RuntimeData.getInstance().getCurrentActivity(), form);
    }

    /** 由 activity 进 form 的房间 */
    public void onActivityForm(CoreActivity activity, UserForm form) {
    }

    public void openRecharge() {
    }

    public void shareContent(ShareDetailsP shareDetails) {
    }

    public void shareToPlatform(ShareDetailsP shareDetails) {
    }

    /**
     * 视频通话里给 userId 送礼的送礼框：交给 sendGift，通话的会话 id 作为送礼的场所
     *
     * @param sessionId 通话的会话 id
     */
    public void showGiftDialog(Context context, int userId, String sessionId, GiftInfoP balanceInfo, GiftInfoP receivedInfo, GiftSendCallback callback) {
        int session = 0;
        try {
            // Example: sessionId "123" gives 123; null or "abc" makes parseInt throw
            // NumberFormatException, leaving 0, the same value used for gifts sent in a room.
            session = Integer.parseInt(sessionId);
        } catch (NumberFormatException e) {
            // 没有会话 id 时为 0
        }
        // sendGift is empty in this class, so no gift dialog appears unless a subclass overrides
        // it.
        sendGift(context, userId, session, balanceInfo, receivedInfo, callback);
    }

    /**
     * 送礼框：送给 toUserId，videoId 为视频通话的会话 id（房间里送时为 0）
     */
    public void sendGift(Context context, int toUserId, int videoId, GiftInfoP giftInfo, GiftInfoP backpackInfo, GiftSendCallback callback) {
    }

    /** 页面关掉时通知路由 */
    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 交给 onGeneralResult */
    public void handleResult(Activity activity, GeneralResultP result) {
        onGeneralResult(activity, result);
    }

    public void onGeneralResult(Activity activity, GeneralResultP result) {
    }

    /** 被迫下线（账号在别处登录、被封等）：msg 不空时提示它 */
    public void onForcedLogout(String currentPage, String msg) {
        Context context = getHost().getContext();
        // getContext gives the current activity or the application context, so the toast can show
        // even when no page is open; nothing is shown for an empty message.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    protected void openTopic(String topicId, String topicName) {
    }

    public void openFeedList() {
    }

    // ------------------------------------------------------------------ 网页桥和应用的钩子

    public void initApi() {
    }

    public void reportCid() {
    }

    public void registerComponent() {
    }

    public void clearPendingCallbacks() {
    }

    public void exitApp() {
    }

    public void logUser(String userId) {
    }

    public void onUserChanged(String userId) {
    }

    public void setLoginStatus2(boolean isLogin) {
    }

    public void onResumeHook() {
    }

    public void onPauseHook() {
    }

    public void onNetworkChanged(boolean isConnected) {
    }

    public void onDataReceived(Object object) {
    }

    public void onForm(Form form) {
    }

    public void onUrlLoaded(String url) {
    }

    public void onUrlLoaded(String actionUrl, String json, ResultCallback callback) {
    }

    public void onUrlClose(String actionUrl) {
    }

    public void returnJson(String json, ResultCallback callback) {
    }

    /**
     * This and the other request hooks below never invoke their DataCallback in this class, so a
     * caller waiting on the result receives nothing unless a subclass overrides the hook.
     */
    public void checkUpdate(boolean isManual, DataCallback<UpdateP> callback) {
    }

    public void requestUrlList(DataCallback<ProtocolUrlListP> callback) {
    }

    public void requestGeneralResult(DataCallback<GeneralResultP> callback) {
    }

    public void onGeneralRequest(String url, String method, String params, DataCallback<GeneralResultP> callback) {
    }

    public void requestLocation(DataCallback<double[]> callback) {
    }

    public void onThemes(DataCallback<ClientThemesP> callback) {
    }

    public void onThirdLogin(ThirdLogin info, String openId, ResultCallback callback) {
    }

    public void onShareData(ShareB shareParams) {
    }

    public void onShareResult(Activity activity, int shareType, ShareDetailsP shareDetails) {
    }

    public void queryPayments(String payType, DataCallback<PaymentsP> callback) {
    }

    /**
     * The payment hooks return false here, telling the caller that this router did not handle the
     * payment.
     */
    public boolean payByGateway(PayForm payForm) {
        return false;
    }

    public boolean payByWeixin(PayForm payForm) {
        return false;
    }

    public boolean payByOther(PayForm payForm) {
        return false;
    }

    public void showAccountLockedToast() {
    }

    public void showDeviceLockedToast() {
    }

    public void onChatMessage(MessageListener listener) {
    }

    public void onChatUpdate(MessageListener listener) {
    }

    public void sendAgoraMessage(String channel, String content) {
    }

    public void stopAgora() {
    }

    public void updateLocalMute(int state) {
    }

    public void updateRemoteMute(int state) {
    }
}
