/*
 * Wraps the Umeng social SDK for third-party login and sharing, and reports share outcomes to the
 * app's server. A single lazily created instance holds state shared by every call: the progress
 * dialog that setLoading shows or closes, and the web media built before each web share. Detail
 * shares enter through shareDetailsWithCallback or shareDetailsByType. Each turns the platform
 * into a number from 1 to 5 and picks a web page or image share from the details type. When a
 * share ends, the outcome goes either to a ShareResultCallback or to
 * AppController.reportShareResult, whose reply is handled by historyCallback.
 */
package com.umeng.share;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.model.protocol.bean.ThirdAuthB;
import com.app.ui.ToastManager;
import com.app.util.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import main.emojidemo.com.umengloginshare.R;

public class ShareManager {

    /**
     * instance
     */

    private static ShareManager instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the
     * progressDialog and webMedia fields are shared by all callers.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Obtains the SDK entry point once with the application context; later calls pass an activity
     * or context to UMShareAPI.get.
     */
    public void init(Application application) {
        UMShareAPI.get(application);
    }

    /**
     * progress dialog
     */

    private ProgressDialog progressDialog = null;

    /**
     * 微信
     */

    private int platformWeixin = 1;

    /**
     * 朋友圈
     */

    private int platformWeixinCircle = 2;

    /**
     * 新浪
     */

    private int platformSina = 3;

    /**
     * QQ
     */
    private int platformQq = 4;
    /**
     * QQ空间
     */
    private int platformQzone = 5;
    /**
     * SUCCESS
     */
    private int resultSuccess = 1;
    /**
     * ERROR
     */
    private int resultError = 2;
    /**
     * CANCEL
     */
    private int resultCancel = 3;

    /**
     * @param activity
     * @param platform
     * @param callback
     */

    public void authorize(final Activity activity, SHARE_MEDIA platform,
                          final ThirdAuthCallback callback) {

        // Each authorization makes a new dialog for this activity and stores it in the shared
        // field, because setLoading works on whatever dialog the field holds when it runs.
        progressDialog = new ProgressDialog(activity);
        // The SDK answers through this listener: onStart shows the dialog, and onComplete, onError
        // and onCancel each close it. Only onComplete reaches the caller's callback, so a failed
        // or cancelled login gives the caller no signal.
        UMShareAPI.get(activity).doOauthVerify(activity, platform, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA p) {//开始跳授权页面前的回调
                        setLoading(true);
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA donePlatform, int i, Map<String, String> map) {
                        // Builds the login bean from the platform's result map; only QQ, SINA and
                        // WEIXIN get a third name, and any other platform leaves it unset.
                        ThirdAuthB bean = new ThirdAuthB();
                        // For QQ the app id is read from the qq_app_id string resource and sent
                        // along with the token.
                        if (donePlatform.equals(SHARE_MEDIA.QQ)) {//qq需要填写appid
                            bean.setAppid(activity.getResources().getString(R.string.qq_app_id));
                            bean.setThird_name("qq");
                        } else if (donePlatform.equals(SHARE_MEDIA.SINA)) {
                            bean.setThird_name("sinaweibo");
                        } else if (donePlatform.equals(SHARE_MEDIA.WEIXIN)) {
                            bean.setThird_name("weixin");
                        }

                        // The token key differs by platform: WEIXIN is read under "access_token"
                        // and every other platform under "accessToken". A missing key leaves the
                        // token unset rather than failing.
                        if (donePlatform.equals(SHARE_MEDIA.WEIXIN) ) {
                            if(map.containsKey("access_token")){
                                bean.setAccess_token(map.get("access_token"));//qq微博微信登录后map里的key值可能会不一样
                            }
                        }else {
                            if(map.containsKey("accessToken")){
                                bean.setAccess_token(map.get("accessToken"));//qq微博微信登录后map里的key值可能会不一样
                            }
                        }

                        // SINA identifies the user under "uid" and the other platforms under
                        // "openid"; for example a SINA map holding uid=42 gives an openid of 42.
                        if(donePlatform.equals(SHARE_MEDIA.SINA)){
                            if(map.containsKey("uid")) {
                                bean.setOpenid(map.get("uid"));
                            }
                        }else{
                            if(map.containsKey("openid")){
                                bean.setOpenid(map.get("openid"));
                            }
                        }
                        LogUtil.log("share", "msg:" + donePlatform);
                        //获取到授权信息后回调
                        setLoading(false);
                        // The callback may be null; the dialog is already closed before it runs.
                        if (null != callback) {
                            callback.onAuthComplete(bean);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA p, int i, Throwable throwable) {
                        setLoading(false);
                        LogUtil.log("share_media:", "share_media:" + p + "---code:" + i + "---throwable:" + throwable.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA p, int i) {
                        setLoading(false);
                    }
                }
        );

    }

