/*
 * Wraps the WeChat open SDK for login and web-page sharing through a lazily created singleton.
 * Login runs in order: authorize() stores the callback and sends an auth request, and a code later
 * passed to loginByCode() is exchanged over HTTP for an access token. loginWithWeChat() then logs
 * in through the user controller using the stored callback. share() stores one pending callback
 * per target and sends a message whose thumbnail is shrunk by compressThumb(); notifyShareResult()
 * reports to any pending callback and clears it. App id and secret come from the runtime app
 * config.
 */
package com.app.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.app.activity.CoreActivity;
import com.app.callback.ResultCallback;
import com.app.controller.AppController2;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.WeexCallbackDataB;
import com.app.model.form.PayForm;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.WeiXinToken;
import com.app.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信客户端辅助类
 */
public class WeChatHelper {
    /**
     * 缩略图字节数上限
     */
    public static final int MAX_THUMB_BYTES = 32768;

    /**
     * Single shared instance; getInstance keeps the first Context it was given.
     */
    private static WeChatHelper instance = null;

    /** 缩略图大小 **/
    private static final int THUMB_SIZE = 150;

    private static final String USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    private PayForm payForm;

    private IWXAPI wxApi;

    private Context context;

    /** 微信授权登录回调 **/
    private ResultCallback authCallback = null;

    /** 分享到朋友圈回调 **/
    private ResultCallback momentsCallback = null;

    /** 分享到朋友回调 **/
    private ResultCallback friendCallback = null;

    /**
     * Static so loginByCode can read them; each construction overwrites them from the app config.
     */
    public static String appId = "";

    public static String appSecret = "";

    private WeChatHelper(Context context) {
        payForm = null;
        this.context = context;
        appId = RuntimeData.getInstance().getAppConfig().weChatConfig.appid;
        appSecret = RuntimeData.getInstance().getAppConfig().weChatConfig.secret;
        // Creates the SDK API object for appId and registers the app id with it before any request
        // is sent.
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        }
    }

    /**
     * Lazily builds the instance, so the context argument only matters on the first call.
     */
    public static WeChatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatHelper(context);
        }
        return instance;
    }

    /**
     * 获取微信登录的信息
     */
    public void getUserInfo(String accessToken, String openId, DataCallback<ThirdLogin> callback) {
        // Builds the user-info GET request from the token and open id and parses the reply into
        // ThirdLogin.
        String url = USERINFO_URL + "?access_token=" + accessToken + "&openid=" + openId;
        HTTPCaller.Instance().get(ThirdLogin.class, "getWeiXinUserInfo", url,
                RuntimeData.getInstance().getHeaders(), callback);
    }

    /**
     * 获取AccessToken
     */
    public void getAccessToken(String appId, String appSecret, String code,
            DataCallback<WeiXinToken> callback) {
        // Uses the authorization_code grant to trade the one-time login code for a WeiXinToken.
        String url = ACCESS_TOKEN_URL + "?appid=" + appId + "&secret=" + appSecret + "&code="
                + code + "&grant_type=authorization_code";
        HTTPCaller.Instance().get(WeiXinToken.class, "getWeiXinAccessToken", url,
                RuntimeData.getInstance().getHeaders(), callback);
    }

    public void loginWithWeChat(ThirdLogin thirdLogin) {
        // Marks the login as WeChat and attaches the configured app id; the result goes to
        // authCallback, so authorize() must have set it first.
        thirdLogin.setThird_type_name("weixin");
        thirdLogin.setAppid(RuntimeData.getInstance().getAppConfig().weChatConfig.appid);
        AppController2.getInstance().getUserController().thirdLogin(thirdLogin, "app://login/wx", authCallback);
    }

    public void authorize(ResultCallback callback) {
        this.authCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the request state is simply the current time in
        // milliseconds.
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        LogUtil.e("XX", req.state + "");
        wxApi.sendReq(req);
    }

    public void loginByCode(String code) {
        getAccessToken(WeChatHelper.appId, WeChatHelper.appSecret, code,
                new DataCallback() {

                    @Override
                    public void dataCallback(Object obj) {
                        handleToken((WeiXinToken) obj);
                    }

                    public void handleToken(WeiXinToken token) {
                        // Errcode 0 means success, and only the access token and open id are
                        // forwarded to loginWithWeChat. A non-zero errcode shows the token's error
                        // message, and a null token shows a toast, both on the current activity
                        // cast to CoreActivity.
                        if (null != token) {
                            if (token.getErrcode() == 0) {
                                ThirdLogin thirdLogin = new ThirdLogin();
                                thirdLogin.setAccess_token(token.getAccess_token());
                                thirdLogin.setOpenid(token.getOpenid());
                                loginWithWeChat(thirdLogin);
                            } else {
                                ((CoreActivity) RuntimeData.getInstance().getCurrentActivity())
                                        .showToast(token.getErrmsg());
                            }
                        } else {
                            ((CoreActivity) RuntimeData.getInstance().getCurrentActivity())
                                    .showToast("");
                        }
                    }
                });
    }

    private void fetchUserInfo(final WeiXinToken token) {
        getUserInfo(token.getAccess_token(), token.getOpenid(), new DataCallback() {

            @Override
            public void dataCallback(Object obj) {
                handleLogin((ThirdLogin) obj);
            }

            public void handleLogin(ThirdLogin result) {
                if (null != result && null != token) {
                    result.setAccess_token(token.getAccess_token());
                    result.setToken_expire_at(token.getExpires_in());
                    if (result.getErrcode() == 0) {
                        result.setThird_type_name("weixin");
                    } else {
                        ((CoreActivity) RuntimeData.getInstance().getCurrentActivity())
                                .showToast(result.getErrmsg());
                    }
                }
            }
        });
    }

    private class ThumbnailDownloader extends Thread {
        private String url;

        private Handler handler;

        public ThumbnailDownloader(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        @Override
        public void run() {
            // 下载缩略图并压缩
            try {
                URL imgUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
                connection.setConnectTimeout(6 * 1000);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();
                Message msg = handler.obtainMessage();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                byte[] thumb = compressThumb(BitmapFactory.decodeStream(connection.getInputStream(),
                        null, options));
                msg.obj = thumb;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 通知分享结果
    public void notifyShareResult(int resultCode) {
        // Each pending callback gets a WeexCallbackDataB holding resultCode under its own route
        // and is then cleared, so it fires at most once; with none pending nothing happens.
        if (null != momentsCallback) {
            WeexCallbackDataB result = new WeexCallbackDataB();
            result.setStatus(resultCode);
            momentsCallback.onResult("app://share/wx/moments", result);
            momentsCallback = null;
        }

        if (null != friendCallback) {
            WeexCallbackDataB result = new WeexCallbackDataB();
            result.setStatus(resultCode);
            friendCallback.onResult("app://share/wx/friend", result);
            friendCallback = null;
        }
    }

    public void share(boolean toFriendsCircle, ShareB share) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.title;
        msg.description = share.content;
        // compressThumb recycles the share's bitmap, so that bitmap cannot be used again after
        // this call.
        msg.thumbData = compressThumb(share.getCompress_bitmap());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 设置分享类型
        if (toFriendsCircle) {
            momentsCallback = share.callback;
        } else {
            friendCallback = share.callback;
        }
        // Timeline posts to Moments, Session to a chat.
        req.scene = toFriendsCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);

    }

    public boolean isWeChatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 把缩略图字节数限制在32768以内
     */
    private byte[] compressThumb(Bitmap bitmap) {
        // Encodes as JPEG and lowers the quality until the bytes fit MAX_THUMB_BYTES. Traced for a
        // bitmap that never fits: qualities 100, 100, 90, 80 and so on down to 20 are tried, then
        // curQuality reaches 10 and the loop stops with the last result, which may still exceed
        // the limit.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 把压缩后的数据存放到baos中
        int curQuality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, curQuality, baos);
        // 判断图片大小，压缩质量
        while (baos.toByteArray().length > MAX_THUMB_BYTES) {
            if (curQuality == 10) {
                break;
            }
            // 重置baos防止写入旧的未清空的流
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, curQuality, baos);
            curQuality -= 10;
        }
        // The input bitmap is recycled after its last compress, so callers must not draw it
        // afterwards.
        bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.log("微信分享图片压缩后长度:" + result.length);
        return result;
    }
}