    /**
     * Passes no callback, so a web page share reports its result to the server through
     * historyCallback.
     */
    public void shareDetails(final Activity activity, SHARE_MEDIA share_media,
                             ShareDetailsP detailsObj) {

        shareDetailsWithCallback(activity, share_media, detailsObj, null);
    }

    /**
     * Numeric entry point that uses the same codes as the platform fields, for example 4 becomes
     * SHARE_MEDIA.QQ. Any number outside 1 to 5 leaves platform null, and that null is still
     * passed on.
     */
    public void shareDetailsByType(final Activity activity, int share_media,
                                   ShareDetailsP detailsObj, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);

        SHARE_MEDIA platform = null;

        switch (share_media) {
            case 1:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:
                platform = SHARE_MEDIA.SINA;
                break;
            case 4:
                platform = SHARE_MEDIA.QQ;
                break;
            case 5:
                platform = SHARE_MEDIA.QZONE;
                break;
        }

        // Empty, "web_page" and "text" types all share as a web page. "image" shares an image that
        // reports to the server itself and does not use callback. Any other type shares nothing.
        if (TextUtils.isEmpty(detailsObj.getType())) {
            shareWebPage(activity, share_media, platform, detailsObj, callback);
        } else if (detailsObj.getType().equals("web_page")) {
            shareWebPage(activity, share_media, platform, detailsObj, callback);
        } else if (detailsObj.getType().equals("text")) {
            shareWebPage(activity, share_media, platform, detailsObj, callback);
        } else if (detailsObj.getType().equals("image")) {
            shareImageWithHistory(activity, share_media, platform, detailsObj);
        }

    }

    /**
     * 分享详情
     */
    public void shareDetailsWithCallback(final Activity activity,
                                         SHARE_MEDIA share_media, ShareDetailsP detailsObj,
                                         ShareResultCallback callback) {

        progressDialog = new ProgressDialog(activity);

        // Starts at 0 and keeps that value when share_media is none of the five handled platforms,
        // so 0 is then the number reported. For example SHARE_MEDIA.QZONE maps to platformQzone,
        // which is 5.
        int share_media_int = 0;

        if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
            share_media_int = platformWeixin;
        } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            share_media_int = platformWeixinCircle;
        } else if (share_media.equals(SHARE_MEDIA.SINA)) {
            share_media_int = platformSina;
        } else if (share_media.equals(SHARE_MEDIA.QQ)) {
            share_media_int = platformQq;
        } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
            share_media_int = platformQzone;
        }

        // Uses the same type dispatch as shareDetailsByType, so callback is used only for web page
        // shares.
        if (TextUtils.isEmpty(detailsObj.getType())) {
            shareWebPage(activity, share_media_int, share_media, detailsObj, callback);
        } else if (detailsObj.getType().equals("web_page")) {
            shareWebPage(activity, share_media_int, share_media, detailsObj, callback);
        } else if (detailsObj.getType().equals("text")) {
            shareWebPage(activity, share_media_int, share_media, detailsObj, callback);
        } else if (detailsObj.getType().equals("image")) {
            shareImageWithHistory(activity, share_media_int, share_media, detailsObj);
        }
    }

    /**
     * Shares a bitmap directly; the outcome is shown only as a toast and is neither reported to
     * the server nor passed to any callback.
     */
    public void shareImage(final Activity activity, SHARE_MEDIA share_media, Bitmap bitmap) {
        progressDialog = new ProgressDialog(activity);
        final UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA p) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA donePlatform) {
                        LogUtil.log("share", "onResult:");

                        ToastManager.getInstance().showToast(activity, "分享成功！");

                    }

                    @Override
                    public void onError(SHARE_MEDIA donePlatform, Throwable throwable) {
                        LogUtil.log("share", "onError:");
                        ToastManager.getInstance().showToast(activity, "分享失败！");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA donePlatform) {
                        LogUtil.log("share", "onCancel:");
                        ToastManager.getInstance().showToast(activity, "分享取消！");
                    }
                }).share();
    }

    /**
     * Handles the server's reply to reportShareResult. A non-null reply with error 0 has its
     * error_reason text shown as a toast; a null reply or a nonzero error shows nothing. The toast
     * uses the runtime context because this field holds no activity.
     */
    private DataCallback<GeneralResultP> historyCallback = new DataCallback<GeneralResultP>() {

        @Override
        public void dataCallback(GeneralResultP object) {
            handleResult(object);
        }

        public void handleResult(GeneralResultP object) {
            if (null != object && 0 == object.getError()) {
                String msg = object.getError_reason();//消息文本
                ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), msg);
            }
        }
    };

    /***
     * 分享图片
     **/

    private void shareImageWithHistory(final Activity activity, final int type, SHARE_MEDIA share_media, final ShareDetailsP details) {
        // The image is loaded from the details' image URL rather than from a bitmap; type is the
        // numeric platform sent with each report.
        final UMImage image = new UMImage(activity, details.getImage_url());

        new ShareAction(activity)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA p) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA donePlatform) {
                        // Each outcome reports the share history id, the platform number and a
                        // result code (1 success, 2 error, 3 cancel), and historyCallback handles
                        // the reply.
                        AppController.getController().reportShareResult(details.getShare_history_id(), type, resultSuccess, null, historyCallback);
                    }

                    @Override
                    public void onError(SHARE_MEDIA donePlatform, Throwable throwable) {
                        AppController.getController().reportShareResult(details.getShare_history_id(), type, resultError, null, historyCallback);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA donePlatform) {
                        AppController.getController().reportShareResult(details.getShare_history_id(), type, resultCancel, null, historyCallback);
                    }
                }).share();


    }

    private void shareWebPage(final Activity activity, final int platform, SHARE_MEDIA share_media, final ShareDetailsP detailsObj,
                              final ShareResultCallback callback) {
        // prepareWebMedia must run first, because it replaces the webMedia field that withMedia
        // reads on the next line.
        prepareWebMedia(activity, detailsObj);
        new ShareAction(activity)
                .withMedia(webMedia)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA p) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA donePlatform) {
                        LogUtil.log("share", "onResult:");
                        // A given callback replaces the server report: it alone receives the id,
                        // platform and result code, and any report is left to the caller.
                        if (null == callback) {
                            AppController.getController().reportShareResult(detailsObj.getShare_history_id(), platform, resultSuccess, null, historyCallback);
                        } else {
                            callback.onShareResult(detailsObj.getShare_history_id(), platform, resultSuccess);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA donePlatform, Throwable throwable) {
                        LogUtil.log("share", "onError:");
                        if (null == callback) {
                            AppController.getController().reportShareResult(detailsObj.getShare_history_id(), platform, resultError, null, historyCallback);
                        } else {
                            callback.onShareResult(detailsObj.getShare_history_id(), platform, resultError);
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA donePlatform) {
                        LogUtil.log("share", "onCancel:");
                        if (null == callback) {
                            AppController.getController().reportShareResult(detailsObj.getShare_history_id(), platform, resultCancel, null, historyCallback);
                        } else {
                            callback.onShareResult(detailsObj.getShare_history_id(), platform, resultCancel);
                        }
                    }
                }).share();
    }

    private UMWeb webMedia = null;

    /**
     * A new object is made on every call, so nothing is carried over from an earlier share.
     */
    private void prepareWebMedia(Context context, ShareDetailsP detailsObj) {
        // A missing URL becomes an empty string. Title, thumbnail and description are set only
        // when non-empty and are otherwise left unset.
        webMedia = new UMWeb(TextUtils.isEmpty(detailsObj.getUrl()) ? "" : detailsObj.getUrl());
        if (!TextUtils.isEmpty(detailsObj.getTitle()))
            webMedia.setTitle(detailsObj.getTitle());
        if (!TextUtils.isEmpty(detailsObj.getImage_url())) {
            UMImage image = new UMImage(context, detailsObj.getImage_url());
            webMedia.setThumb(image);
        }
        if (!TextUtils.isEmpty(detailsObj.getDescription()))
            webMedia.setDescription(detailsObj.getDescription());

    }

    /**
     * Shows or closes the dialog that authorize or a share method last stored in progressDialog;
     * the field is null until one of them has run.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            SocializeUtils.safeShowDialog(progressDialog);
        } else {
            SocializeUtils.safeCloseDialog(progressDialog);
        }
    }

    public void revokeAuth(final Activity activity, SHARE_MEDIA share_media) {
        // Removes the stored authorization for the platform; every listener method is empty, so
        // neither success nor failure is observed.
        UMShareAPI.get(activity).deleteOauth(activity,share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA p) {

            }

            @Override
            public void onComplete(SHARE_MEDIA p, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA p, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA p, int i) {

            }
        } );
    }

    /**
     * Forwards an activity result to the SDK so it can deliver the outcome of a login or share
     * that left the app.
     */
    public void onActivityResult2(Context context, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the SDK whether the platform's client app is installed; SharePopupWindow checks this
     * before every platform share.
     */
    public boolean isInstalled(Activity activity, SHARE_MEDIA share_media) {
        UMShareAPI umShareAPI = UMShareAPI.get(activity);

        return umShareAPI.isInstall(activity, share_media);
    }

    /**
     * Releases the SDK's resources for this activity; a null activity is ignored.
     */
    public void release2(Activity activity) {
        if (null != activity) {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            umShareAPI.release();
        }

    }

}
