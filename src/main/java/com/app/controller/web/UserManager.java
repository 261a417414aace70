/*
 * Wraps the app's HTTP API. Each method builds either a form parameter list or a GET address with
 * query parameters, sends it through HTTPCaller, and hands the parsed result class to a
 * DataCallback. The parameter helpers leave out null values, so a missing field is omitted rather
 * than sent empty; the few fields that must be sent even when blank are added directly. Login-type
 * calls go through sessionCallback and userCallback, which store the sid in RuntimeData and
 * persist the current user to SharedPreferences before the caller's callback runs. Paged calls
 * work out the next page from the previous result through Query.page and nextPage.
 */
package com.app.controller.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.callback.ResultCallback;
import com.app.controller.ApiController;
import com.app.controller.AppController2;
import com.app.controller.DataCallback;
import com.app.form.UserForm;
import com.app.model.APIDefineConst;
import com.app.model.MatchCpP;
import com.app.model.RuntimeData;
import com.app.model.UserSimpleRoomInfoP;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.AccompanyTalentP;
import com.app.model.protocol.AlbumP;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.BaseListProtocol;
import com.app.model.protocol.CommomsResultP;
import com.app.model.protocol.CpHistoriesP;
import com.app.model.protocol.CreateRuleP;
import com.app.model.protocol.EmojiP;
import com.app.model.protocol.FollowerP;
import com.app.model.protocol.ForBidUserP;
import com.app.model.protocol.GameDetailsP;
import com.app.model.protocol.GameHallP;
import com.app.model.protocol.GameP;
import com.app.model.protocol.GamesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.GiftResourcesP;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.HiCoinsP;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.LiveSeatP;
import com.app.model.protocol.LiveSimpleP;
import com.app.model.protocol.LiveUserP;
import com.app.model.protocol.LoginRegistP;
import com.app.model.protocol.MatchGameP;
import com.app.model.protocol.MenuConfigP;
import com.app.model.protocol.MenuTypeP;
import com.app.model.protocol.MobileVerifyCodeP;
import com.app.model.protocol.MusicP;
import com.app.model.protocol.OssConfigP;
import com.app.model.protocol.PkActionInfoP;
import com.app.model.protocol.PkHistoryP;
import com.app.model.protocol.QrcodeP;
import com.app.model.protocol.RManagerP;
import com.app.model.protocol.RecommendFriendsP;
import com.app.model.protocol.RoomsTypeP;
import com.app.model.protocol.SearchInfoP;
import com.app.model.protocol.SignBoxP;
import com.app.model.protocol.SignInResultP;
import com.app.model.protocol.SysnotifyChatP;
import com.app.model.protocol.TalentListP;
import com.app.model.protocol.TalentSettingP;
import com.app.model.protocol.TalentVideoHistoryP;
import com.app.model.protocol.ThemeP;
import com.app.model.protocol.TopicDetailsP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.VideoResultP;
import com.app.model.protocol.VideoUserInfoP;
import com.app.model.protocol.VoiceCallP;
import com.app.model.protocol.VoiceTabP;
import com.app.model.protocol.bean.BannerP;
import com.app.model.protocol.bean.CallHistoriesP;
import com.app.model.protocol.bean.ChatMessageP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.HotRoomListP;
import com.app.model.protocol.bean.PkInitiateInfo;
import com.app.model.protocol.bean.RegisterB;
import com.app.model.protocol.bean.ThirdLogin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户和业务接口：登录注册、会话（sid 和当前用户）、资料、关注好友、房间、群聊、礼物、游戏、通话等。
 * 每个方法拼出 APIDefineConst 的路径，用 HTTPCaller 请求，结果（Gson 转成回调要的类）在主线程交给回调；
 * 请求失败时交给回调的是 error 字段说明原因的结果。
 * 分页的方法收上一页的结果（或 null）：没有上一页、或上一页已是最后一页时从第 1 页开始，否则请求下一页。
 * 登录、注册、第三方登录成功后保存 sid（RuntimeData）和当前用户（本机保存，下次启动仍在）；退出登录两者都清掉
 */
public class UserManager implements ApiController {
    /**
     * The SharedPreferences file name and the key under which the current user is stored as Gson
     * JSON; saveCurrentUser and loadSavedUser must use this same pair.
     */
    private static final String PREFS = "user_manager";
    private static final String KEY_CURRENT_USER = "current_user";
    /*
     * APIDefineConst 里没有的接口路径，同样的写法
     */
    public static final String API_COMMONS = "/api/users/commons";                          // 公共信息
    /**
     * Like the APIDefineConst paths, these are relative to the API server and only become full
     * addresses through url() or Query.
     */
    public static final String API_SHARE_REPORT = "/api/share_histories/report";            // 分享结果
    public static final String API_QRCODE_CHECK = "/api/users/qrcode_login";                // 扫码登录网页
    public static final String API_CALL_FEEDBACK = "/api/call_histories/feedback";          // 通话反馈
    public static final String API_CALL_CONFIRM_ORDER = "/api/call_histories/confirm_order"; // 约聊付款确认
    public static final String API_TALENT_ORDER_HANDLE = "/api/talent_order_histories/handle"; // 达人接单
    public static final String API_CALL_HISTORIES_DETAIL = "/api/call_histories/detail";    // 通话双方信息
    public static final String API_CALL_HISTORIES_GIFT = "/api/call_histories/send_gift";   // 视频通话送礼
    public static final String API_CALL_HISTORIES_ORDER_STATUS = "/api/call_histories/order_status"; // 通话订单状态
    public static final String API_USER_ACTION = "/api/users/action";                       // 对用户做动作

    /** 分页接口的默认每页条数 */
    public static final int PER_PAGE = 10;
    /** 达人接单可选的礼物一次读完：一页的条数 */
    private static final int TALENT_GIFTS_PER_PAGE = 50;

    /**
     * The instance that getInstance creates on first use and then returns each time.
     */
    private static UserManager userManager = null;
    /** 当前用户：所有实例（包括子类 FeedService）共用一份 */
    private static UserDetailP currentUser = null;

    /**
     * One Gson used in both directions: writing and reading the saved current user, and building
     * the trees that read request fields by name.
     */
    private final Gson gson = new Gson();

    /**
     * Public, so other instances can exist besides the one getInstance keeps; all of them read and
     * write the same static currentUser.
     */
    public UserManager() {
    }

    public static UserManager getInstance() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    // ------------------------------------------------------------------ 会话

    /**
     * 当前登录的用户。没有登录时是一个空的用户（id 为 0），不会是 null
     */
    @Override
    public UserDetailP getCurrentUser() {
        // The lock is on the class rather than the instance because currentUser is static and
        // shared by every instance.
        synchronized (UserManager.class) {
            // The first read after start loads the user written by saveCurrentUser; a missing or
            // unreadable entry leaves currentUser null, so the next call tries to load again.
            if (currentUser == null) {
                currentUser = loadSavedUser();
            }
            if (currentUser == null) {
                // A new empty UserDetailP is returned each time and is not stored, so changes made
                // to it are not kept; callers check getId() > 0 to tell whether someone is signed
                // in.
                return new UserDetailP();
            }
            return currentUser;
        }
    }

    /** 同 getCurrentUser */
    public UserDetailP getUserDetail() {
        return getCurrentUser();
    }

    /** 只换掉内存里的当前用户，不保存到本机 */
    public void setCurrentUser(UserDetailP user) {
        synchronized (UserManager.class) {
            // Changes memory only; after a restart getCurrentUser loads whatever saveCurrentUser
            // last wrote.
            currentUser = user;
        }
    }

    /** 换掉当前用户并保存到本机 */
    public void saveCurrentUser(UserDetailP user) {
        setCurrentUser(user);
        // Without a context in RuntimeData the in-memory user has still been replaced above, but
        // nothing is written to storage.
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (user == null) {
            // apply writes in the background; the in-memory user was already changed, so readers
            // in this process see the new value at once. Removing the key on null means the next
            // start finds no saved user.
            prefs.edit().remove(KEY_CURRENT_USER).apply();
        } else {
            prefs.edit().putString(KEY_CURRENT_USER, gson.toJson(user)).apply();
        }
    }

    /** 同 saveCurrentUser */
    public void saveUserDetail(UserDetailP user) {
        saveCurrentUser(user);
    }

    /** 有 sid 并且有当前用户时算已登录 */
    public boolean isLogin() {
        // Both checks must pass: a sid with a user whose id is 0, or a saved user without a sid,
        // is not a login. getSid returns null when RuntimeData has no context, which also counts
        // as logged out.
        return !TextUtils.isEmpty(getSid()) && getCurrentUser().getId() > 0;
    }

    /**
     * 只在本机结束会话：清掉 sid 和当前用户，不请求服务器，再把 reason 作为本地广播发出
     * （"app login out" 让首页关掉）
     *
     * @param reason 结束的原因，也是广播的 action
     */
    public void logout(String reason) {
        // The sid and the user are cleared before the broadcast goes out, so receivers already see
        // a logged-out state when they run.
        setSid(null);
        saveCurrentUser(null);
        Context context = RuntimeData.getInstance().getContext();
        if (context != null && !TextUtils.isEmpty(reason)) {
            // The reason string becomes the Intent action, so receivers must register for that
            // exact string; an empty reason, or no context, sends no broadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(reason));
        }
    }

    // ------------------------------------------------------------------ 登录注册

    public void login(String mobile, String password, final DataCallback<UserDetailP> callback) {
        // Password login; through sessionCallback a successful result stores the sid and then the
        // user before callback runs.
        List<NameValuePair> params = new ArrayList<>();
        add(params, "mobile", mobile);
        add(params, "password", password);
        HTTPCaller.Instance().post(UserDetailP.class, url(APIDefineConst.API_USER_LOGIN), params, sessionCallback(callback));
    }

    /**
     * 注册：手机号、密码、短信验证码和发验证码时拿到的 sms_token；成功即登录
     */
    public void register(RegisterB info, final DataCallback<UserDetailP> callback) {
        // Register with the same four fields as password reset; a success is treated like a login,
        // so the sid and user are stored.
        HTTPCaller.Instance().post(UserDetailP.class, url(APIDefineConst.API_USER_REGISTER), registerParams(info), sessionCallback(callback));
    }

    /**
     * 找回密码：用短信验证码把手机号的密码改成 info 里的密码
     */
    public void submitRegisterInfo(RegisterB info, final DataCallback<GeneralResultP> callback) {
        // Sends the same fields as register, but the plain callback means a success stores no sid
        // and no user.
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_RESET_PASSWORD), registerParams(info), callback);
    }

    /**
     * 向手机发验证码
     *
     * @param type 用途：register、login、reset_password
     */
    public void getVerifyCode(String mobile, String type, final DataCallback<MobileVerifyCodeP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "mobile", mobile);
        add(params, "type", type);
        // type is left out when null, because add() skips null values.
        HTTPCaller.Instance().post(MobileVerifyCodeP.class, url(APIDefineConst.API_APP_GET_MOBILE_VERIFY_CODE), params, callback);
    }

    /**
     * 第三方登录（微信等）。成功时保存会话，再把 url 和结果交给 callback；失败时 url 一项为 null
     *
     * @param url 登录成功后要打开的地址
     */
    public void thirdLogin(ThirdLogin info, final String url, final ResultCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = tree(info);
        // The fields are read from the ThirdLogin bean through its Gson tree by field name, so
        // these keys must match the bean's field names; a missing field is skipped.
        for (String key : new String[]{"third_type_name", "appid", "openid", "access_token", "token_expire_at"}) {
            add(params, key, str(json, key));
        }
        HTTPCaller.Instance().post(UserDetailP.class, url(APIDefineConst.API_THIRD_LOGIN), params, sessionCallback(new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP result) {
                if (callback == null) {
                    return;
                }
                // The result is written out by Gson and parsed back by fastjson into a JSONObject
                // for ResultCallback; a null result gives an empty object.
                JSONObject data = result == null ? new JSONObject() : JSON.parseObject(gson.toJson(result));
                boolean ok = result != null && result.isErrorNone();
                // url is passed only on success. Example: a failed login gives onResult(null,
                // data), with data holding the result's error fields.
                callback.onResult(ok ? url : null, data);
            }
        }));
    }

    /**
     * 退出登录；服务器答应后本机的 sid 和当前用户也清掉
     */
    public void logout(final DataCallback<GeneralResultP> callback) {
        // Posts no parameters. Local state is cleared only on a successful result, through
        // logout(String), which also broadcasts "user logout"; after a failure the sid and user
        // stay in place.
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_USER_LOGINOUT), null, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                // A null result or an error result leaves the session as it was, and callback
                // still receives that result.
                if (result != null && result.isErrorNone()) {
                    logout("user logout");
                }
                if (callback != null) {
                    callback.dataCallback(result);
                }
            }
        });
    }

    /**
     * 用手机号和短信验证码登录（smsToken 是发验证码时拿到的 sms_token）；号码还没有账号时同时注册。
     * 成功时同 login 保存会话
     */
    public void loginByCode(String mobile, String authCode, String smsToken, final DataCallback<UserDetailP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "mobile", mobile);
        add(params, "auth_code", authCode);
        add(params, "sms_token", smsToken);
        // Same endpoint as login, but sends auth_code and sms_token instead of password; null
        // arguments are left out by add().
        HTTPCaller.Instance().post(UserDetailP.class, url(APIDefineConst.API_USER_LOGIN), params, sessionCallback(callback));
    }

    /**
     * 用短信验证码给自己的账号绑定手机号：info 里的手机号、验证码和 sms_token
     */
    public void bindMobile(RegisterB info, final DataCallback<GeneralResultP> callback) {
        // Reuses registerParams, so any null field in info, such as an empty password, is simply
        // not sent.
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_BIND_MOBILE), registerParams(info), callback);
    }

    // ------------------------------------------------------------------ 用户资料

    /** 自己的资料；成功时成为当前用户 */
    @Override
    public void getUserDetail(final DataCallback<UserDetailP> callback) {
        // Shortcut that asks for the profile without recent posts.
        getMyDetail(0, callback);
    }

    /**
     * 自己的资料；成功时成为当前用户
     *
     * @param feedsCount 资料里带上最近几条动态（0 为不带）
     */
    public void getMyDetail(int feedsCount, final DataCallback<UserDetailP> callback) {
        // feeds_count is sent even when it is 0, because the int overload of Query.add always
        // appends.
        String url = new Query(APIDefineConst.API_USER_DETAILS).add("feeds_count", feedsCount).toString();
        // userCallback makes the returned profile the current user only when it succeeds and has
        // an id above 0.
        HTTPCaller.Instance().get(UserDetailP.class, url, userCallback(callback));
    }

    /**
     * 别人的资料（带上和自己的关系：is_follow、is_friend、备注）
     *
     * @param feedsCount 资料里带上最近几条动态（0 为不带）
     */
    public void getUserDetail(int userId, int feedsCount, final DataCallback<UserDetailP> callback) {
        String url = new Query(APIDefineConst.API_USER_DETAILS_OTHER).add("user_id", userId).add("feeds_count", feedsCount).toString();
        // A plain callback is used on purpose so that another user's profile never replaces the
        // current user.
        HTTPCaller.Instance().get(UserDetailP.class, url, callback);
    }

    /**
     * 改自己的资料：发出 user 里可以改的各项（头像 avatar_file、语音 voice_file 是本机文件时作为文件上传）；
     * 成功时返回的资料成为当前用户。页面从空的 UserDetailP 填起时（没有 id），和新 UserDetailP 一样的项
     * 是页面没有设的，不发，服务器上的保持不变；当前用户的拷贝（有 id）各项都发
     */
    @Override
    public void updateUserDetail(UserDetailP user, final DataCallback<UserDetailP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = tree(user);
        // Sets the baseline for skipping fields. A form without an id compares against the tree of
        // a new UserDetailP, so values left at their defaults are skipped. A copy with an id
        // compares against an empty object, so every field present in the tree differs and is
        // sent.
        JsonObject unset = user != null && user.getId() == 0 ? tree(new UserDetailP()) : new JsonObject();
        String[] keys = {"nickname", "sex", "age", "birthday", "height", "province_name", "city_name", "monologue",
                "voice_duration", "hide_device_model", "is_accept_message", "is_accept_friend_voice", "is_accept_friend_video",
                "cp_match_sex", "cp_match_min_age", "cp_match_max_age", "cp_match_distance", "is_auto_enlarge_distance",
                "nearby_sex", "nearby_min_age", "nearby_max_age", "nearby_distance", "nearby_is_auto_enlarge_distance"};
        for (String key : keys) {
            // Compares the JSON text of each value. For example, an int field set to 20 against a
            // default of 0 compares "20" with "0" and is sent, while a field still equal to the
            // default is skipped. A null field is absent from the Gson tree and reads as "null" on
            // both sides, so it is never sent.
            if (!String.valueOf(json.get(key)).equals(String.valueOf(unset.get(key)))) {
                add(params, key, str(json, key));
            }
        }
        // The avatar comes from avatar_file, and the voice comes from voice_file_url but is posted
        // as voice_file. addFile uploads only an existing local file; anything else, such as an
        // unchanged remote address, is sent as text.
        addFile(params, "avatar_file", str(json, "avatar_file"));
        addFile(params, "voice_file", str(json, "voice_file_url"));
        // postFile is used so that the file parameters above can be uploaded together with the
        // text fields.
        HTTPCaller.Instance().postFile(UserDetailP.class, url(APIDefineConst.API_USER_UPDATE_INFO), params, userCallback(callback));
    }

    /** 按 uid（用户号）找人 */
    public void searchUser(String uid, final DataCallback<UserDetailP> callback) {
        String url = new Query(APIDefineConst.API_USER_FIND).add("uid", uid).toString();
        HTTPCaller.Instance().get(UserDetailP.class, url, callback);
    }

    /** 用户现在所在的房间（current_room_id，不在房间为 0） */
    public void getUserRoomInfo(int userId, final DataCallback<UserSimpleRoomInfoP> callback) {
        String url = new Query(APIDefineConst.API_USER_CURRENT_ROOMID).add("user_id", userId).toString();
        HTTPCaller.Instance().get(UserSimpleRoomInfoP.class, url, callback);
    }

    /** 往相册传图片：image0、image1…… 各是一个本机文件 */
    public void uploadAlbumImages(List<String> paths, final DataCallback<AlbumP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                // Names follow list order, so the first path becomes image0. A null or empty path
                // is skipped by addFile but still uses up its index, so the names can have gaps,
                // e.g. image0 and image2.
                addFile(params, "image" + i, paths.get(i));
            }
        }
        HTTPCaller.Instance().postFile(AlbumP.class, url(APIDefineConst.API_USER_ALBUM), params, callback);
    }

    public void deleteAlbumImage(int albumId, final DataCallback<GeneralResultP> callback) {
        // Delete is the album path plus "/delete" and posts only the id; e.g. albumId 7 posts
        // id=7.
        postId(APIDefineConst.API_USER_ALBUM + "/delete", "" + albumId, callback);
    }

    // ------------------------------------------------------------------ 关注、好友

    @Override
    public void followUser(int userId, final DataCallback<GeneralResultP> callback) {
        // Follow and unfollow share the same base path; unfollow adds "/cancel", and both post
        // only user_id.
        postUserId(APIDefineConst.API_USER_FOLLOWER, userId, callback);
    }

    @Override
    public void unfollowUser(int userId, final DataCallback<GeneralResultP> callback) {
        postUserId(APIDefineConst.API_USER_FOLLOWER + "/cancel", userId, callback);
    }

    /** 自己关注的人（分页） */
    public void getFollows(FollowerP page, final DataCallback<FollowerP> callback) {
        // page is the previous result; null, or a page that was already the last, asks for page 1.
        HTTPCaller.Instance().get(FollowerP.class, new Query(APIDefineConst.API_USER_FOLLOWER).page(page, PER_PAGE).toString(), callback);
    }

    /** 关注自己的人（分页） */
    public void getFollowers(FollowerP page, final DataCallback<FollowerP> callback) {
        HTTPCaller.Instance().get(FollowerP.class, new Query(APIDefineConst.API_FOLLOWER_LIST).page(page, PER_PAGE).toString(), callback);
    }

    /** 删除好友（双方都不再是好友） */
    public void deleteFriend(int userId, final DataCallback<GeneralResultP> callback) {
        postUserId(APIDefineConst.API_USER_FRIENDS + "/delete", userId, callback);
    }

    /** 给别人写备注名 */
    public void updateRemark(int userId, String remark, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_id", "" + userId);
        // friend_note is always sent, as an empty string when remark is null, so a note can be
        // cleared; add() would have left a null out.
        params.add(new NameValuePair("friend_note", remark == null ? "" : remark));
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_ADD_FRIEND_NOTE), params, callback);
    }

    /** 同 updateRemark */
    @Override
    public void saveRemark(int userId, String remark, final DataCallback<GeneralResultP> callback) {
        updateRemark(userId, remark, callback);
    }

    /**
     * 对一个聊天对象的两个开关：拉黑和消息免打扰。每个开关 1 为开、2 为关、0 为不变
     */
    @Override
    public void setSwitch(int userId, int blackStatus, int disturbStatus, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_id", "" + userId);
        // Both statuses are always sent, so a caller changing only one switch passes 0 for the
        // other.
        add(params, "black_status", "" + blackStatus);
        add(params, "disturb_status", "" + disturbStatus);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_USER_FRIENDS + "/switch"), params, callback);
    }

    /**
     * 自己的好友（分页）；page 里的 click_from 原样带上
     */
    public void getUsers(UserP page, final DataCallback<UserP> callback) {
        Query query = new Query(APIDefineConst.API_USER_FRIENDS).page(page, PER_PAGE);
        // click_from is copied from the previous page object by field name; when page is null or
        // has no such field, the parameter is left out.
        query.add("click_from", str(tree(page), "click_from"));
        HTTPCaller.Instance().get(UserP.class, query.toString(), callback);
    }

    /** 互相关注的人（分页） */
    public void getUserList(int type, UserP page, final DataCallback<UserP> callback) {
        // type is appended after the paging parameters and is sent even when 0.
        String url = new Query(APIDefineConst.API_EACH_FOLLOW_LIST).page(page, PER_PAGE).add("type", type).toString();
        HTTPCaller.Instance().get(UserP.class, url, callback);
    }

    /** 把人拉黑（进不了自己的房间） */
    public void forbidUser(int userId, final DataCallback<GeneralResultP> callback) {
        postUserId(APIDefineConst.API_FORBID_USER, userId, callback);
    }

    @Override
    public void cancelForbidUser(int userId, final DataCallback<GeneralResultP> callback) {
        postUserId(APIDefineConst.API_UN_FORBID_USER, userId, callback);
    }

    /** 自己拉黑的人（分页） */
    @Override
    public void loadForbidUsers(ForBidUserP page, final DataCallback<ForBidUserP> callback) {
        HTTPCaller.Instance().get(ForBidUserP.class, new Query(APIDefineConst.API_FORBID_USER_LIST).page(page, PER_PAGE).toString(), callback);
    }

    /**
     * 向 userIds（逗号分开的用户 id）发好友申请，message 是附上的话（验证消息、自我介绍）
     */
    public void addFriends(String userIds, String message, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_ids", userIds);
        add(params, "message", message);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_USER_FRIENDS), params, callback);
    }

    /** 清掉还不是好友的人发来的好友申请 */
    public void clearNewFriends(final DataCallback<GeneralResultP> callback) {
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_FRIENDS_CLEAR), null, callback);
    }

    /** 注册后推荐加的好友（分页），另带一段推荐的自我介绍 self_introduce */
    public void getRecommendFriends(RecommendFriendsP page, final DataCallback<RecommendFriendsP> callback) {
        HTTPCaller.Instance().get(RecommendFriendsP.class, new Query(APIDefineConst.API_REGISTER_RECOMMEND).page(page, PER_PAGE).toString(), callback);
    }

    // ------------------------------------------------------------------ 房间

    /**
     * 热门房间（不分页）
     *
     * @param type  房间分类，0 为全部
     * @param count 最多几个
     * @param last  上次的结果，不用
     */
    public void getHotRooms(int type, int count, HotRoomListP last, final DataCallback<HotRoomListP> callback) {
        // count becomes per_page, which limits how many rooms come back; no page parameter is
        // sent.
        String url = new Query(APIDefineConst.API_HOT).add("type", type).add("per_page", count).toString();
        HTTPCaller.Instance().get(HotRoomListP.class, url, callback);
    }

    /**
     * 房间列表（分页）
     *
     * @param type      follow：自己关注的人的房间；new：最新的房间；hot：人最多的房间；
     *                  recommend：猜你喜欢的房间；star：新秀（新开的主播）的房间
     * @param recommend 是否同时给出推荐房间（recommend_rooms）
     */
    @Override
    public void searchRooms(String type, boolean recommend, SearchInfoP page, final DataCallback<SearchInfoP> callback) {
        // The boolean is sent as recommend=1 or recommend=0; a null type is left out.
        String url = new Query(APIDefineConst.API_ROOMS_SEARCH).page(page, PER_PAGE).add("type", type).add("recommend", recommend ? 1 : 0).toString();
        HTTPCaller.Instance().get(SearchInfoP.class, url, callback);
    }

    /** 建自己的房间，房间分类取 tag 和 subTag；结果是新房间的 id 和频道名 */
    public void createRoom(String tag, String subTag, final DataCallback<LiveSimpleP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "tag", tag);
        add(params, "sub_tag", subTag);
        HTTPCaller.Instance().post(LiveSimpleP.class, url(APIDefineConst.API_ROOM_CREATE), params, callback);
    }

    /** 快速配对一个有人的房间；结果的 id 是房间 id */
    public void matchRoom(final DataCallback<RoomsTypeP> callback) {
        HTTPCaller.Instance().post(RoomsTypeP.class, url(APIDefineConst.API_ROOMS_MATCH), null, callback);
    }

    /**
     * 进入房间：房间的全部信息（频道、座位、房主……）
     */
    public void requestRoomInfo(UserForm form, final DataCallback<LiveRoomInfoP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        if (form != null) {
            add(params, "room_id", "" + form.room_id);
            // room_id is sent as given, even 0, but user_id only when it is positive; a null form
            // posts no parameters at all.
            if (form.user_id > 0) {
                add(params, "user_id", "" + form.user_id);
            }
            // password and click_from are left out when null.
            add(params, "password", form.passWord);
            add(params, "click_from", form.click_from);
        }
        // The request is a POST even though it mainly reads, and the result is the full room state
        // as LiveRoomInfoP.
        HTTPCaller.Instance().post(LiveRoomInfoP.class, url(APIDefineConst.API_ROOM_ENTER), params, callback);
    }

    /** 同 requestRoomInfo */
    public void submitForm(UserForm form, final DataCallback<LiveRoomInfoP> callback) {
        requestRoomInfo(form, callback);
    }

    /** 房间的 id 和频道名 */
    @Override
    public void getLiveRoom(String roomId, final DataCallback<LiveSimpleP> callback) {
        String url = new Query(APIDefineConst.API_ROOM_DETAILS).add("room_id", roomId).toString();
        HTTPCaller.Instance().get(LiveSimpleP.class, url, callback);
    }

    /** 房间的 id 和频道名；没有房间 id 时取 userId 所在的房间 */
    @Override
    public void getLiveRoomByIds(String roomId, String userId, final DataCallback<LiveSimpleP> callback) {
        // Both ids are sent when non-null, so a null roomId leaves only user_id.
        String url = new Query(APIDefineConst.API_ROOM_DETAILS).add("room_id", roomId).add("user_id", userId).toString();
        HTTPCaller.Instance().get(LiveSimpleP.class, url, callback);
    }

    /** 房间分类（room_tags） */
    @Override
    public void getRoomsType(final DataCallback<RoomsTypeP> callback) {
        HTTPCaller.Instance().get(RoomsTypeP.class, url(APIDefineConst.API_ROOMS_TYPES), callback);
    }

    /** 自己房间的主题 */
    @Override
    public void getTheme(final DataCallback<ThemeP> callback) {
        HTTPCaller.Instance().get(ThemeP.class, url(APIDefineConst.API_ROOM_THEMES), callback);
    }

    /** 房间里的用户（分页），keyword 不空时只要昵称或用户号含 keyword 的 */
    public void getRoomUsers(int roomId, String keyword, LiveUserP page, final DataCallback<LiveUserP> callback) {
        String url = new Query(APIDefineConst.API_ROOM_USERS).page(page, PER_PAGE).add("room_id", roomId).add("keyword", keyword).toString();
        HTTPCaller.Instance().get(LiveUserP.class, url, callback);
    }

    /** 让房间里的 userId 上麦位 seatId（自己上麦，或房主、管理员把人抱上麦）；结果是这个麦位 */
    public void upSeat(int roomId, int seatId, int userId, final DataCallback<LiveSeatP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "room_id", "" + roomId);
        // The seat is posted under the name id, next to room_id and user_id.
        add(params, "id", "" + seatId);
        add(params, "user_id", "" + userId);
        HTTPCaller.Instance().post(LiveSeatP.class, url(APIDefineConst.API_LIVE_SEAT_UP), params, callback);
    }

    /** 自己从麦位 seatId 下来，回到听众 */
    public void downSeat(int roomId, int seatId, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "room_id", "" + roomId);
        add(params, "id", "" + seatId);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_LIVE_SEAT_DOWN), params, callback);
    }

    /** 把 userId 请出房间 */
    public void kickRoomUser(int roomId, int userId, final DataCallback<GeneralResultP> callback) {
        postRoomUser(APIDefineConst.API_KICK_LIVEROOM, roomId, userId, callback);
    }

    /** 房间的话题（topic）和话题内容（topic_content） */
    public void getRoomTopic(int roomId, final DataCallback<TopicDetailsP> callback) {
        String url = new Query(APIDefineConst.API_ROOM_TOPIC_DETAILS).add("room_id", roomId).toString();
        HTTPCaller.Instance().get(TopicDetailsP.class, url, callback);
    }

    /** 改房间的话题和话题内容 */
    public void saveRoomTopic(int roomId, String topic, String content, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "room_id", "" + roomId);
        // topic and topic_content are always sent, as empty strings when null, so either can be
        // cleared.
        params.add(new NameValuePair("topic", topic == null ? "" : topic));
        params.add(new NameValuePair("topic_content", content == null ? "" : content));
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_ROOM_TOPIC_DETAILS), params, callback);
    }

    /** 房间的管理员 */
    public void getRoomManagers(int roomId, final DataCallback<RManagerP> callback) {
        String url = new Query(APIDefineConst.API_ROOMS_MONAGERS).add("room_id", roomId).toString();
        HTTPCaller.Instance().get(RManagerP.class, url, callback);
    }

    /** 把 userId 设为房间的管理员 */
    public void addRoomManager(int roomId, int userId, final DataCallback<GeneralResultP> callback) {
        postRoomUser(APIDefineConst.API_ADD_ROOMS_MONAGERS, roomId, userId, callback);
    }

    /** 撤掉房间的管理员 userId */
    public void deleteRoomManager(int roomId, int userId, final DataCallback<GeneralResultP> callback) {
        postRoomUser(APIDefineConst.API_DELETE_ROOMS_MONAGERS, roomId, userId, callback);
    }

    /** 房间的 PK 记录（分页），新的在前 */
    public void getPkHistories(int roomId, PkHistoryP page, final DataCallback<PkHistoryP> callback) {
        String url = new Query(APIDefineConst.API_PK_HISTORIES).page(page, PER_PAGE).add("room_id", roomId).toString();
        HTTPCaller.Instance().get(PkHistoryP.class, url, callback);
    }

    /**
     * 在房间里发起一场 PK：info 里的房间（id）、方式（pk_type）、时长（pk_time，秒）和左右两位主播；结果是这场 PK
     */
    public void initiatePk(PkInitiateInfo info, final DataCallback<PkActionInfoP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = tree(info);
        // These keys are read by field name from the Gson tree of info; a null info or a missing
        // field is left out.
        for (String key : new String[]{"id", "pk_type", "pk_time", "left_pk_user_id", "right_pk_user_id"}) {
            add(params, key, str(json, key));
        }
        HTTPCaller.Instance().post(PkActionInfoP.class, url(APIDefineConst.API_PK_INITIATE), params, callback);
    }

    // ------------------------------------------------------------------ 排行榜、公会

    /**
     * 排行榜（分页）
     *
     * @param type total、week、day：嗨币（贡献）榜的时段；charm、wealth、couple：魅力榜、财富榜、CP 榜
     */
    public void getHiCoinsRank(String type, HiCoinsP page, final DataCallback<HiCoinsP> callback) {
        Query query;
        // charm, wealth and couple each have their own path and send no type. Any other value,
        // including null, uses the hi-coins path with type, and a null type is then left out by
        // Query.add. Example: "week" gives the hi-coins path with type=week.
        if ("charm".equals(type)) {
            query = new Query(APIDefineConst.API_CHARM_RANK_LIST);
        } else if ("wealth".equals(type)) {
            query = new Query(APIDefineConst.API_WEALTH_RANK_LIST);
        } else if ("couple".equals(type)) {
            query = new Query(APIDefineConst.API_COUPLE_RANK_LIST);
        } else {
            // The ranking type is only a query parameter here; page and per_page are appended
            // after it below.
            query = new Query(APIDefineConst.API_HI_COINS_BANG).add("type", type);
        }
        HTTPCaller.Instance().get(HiCoinsP.class, query.page(page, PER_PAGE).toString(), callback);
    }

    /** 推荐的公会（unions） */
    public void getRecommendUnions(final DataCallback<SearchInfoP> callback) {
        HTTPCaller.Instance().get(SearchInfoP.class, url(APIDefineConst.API_UNIONS_RECOMMEND), callback);
    }

    /** 按名字或公会号找公会（unions） */
    public void searchUnions(String keyword, final DataCallback<SearchInfoP> callback) {
        String url = new Query(APIDefineConst.API_UNIONS_SEARCH).add("keyword", keyword).toString();
        HTTPCaller.Instance().get(SearchInfoP.class, url, callback);
    }

    // ------------------------------------------------------------------ 配置、公共信息

    @Override
    public void getMenuConfig(final DataCallback<MenuConfigP> callback) {
        HTTPCaller.Instance().get(MenuConfigP.class, url(APIDefineConst.API_MENU_CONFIG), callback);
    }

    /** 动态的分类 */
    public void getMenuTypes(final DataCallback<MenuTypeP> callback) {
        HTTPCaller.Instance().get(MenuTypeP.class, url(APIDefineConst.API_TYPES), callback);
    }

    /** 公共信息：未读数、新好友数、官网、系统用户、房间默认图片等 */
    @Override
    public void getCommons(final DataCallback<CommomsResultP> callback) {
        HTTPCaller.Instance().get(CommomsResultP.class, url(API_COMMONS), callback);
    }

    /** 公共信息里的广播部分 */
    @Override
    public void getBroadcastCommons(final DataCallback<CommomsResultP> callback) {
        String url = new Query(API_COMMONS).add("type", "broadcast").toString();
        // Same path as getCommons, plus type=broadcast.
        HTTPCaller.Instance().get(CommomsResultP.class, url, callback);
    }

    /** 房间里礼物的动画资源 */
    @Override
    public void getGiftResources(final DataCallback<GiftResourcesP> callback) {
        HTTPCaller.Instance().get(GiftResourcesP.class, url(APIDefineConst.API_GIFT_RESOURCES), callback);
    }

    /** 自己的即时通讯账号（id、im_password、app_id、signaling_key） */
    @Override
    public void getLoginRegist(final DataCallback<LoginRegistP> callback) {
        HTTPCaller.Instance().get(LoginRegistP.class, url(APIDefineConst.API_HX_REGISTER), callback);
    }

    /** 每日签到 */
    @Override
    public void signIn(final DataCallback<SignInResultP> callback) {
        HTTPCaller.Instance().post(SignInResultP.class, url(APIDefineConst.API_SIGN_IN_V2), null, callback);
    }

    /** 今天是否还没签到（sign_in_status） */
    @Override
    public void getSignBox(final DataCallback<SignBoxP> callback) {
        HTTPCaller.Instance().get(SignBoxP.class, url(APIDefineConst.API_IS_SIGN_IN_V2), callback);
    }

    /** 签到页：今天签到了没有、金币、绑定手机的奖励和任务（gold_works） */
    public void getSignInInfo(final DataCallback<SignInResultP> callback) {
        HTTPCaller.Instance().get(SignInResultP.class, url(APIDefineConst.API_SIGN_IN_SHOW), callback);
    }

    /** 领签到奖励；message 说领到了什么 */
    @Override
    public void openSignBox(final DataCallback<SignBoxP> callback) {
        HTTPCaller.Instance().post(SignBoxP.class, url(APIDefineConst.API_SIGN_IN_REPORT), null, callback);
    }

    /** 上传文件用的对象存储配置 */
    @Override
    public void getOssConfig(final DataCallback<OssConfigP> callback) {
        HTTPCaller.Instance().get(OssConfigP.class, url(APIDefineConst.API_OSS_CONFIG), callback);
    }

    /**
     * 广告图
     *
     * @param type 位置：2 为房间列表和动态，4 为首页推荐
     */
    @Override
    public void getBanners(int type, final DataCallback<BannerP> callback) {
        String url = new Query(APIDefineConst.API_BANNERS).add("type", type).toString();
        HTTPCaller.Instance().get(BannerP.class, url, callback);
    }

    /** 记一次广告图点击 */
    public void reportBannerClick(int bannerId, final DataCallback<GeneralResultP> callback) {
        postId(APIDefineConst.API_BANNERS_CLICK, "" + bannerId, callback);
    }

    /** 同 reportBannerClick */
    public void clickBanner(int bannerId, final DataCallback<GeneralResultP> callback) {
        reportBannerClick(bannerId, callback);
    }

    /**
     * 报告一次分享的结果
     *
     * @param socialType 分享到的平台
     * @param cate       分享的内容类别
     * @param state      1 成功、2 失败、3 取消
     * @param extra      另外要带上的参数，可以为 null
     */
    public void reportShare(int socialType, int cate, int state, Map extra, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "social_type", "" + socialType);
        add(params, "cate", "" + cate);
        add(params, "state", "" + state);
        // extra is added after the fixed fields: null keys or values are skipped, values go
        // through toString, and a key that repeats a fixed one is sent twice.
        addAll(params, extra);
        HTTPCaller.Instance().post(GeneralResultP.class, url(API_SHARE_REPORT), params, callback);
    }

    /**
     * 一般接口：按给出的地址（接口路径或完整地址）GET，结果只看成败
     */
    public void requestData(String url, final DataCallback<GeneralResultP> callback) {
        // An empty address returns at once and callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // url() runs the given address through RuntimeData.getURL. An IllegalArgumentException
            // while building or sending the request is swallowed, and callback is not called.
            HTTPCaller.Instance().get(GeneralResultP.class, url(url), callback);
        } catch (IllegalArgumentException e) {
            // 不是网址（如 app:// 链接），不请求
        }
    }

    // ------------------------------------------------------------------ 聊天、群聊

    /**
     * 发一条私聊消息（服务器记下，并检查能不能发：被拉黑、对方不收陌生人消息时失败）
     */
    public void sendChatMessage(ChatMessageP message, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = tree(message);
        add(params, "user_id", str(json, "user_id"));
        add(params, "content_type", str(json, "content_type"));
        add(params, "content", str(json, "content"));
        addFile(params, "file", str(json, "file"));
        // The emoji, gift and game ids come from the nested emojiB, giftB and gamesB objects;
        // child() gives an empty object when one is missing, so that id is left out.
        add(params, "emoji_id", str(child(json, "emojiB"), "id"));
        add(params, "gift_id", str(child(json, "giftB"), "id"));
        add(params, "game_id", str(child(json, "gamesB"), "id"));
        // postFile is used because file may be a local path to upload; a non-local value is sent
        // as text.
        HTTPCaller.Instance().postFile(GeneralResultP.class, url(APIDefineConst.API_SEND_CHAT_MESSAGE), params, callback);
    }

    /** 群聊里发一条消息（服务器记下，并检查能不能发：不是成员、被禁言、全员禁言时失败） */
    public void sendGroupMessage(int groupChatId, ChatMessageP message, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = tree(message);
        // Only the group id, content_type and content are sent; no file or nested ids.
        add(params, "id", String.valueOf(groupChatId));
        add(params, "content_type", str(json, "content_type"));
        add(params, "content", str(json, "content"));
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_GROUP_CHATS_SEND_MSG), params, callback);
    }

    /**
     * 私聊页的对方信息（聊天页在单聊时按对方的 id 读）：对方（关注、好友、备注、设备），两人是 CP 时的 cp_messages
     */
    public void getGroupChat(String userId, final DataCallback<GroupChatP> callback) {
        String url = new Query(APIDefineConst.API_CHATS_DETAIL).add("user_id", userId).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    @Override
    public void requestGroupChatDetail(String groupChatId, final DataCallback<GroupChatP> callback) {
        String url = new Query(APIDefineConst.API_GROUP_CHATS_DETAIL).add("id", groupChatId).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    /**
     * 进入群聊（不是成员时按群的加入方式加入或申请）
     *
     * @param message 申请加入时附上的话，可以为空
     */
    @Override
    public void requestGroupChat(String groupChatId, String message, final DataCallback<GroupChatP> callback) {
        postGroupEntry(APIDefineConst.API_GROUP_CHATS_ENTRANCE, groupChatId, message, callback);
    }

    /** 申请加入群：任何人可加入的群直接加入，需审核的群发出申请 */
    public void applyGroupChat(String groupChatId, String message, final DataCallback<GroupChatP> callback) {
        postGroupEntry(APIDefineConst.API_GROUP_CHATS_ADD_GROUP_CHAT, groupChatId, message, callback);
    }

    /** 自己加入的群（分页） */
    @Override
    public void getGroupChats(GroupChatP page, final DataCallback<GroupChatP> callback) {
        HTTPCaller.Instance().get(GroupChatP.class, new Query(APIDefineConst.API_GROUP_CHATS_MY_GROUP_CHATS).page(page, PER_PAGE).toString(), callback);
    }

    /** 群成员（分页），keyword 不空时只要昵称含 keyword 的 */
    @Override
    public void getGroupMembers(String groupChatId, String keyword, GroupChatP page, final DataCallback<GroupChatP> callback) {
        String url = new Query(APIDefineConst.API_GROUP_CHATS_MEMBERS_INFO).page(page, PER_PAGE).add("id", groupChatId).add("keyword", keyword).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    /** 设群管理员；userIds 是逗号分开的用户 id */
    @Override
    public void addGroupManager(String groupChatId, String userIds, final DataCallback<GroupChatP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", groupChatId);
        add(params, "user_ids", userIds);
        HTTPCaller.Instance().post(GroupChatP.class, url(APIDefineConst.API_GROUP_CHATS_ADD_MANAGER), params, callback);
    }

    /** 建群：名字、介绍、加入方式（all / review）和头像文件 */
    @Override
    public void createGroupChat(GroupChatB groupChat, final DataCallback<GroupChatP> callback) {
        // groupChatParams posts the small avatar address field as avatar_file, so the image is
        // uploaded only when it is a local file path.
        HTTPCaller.Instance().postFile(GroupChatP.class, url(APIDefineConst.API_GROUP_CHATS), groupChatParams(groupChat), callback);
    }

    /** 改群资料，各项同 createGroupChat，另带群的 id */
    @Override
    public void updateGroupChat(GroupChatB groupChat, final DataCallback<GroupChatP> callback) {
        List<NameValuePair> params = groupChatParams(groupChat);
        if (groupChat != null) {
            // id is added after the shared fields and only for a non-null groupChat; a null
            // groupChat posts no fields at all.
            add(params, "id", "" + groupChat.getId());
        }
        HTTPCaller.Instance().postFile(GroupChatP.class, url(APIDefineConst.API_GROUP_CHATS_UPDATE), params, callback);
    }

    /** 建群的规则说明 */
    @Override
    public void getCreateRule(final DataCallback<CreateRuleP> callback) {
        HTTPCaller.Instance().get(CreateRuleP.class, url(APIDefineConst.API_GROUP_CHATS_CREATE_RULE), callback);
    }

    /** 系统通知（分页） */
    public void getSysNotify(SysnotifyChatP page, int perPage, final DataCallback<SysnotifyChatP> callback) {
        // Unlike the other paged calls, the page size comes from the caller.
        HTTPCaller.Instance().get(SysnotifyChatP.class, new Query(APIDefineConst.API_SYS_NOTIFY_CHATS).page(page, perPage).toString(), callback);
    }

    /** 表情列表，type 为用处（group_chat……） */
    public void getEmojiList(String type, final DataCallback<EmojiP> callback) {
        String url = new Query(APIDefineConst.API_EMOTICON_IMAGES).add("type", type).toString();
        HTTPCaller.Instance().get(EmojiP.class, url, callback);
    }

    /** 扫到的二维码地址：确认用它登录网页版 */
    @Override
    public void checkQrCode(String qrcodeUrl, final DataCallback<QrcodeP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "url", qrcodeUrl);
        HTTPCaller.Instance().post(QrcodeP.class, url(API_QRCODE_CHECK), params, callback);
    }

    /** 申请加入自己管理的群的人（分页）：每行的 id 是这个申请，group_name 是申请的群 */
    public void getGroupApplies(GroupChatP page, final DataCallback<GroupChatP> callback) {
        HTTPCaller.Instance().get(GroupChatP.class, new Query(APIDefineConst.API_GROUP_CHATS_WAIT_REVIEW).page(page, PER_PAGE).toString(), callback);
    }

    /** 同意一个入群申请（getGroupApplies 里一行的 id） */
    public void agreeGroupApply(int applyId, final DataCallback<GeneralResultP> callback) {
        postId(APIDefineConst.API_GROUP_CHATS_REVIEW_JOIN, "" + applyId, callback);
    }

    /** 自己申请过的群（分页），is_member 为已通过 */
    public void getMyGroupApplies(GroupChatP page, final DataCallback<GroupChatP> callback) {
        HTTPCaller.Instance().get(GroupChatP.class, new Query(APIDefineConst.API_GROUP_CHATS_MY_APPLY).page(page, PER_PAGE).toString(), callback);
    }

    /** 退出群 */
    public void quitGroupChat(String groupChatId, final DataCallback<GeneralResultP> callback) {
        postId(APIDefineConst.API_GROUP_CHATS_QUIT_GROUP_CHAT, groupChatId, callback);
    }

    /** 解散群（群主） */
    public void disbandGroupChat(String groupChatId, final DataCallback<GeneralResultP> callback) {
        postId(APIDefineConst.API_GROUP_CHATS_DISBAND, groupChatId, callback);
    }

    /**
     * 自己对这个群的消息提醒
     *
     * @param remindType 1 接受消息并提醒，0 接受消息不提醒
     */
    public void setGroupRemindType(String groupChatId, int remindType, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", groupChatId);
        add(params, "remind_type", "" + remindType);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_GROUP_CHATS_SET_REMIND_TYPE), params, callback);
    }

    /** 可以邀请进群的好友（分页，is_member 为已在群里）；keyword 不空时按昵称找 */
    public void getGroupInviteFriends(String groupChatId, String keyword, GroupChatP page, final DataCallback<GroupChatP> callback) {
        // Without a keyword the friend list is used; with one, the user search. The keyword is
        // then sent only when non-empty, turned into null so Query.add leaves it out.
        String path = TextUtils.isEmpty(keyword) ? APIDefineConst.API_GROUP_CHATS_FRIEND_LIST : APIDefineConst.API_GROUP_CHATS_SEARCH_USERS;
        String url = new Query(path).page(page, PER_PAGE).add("id", groupChatId).add("keyword", TextUtils.isEmpty(keyword) ? null : keyword).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    /** 邀请好友进群；userIds 是逗号分开的用户 id */
    public void inviteToGroup(String groupChatId, String userIds, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", groupChatId);
        add(params, "user_ids", userIds);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_GROUP_CHATS_HOST_INVITE), params, callback);
    }

    /** 群的管理员（users） */
    public void getGroupManagers(String groupChatId, final DataCallback<GroupChatP> callback) {
        String url = new Query(APIDefineConst.API_GROUP_CHATS_MANAGER_LIST).add("id", groupChatId).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    /** 撤掉群的管理员 userId（群主） */
    public void deleteGroupManager(String groupChatId, String userId, final DataCallback<GeneralResultP> callback) {
        postGroupMember(APIDefineConst.API_GROUP_CHATS_DELETE_MANAGER, groupChatId, userId, callback);
    }

    /** 禁言（canChat 为 false）或解除禁言群成员 userId */
    public void setGroupMemberChat(String groupChatId, int userId, boolean canChat, final DataCallback<GeneralResultP> callback) {
        // canChat picks between two endpoints that both post id and user_id, e.g. false picks the
        // one that mutes the member.
        String path = canChat ? APIDefineConst.API_GROUP_CHATS_OPEN_USER_CHAT : APIDefineConst.API_GROUP_CHATS_CLOSE_USER_CHAT;
        postGroupMember(path, groupChatId, "" + userId, callback);
    }

    /** 把 userId 踢出群 */
    public void kickGroupMember(String groupChatId, int userId, final DataCallback<GeneralResultP> callback) {
        postGroupMember(APIDefineConst.API_GROUP_CHATS_KICK, groupChatId, "" + userId, callback);
    }

    /** 推荐的群（分页） */
    public void getRecommendGroupChats(GroupChatP page, final DataCallback<GroupChatP> callback) {
        HTTPCaller.Instance().get(GroupChatP.class, new Query(APIDefineConst.API_GROUP_BANED_RECOMMEND).page(page, PER_PAGE).toString(), callback);
    }

    /** 按群名或群号找群（分页） */
    public void searchGroupChats(String keyword, GroupChatP page, final DataCallback<GroupChatP> callback) {
        String url = new Query(APIDefineConst.API_GROUP_CHATS_SEARCH).page(page, PER_PAGE).add("keyword", keyword).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    /** 群里被禁言的成员（分页） */
    public void getGroupMutedUsers(String groupChatId, GroupChatP page, final DataCallback<GroupChatP> callback) {
        String url = new Query(APIDefineConst.API_GROUP_BANED_USER_LIST).page(page, PER_PAGE).add("id", groupChatId).toString();
        HTTPCaller.Instance().get(GroupChatP.class, url, callback);
    }

    /** 全体禁言（canChat 为 false，只有群主和管理员能发言）或解除 */
    public void setGroupChat(String groupChatId, boolean canChat, final DataCallback<GeneralResultP> callback) {
        postId(canChat ? APIDefineConst.API_GROUP_CHATS_OPEN_CHAT : APIDefineConst.API_GROUP_CHATS_CLOSE_CHAT, groupChatId, callback);
    }

    // ------------------------------------------------------------------ CP

    /** 一批 CP 候选人（users），按自己的 CP 匹配设置挑 */
    public void getCpMatchList(final DataCallback<UserP> callback) {
        HTTPCaller.Instance().get(UserP.class, url(APIDefineConst.API_CP_MATCH), callback);
    }

    /** 喜欢 userId；对方也喜欢自己时配对成功，结果带 other_user（对方）和 content */
    public void likeCp(int userId, final DataCallback<MatchCpP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_id", "" + userId);
        HTTPCaller.Instance().post(MatchCpP.class, url(APIDefineConst.API_CP_LIKE), params, callback);
    }

    /** 不喜欢 userId（之后不再推荐他） */
    public void dislikeCp(int userId, final DataCallback<GeneralResultP> callback) {
        postUserId(APIDefineConst.API_CP_DISLIKE, userId, callback);
    }

    /** 自己配对成功的 CP（分页） */
    public void getMyCpList(CpHistoriesP page, final DataCallback<CpHistoriesP> callback) {
        HTTPCaller.Instance().get(CpHistoriesP.class, new Query(APIDefineConst.API_MA_CP_LIST).page(page, PER_PAGE).toString(), callback);
    }

    // ------------------------------------------------------------------ 礼物

    /**
     * 礼物商店（分页）
     *
     * @param type     1 为商店里的礼物
     * @param userId   收礼的人（礼物商城送给谁，GiftPresenter 的 giftType），0 为不指定；列出的礼物不因人而异
     * @param keyword  按名字找，可以为空
     * @param scene    用在哪里（chat、room、talent_video……），可以为空
     */
    public void loadGiftList(int type, int userId, String keyword, String scene, GiftInfoP page, final DataCallback<GiftInfoP> callback) {
        // type and user_id are always sent, even 0; keyword and scene are left out when null.
        String url = new Query(APIDefineConst.API_GIFT_STORE).page(page, PER_PAGE).add("type", type).add("user_id", userId)
                .add("keyword", keyword).add("scene", scene).toString();
        HTTPCaller.Instance().get(GiftInfoP.class, url, callback);
    }

    /** 礼物商店里的一个礼物（结果同 loadGiftList，只含这个礼物），另带自己的余额 */
    public void queryGiftInfo(int type, int giftId, String keyword, String scene, GiftInfoP page, final DataCallback<GiftInfoP> callback) {
        String url = new Query(APIDefineConst.API_GIFT_STORE).page(page, PER_PAGE).add("type", type).add("gift_id", giftId)
                .add("keyword", keyword).add("scene", scene).toString();
        HTTPCaller.Instance().get(GiftInfoP.class, url, callback);
    }

    /** 礼物商店的全部礼物（分页） */
    @Override
    public void getGiftList(GiftInfoP page, final DataCallback<GiftInfoP> callback) {
        HTTPCaller.Instance().get(GiftInfoP.class, new Query(APIDefineConst.API_GIFT_STORE).page(page, PER_PAGE).toString(), callback);
    }

    /**
     * 一个用户收到的礼物（分页），另带自己的余额（gold、diamond）
     *
     * @param type  1 为收到的礼物
     * @param scene 用在哪里（talent_video……），可以为空
     */
    @Override
    public void getUserGiftList(int type, int userId, String keyword, String scene, GiftInfoP page, final DataCallback<GiftInfoP> callback) {
        String url = new Query(APIDefineConst.API_USER_GIFTS).page(page, PER_PAGE).add("type", type).add("user_id", userId)
                .add("keyword", keyword).add("scene", scene).toString();
        HTTPCaller.Instance().get(GiftInfoP.class, url, callback);
    }

    /**
     * 一个用户收到的礼物（分页）
     *
     * @param giftType car_gift：座驾；common_gift：普通礼物
     */
    public void loadUserGifts(GiftInfoP page, String giftType, int userId, final DataCallback<GiftInfoP> callback) {
        String url = new Query(APIDefineConst.API_USER_GIFTS).page(page, PER_PAGE).add("gift_type", giftType).add("user_id", userId).toString();
        HTTPCaller.Instance().get(GiftInfoP.class, url, callback);
    }

    /** 自己背包里的礼物（分页） */
    public void loadBackpack(GiftInfoP page, final DataCallback<GiftInfoP> callback) {
        HTTPCaller.Instance().get(GiftInfoP.class, new Query(APIDefineConst.API_BACK_PACKS).page(page, PER_PAGE).toString(), callback);
    }

    /**
     * 送礼：从余额付，或在调用前 AppController2.putData("gift_type", "backpack") 时从背包出；
     * 结果带送后的余额
     *
     * @param liveId 在哪里送：房间 id，或 chat（私聊）等
     */
    public void sendGift(int giftId, int giftCount, int userId, String liveId, final DataCallback<GiftBackP> callback) {
        sendGift(giftId, giftCount, userId, liveId, null, callback);
    }

    /**
     * 同上，另带 type（talent_video：视频里送）
     */
    public void sendGift(int giftId, int giftCount, int userId, String liveId, String type, final DataCallback<GiftBackP> callback) {
        // takeData removes gift_type, so choosing the backpack affects only this one send, and the
        // next send without a new putData pays from the balance. Only the exact String "backpack"
        // selects the backpack; any other value, including null, uses the normal endpoint.
        Object giftType = AppController2.getInstance().takeData("gift_type");
        boolean backpack = "backpack".equals(giftType);
        List<NameValuePair> params = new ArrayList<>();
        add(params, "gift_id", "" + giftId);
        add(params, "gift_count", "" + giftCount);
        add(params, "user_id", "" + userId);
        add(params, "live_id", liveId);
        // type is left out when null, which is the case for the five-argument overload.
        add(params, "type", type);
        String path = backpack ? APIDefineConst.API_SEND_BACK_PACKS : APIDefineConst.API_SEND_GIFT;
        HTTPCaller.Instance().post(GiftBackP.class, url(path), params, callback);
    }

    /** 给自己买 count 个礼物（座驾），从余额付；结果带付后的余额 */
    public void buyGift(int giftId, int count, final DataCallback<GiftBackP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "gift_id", "" + giftId);
        add(params, "gift_count", "" + count);
        HTTPCaller.Instance().post(GiftBackP.class, url(APIDefineConst.API_GIFT_ORDERS), params, callback);
    }

    /** 换用自己的一个座驾 */
    public void setCarGift(int giftId, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "gift_id", "" + giftId);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_CAR_GIFT), params, callback);
    }

    // ------------------------------------------------------------------ 游戏

    /** 游戏列表（分页，每页 perPage 个） */
    @Override
    public void loadGames(int perPage, GamesP page, final DataCallback<GamesP> callback) {
        // The page size comes from the caller rather than PER_PAGE.
        HTTPCaller.Instance().get(GamesP.class, new Query(APIDefineConst.API_GAMES).page(page, perPage).toString(), callback);
    }

    /** 同 loadGames */
    public void queryGames(int perPage, GamesP page, final DataCallback<GamesP> callback) {
        loadGames(perPage, page, callback);
    }

    /** 在私聊里发一个约玩（游戏卡片）给对方 */
    public void sendGame(String gameId, String toUserId, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_id", toUserId);
        // Sent as a chat message with content_type game, to the same endpoint that sendChatMessage
        // uses.
        add(params, "content_type", "game");
        add(params, "game_id", gameId);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_SEND_CHAT_MESSAGE), params, callback);
    }

    /** 邀请对方玩游戏；结果是这局游戏 */
    public void inviteGame(int gameId, String toUserId, String gameType, final DataCallback<GameP> callback) {
        postGame(APIDefineConst.API_GAMES_INITIATE, gameId, toUserId, gameType, callback);
    }

    /** 接受邀请 */
    public void acceptGame(int gameId, String fromUserId, String gameType, final DataCallback<GameP> callback) {
        postGame(APIDefineConst.API_GAMES_AGREE, gameId, fromUserId, gameType, callback);
    }

    /** 拒绝邀请 */
    public void rejectGame(int gameId, String fromUserId, String gameType, final DataCallback<GameP> callback) {
        postGame(APIDefineConst.API_GAMES_REFUSE, gameId, fromUserId, gameType, callback);
    }

    /** 取消自己发出、对方还没回应的邀请 */
    public void cancelGame(int gameId, String toUserId, String gameType, final DataCallback<GameP> callback) {
        postGame(APIDefineConst.API_GAMES_CANCEL, gameId, toUserId, gameType, callback);
    }

    /**
     * 离开和 toUserId 的私聊：还没有回应的邀请作废，并告诉对方
     *
     * @param gameTypes 这些邀请的 game_type，逗号分开
     */
    public void leaveChat(String toUserId, String gameTypes, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_id", toUserId);
        add(params, "game_types", gameTypes);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_GAMES_LEAVE_CHAT), params, callback);
    }

    /**
     * 游戏大厅：游戏、场次、广播和自己的账户
     *
     * @param diamond 钻石场（否则金币场）
     */
    public void getGameHall(boolean diamond, final DataCallback<GameHallP> callback) {
        // The boolean becomes is_diamond=1 or is_diamond=0.
        String url = new Query(APIDefineConst.API_GAMES_HALL).add("is_diamond", diamond ? 1 : 0).toString();
        HTTPCaller.Instance().get(GameHallP.class, url, callback);
    }

    /**
     * 一个游戏的详情：规则、自己的名次和胜场、场次、自己的账户
     *
     * @param isDiamond 1 为钻石场，0 为金币场
     */
    public void getGameDetails(int gameId, int isDiamond, final DataCallback<GameDetailsP> callback) {
        String url = new Query(APIDefineConst.API_GAMES_DETAIL).add("game_id", gameId).add("is_diamond", isDiamond).toString();
        HTTPCaller.Instance().get(GameDetailsP.class, url, callback);
    }

    /** 随机匹配一个在线的对手（match_user）和可以一起玩的游戏 */
    public void matchGameUser(final DataCallback<MatchGameP> callback) {
        HTTPCaller.Instance().post(MatchGameP.class, url(APIDefineConst.API_GAMES_MATCH), null, callback);
    }

    /** 进入游戏 gameId 的匹配队列；匹配到时由长连接的 match_notice 通知 */
    public void enterGameMatch(String gameId, int isDiamond, final DataCallback<GeneralResultP> callback) {
        postGameMatch(APIDefineConst.API_GAMES_MATCH_ENTER, gameId, isDiamond, callback);
    }

    /** 退出游戏 gameId 的匹配队列 */
    public void exitGameMatch(String gameId, int isDiamond, final DataCallback<GeneralResultP> callback) {
        postGameMatch(APIDefineConst.API_GAMES_MATCH_EXIT, gameId, isDiamond, callback);
    }

    /** 进入一对一随机小游戏的匹配；匹配到时由长连接的 match_notice 通知 */
    public void randomGameMatch(final DataCallback<GeneralResultP> callback) {
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_GAMES_RANDOM_MATCH), null, callback);
    }

    /** 取消随机小游戏的匹配 */
    public void cancelRandomGameMatch(final DataCallback<GeneralResultP> callback) {
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_GAMES_CANCEL_RANDOM_MATCH), null, callback);
    }

    // ------------------------------------------------------------------ 约聊、视频通话

    /**
     * 发起通话；结果是会话 id、通话号和声网频道（need_pay 为 1 时要先付费，通话没有开始）
     *
     * @param talentOrderHistoryId 达人订单（没有为 0）
     * @param callType             1 视频、2 语音
     */
    public void startCall(int talentOrderHistoryId, int callType, int userId, final DataCallback<VoiceCallP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "talent_order_history_id", "" + talentOrderHistoryId);
        add(params, "call_type", "" + callType);
        add(params, "user_id", "" + userId);
        // All three values are always sent; talent_order_history_id goes out as "0" when there is
        // no order.
        HTTPCaller.Instance().post(VoiceCallP.class, url(APIDefineConst.API_CALL_CONNECT), params, callback);
    }

    /** 同 startCall */
    public void requestCall(int talentOrderHistoryId, int callType, int userId, final DataCallback<VoiceCallP> callback) {
        startCall(talentOrderHistoryId, callType, userId, callback);
    }

    /** 接听 */
    public void acceptCall(int callId, final DataCallback<GeneralResultP> callback) {
        postId(APIDefineConst.API_CALL_HISTORIES_AGREE, "" + callId, callback);
    }

    /** 挂断或取消 */
    public void cancelCall(String callId, final DataCallback<GeneralResultP> callback) {
        postId(APIDefineConst.API_CALL_HANGUP, callId, callback);
    }

    /** 通话后的服务反馈 */
    public void submitFeedback(String callId, String serviceStatus, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", callId);
        add(params, "service_status", serviceStatus);
        HTTPCaller.Instance().post(GeneralResultP.class, url(API_CALL_FEEDBACK), params, callback);
    }

    /** 付费约聊：确认付款 amount（token 为付款凭据） */
    public void confirmOrder(String amount, String token, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "amount", amount);
        add(params, "token", token);
        HTTPCaller.Instance().post(GeneralResultP.class, url(API_CALL_CONFIRM_ORDER), params, callback);
    }

    /** 达人接下一个订单 */
    public void handleTalentOrder(String talentOrderHistoryId, final DataCallback<GeneralResultP> callback) {
        postId(API_TALENT_ORDER_HANDLE, talentOrderHistoryId, callback);
    }

    /** 自己的通话记录（分页） */
    public void fetchCallHistories(CallHistoriesP page, final DataCallback<CallHistoriesP> callback) {
        HTTPCaller.Instance().get(CallHistoriesP.class, new Query(APIDefineConst.API_CALL_HISTORIES).page(page, PER_PAGE).toString(), callback);
    }

    /** 通话双方的信息和剩余时间 */
    public void getCallDetail(int callId, final DataCallback<VideoUserInfoP> callback) {
        String url = new Query(API_CALL_HISTORIES_DETAIL).add("id", callId).toString();
        HTTPCaller.Instance().get(VideoUserInfoP.class, url, callback);
    }

    /** 视频通话接听：服务器记下接通，答双方的信息 */
    public void getVideoUserInfo(int callId, final DataCallback<VideoUserInfoP> callback) {
        // Uses the same agree endpoint as acceptCall but parses the answer as VideoUserInfoP.
        HTTPCaller.Instance().post(VideoUserInfoP.class, url(APIDefineConst.API_CALL_HISTORIES_AGREE), idParams("" + callId), callback);
    }

    /** 视频通话挂断或取消：服务器结束通话，答通话的结果（时长、收到的礼物） */
    public void getVideoResult(int callId, final DataCallback<VideoResultP> callback) {
        // Uses the same hangup endpoint as cancelCall but parses the answer as VideoResultP.
        HTTPCaller.Instance().post(VideoResultP.class, url(APIDefineConst.API_CALL_HANGUP), idParams("" + callId), callback);
    }

    /** 视频通话拒接（拒接和挂断是同一个接口） */
    public void getVideoGeneralResult(int callId, final DataCallback<GeneralResultP> callback) {
        // Passes the id as text to cancelCall, so rejecting posts to the hangup endpoint.
        cancelCall("" + callId, callback);
    }

    /** 给通话打分 */
    public void rateVideo(int callId, int rating, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", "" + callId);
        add(params, "rating", "" + rating);
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_CALL_ASSESS), params, callback);
    }

    /** 视频通话里给对方送礼 */
    public void sendVideoGift(int callId, int giftId, final DataCallback<VideoResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", "" + callId);
        add(params, "gift_id", "" + giftId);
        HTTPCaller.Instance().post(VideoResultP.class, url(API_CALL_HISTORIES_GIFT), params, callback);
    }

    /** 通话订单付了没有（只看成败） */
    @Override
    public void getOrderStatus(int callId, final DataCallback<GeneralResultP> callback) {
        String url = new Query(API_CALL_HISTORIES_ORDER_STATUS).add("id", callId).toString();
        HTTPCaller.Instance().get(GeneralResultP.class, url, callback);
    }

    /** 达人的资料（接单设置、价格、声音视频认证） */
    public void getAnchorDetail(String userId, final DataCallback<AnchorDetailP> callback) {
        String url = new Query(APIDefineConst.API_ACCOMPANY_ANCHOR_DETAIL).add("user_id", userId).toString();
        HTTPCaller.Instance().get(AnchorDetailP.class, url, callback);
    }

    /**
     * 对一个用户做一个动作（打招呼、戳一下……）
     *
     * @param userId   自己的 id（服务器按 sid 认人，只作记录）
     * @param toUserId 对方
     */
    public void sendAction(String userId, String toUserId, String action, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        // The other user is posted as user_id, together with action.
        add(params, "user_id", toUserId);
        add(params, "action", action);
        HTTPCaller.Instance().post(GeneralResultP.class, url(API_USER_ACTION), params, callback);
    }

    // ------------------------------------------------------------------ 才艺认证

    /**
     * 才艺广场（分页）：认证过的达人
     *
     * @param type 1 视频达人，2 语音达人
     */
    public void getTalentSquare(int type, AccompanyTalentP page, final DataCallback<AccompanyTalentP> callback) {
        String url = new Query(APIDefineConst.API_ACCOMPANY_SQUARE).page(page, PER_PAGE).add("type", type).toString();
        HTTPCaller.Instance().get(AccompanyTalentP.class, url, callback);
    }

    /** 自己的才艺认证：才艺介绍和视频、语音的审核状态 */
    public void getTalentInfo(final DataCallback<TalentListP> callback) {
        HTTPCaller.Instance().get(TalentListP.class, url(APIDefineConst.API_TALENT_DESCRIPTION_LIST), callback);
    }

    /** 保存自己的才艺介绍 */
    public void saveTalentDescription(String description, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("description", description == null ? "" : description));
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_TALENT_DESCRIPTION_LIST), params, callback);
    }

    /**
     * 达人接单时可以要的礼物（一次读完）
     *
     * @param talentType talent_video 或 talent_voice
     * @param duration   选的通话时长（TalentSettingP 的 call_duration 之一）
     */
    public void getTalentGifts(String talentType, String duration, final DataCallback<GiftInfoP> callback) {
        // page(null, 50) always asks for page 1 with 50 per page, so the list is read in one
        // response and no following page is requested.
        String url = new Query(APIDefineConst.API_GIFT_STORE).page(null, TALENT_GIFTS_PER_PAGE).add("scene", talentType)
                .add("duration", duration).toString();
        HTTPCaller.Instance().get(GiftInfoP.class, url, callback);
    }

    /** 自己的接单设置：可选的时长，视频、语音各自选定的时长和礼物 */
    public void getTalentSetting(final DataCallback<TalentSettingP> callback) {
        HTTPCaller.Instance().get(TalentSettingP.class, url(APIDefineConst.API_TALENT_SETTING), callback);
    }

    /**
     * 保存接单设置
     *
     * @param videoGiftIds 视频接单要的礼物，逗号分开的礼物 id（voiceGiftIds 同）
     */
    public void saveTalentSetting(int videoDuration, String videoGiftIds, int voiceDuration, String voiceGiftIds,
                                  final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "video_duration", "" + videoDuration);
        // video_gift_ids and voice_gift_ids are always sent, as empty strings when null, so a gift
        // list can be cleared.
        params.add(new NameValuePair("video_gift_ids", videoGiftIds == null ? "" : videoGiftIds));
        add(params, "voice_duration", "" + voiceDuration);
        params.add(new NameValuePair("voice_gift_ids", voiceGiftIds == null ? "" : voiceGiftIds));
        HTTPCaller.Instance().post(GeneralResultP.class, url(APIDefineConst.API_TALENT_SETTING), params, callback);
    }

    /** 自己最近一次上传的认证视频（talent_auth_history） */
    public void getTalentVideoHistory(final DataCallback<TalentVideoHistoryP> callback) {
        HTTPCaller.Instance().get(TalentVideoHistoryP.class, url(APIDefineConst.API_TALENT_VIDEO_UPLOAD), callback);
    }

    /**
     * 上传认证视频：视频、封面和缩略图是本机文件（封面、缩略图可以为空），另带视频的宽高
     */
    public void uploadTalentVideo(String videoPath, String coverPath, String thumbnailPath, int width, int height,
                                  final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        addFile(params, "video_file", videoPath);
        addFile(params, "video_cover_image", coverPath);
        // A missing cover or thumbnail path is skipped by addFile; an empty video path would be
        // skipped too, leaving only the sizes.
        addFile(params, "video_fragment_image", thumbnailPath);
        add(params, "video_width", "" + width);
        add(params, "video_height", "" + height);
        HTTPCaller.Instance().postFile(GeneralResultP.class, url(APIDefineConst.API_TALENT_VIDEO_UPLOAD), params, callback);
    }

    /** 语音认证可选的音色（voice_tabs） */
    public void getVoiceTabs(final DataCallback<VoiceTabP> callback) {
        HTTPCaller.Instance().get(VoiceTabP.class, url(APIDefineConst.API_TALENT_AUTH_HISTORIES_VOICE_TAB), callback);
    }

    /**
     * 上传认证语音：录音文件、时长（秒）、选的音色，照片 image0、image1…… 各是一个本机文件
     */
    public void uploadTalentVoice(String voicePath, int duration, String voiceTab, List<String> photoPaths,
                                  final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        addFile(params, "voice_file", voicePath);
        add(params, "voice_duration", "" + duration);
        add(params, "voice_tab", voiceTab);
        if (photoPaths != null) {
            for (int i = 0; i < photoPaths.size(); i++) {
                // Photos are named by list position, as in uploadAlbumImages, so a skipped empty
                // path leaves a gap in the numbering.
                addFile(params, "image" + i, photoPaths.get(i));
            }
        }
        HTTPCaller.Instance().postFile(GeneralResultP.class, url(APIDefineConst.API_TALENT_VOICE_UPLOAD), params, callback);
    }

    // ------------------------------------------------------------------ 音乐

    /** 音乐库（分页），musicId 不空时只要这一类 */
    @Override
    public void getMusics(String musicId, MusicP page, final DataCallback<MusicP> callback) {
        // music_id is left out when null, giving the whole library.
        String url = new Query(APIDefineConst.API_MUSICS).page(page, PER_PAGE).add("music_id", musicId).toString();
        HTTPCaller.Instance().get(MusicP.class, url, callback);
    }

    /** 选一首音乐（记一次下载） */
    @Override
    public void selectMusic(int musicId, final DataCallback<GeneralResultP> callback) {
        // Posts only the music id as id, the same way as the other postId calls.
        postId(APIDefineConst.API_MUSIC_DOWN, "" + musicId, callback);
    }

    /** 按歌名找音乐（分页） */
    public void searchMusics(String keyword, MusicP page, final DataCallback<MusicP> callback) {
        String url = new Query(APIDefineConst.API_MUSICS).page(page, PER_PAGE).add("keyword", keyword).toString();
        HTTPCaller.Instance().get(MusicP.class, url, callback);
    }

    // ------------------------------------------------------------------ 内部

    /** 接口路径的完整地址 */
    protected String url(String path) {
        // Every POST path goes through here, and Query calls RuntimeData.getURL the same way, so
        // the server base comes from one place.
        return RuntimeData.getInstance().getURL(path);
    }

    /**
     * 下一页的页码：没有上一页、或上一页已是最后一页时为 1，否则为上一页加 1。例：5 页中的第 3 页之后请求第 4 页
     */
    protected static int nextPage(BaseListProtocol page) {
        // Example: null gives 1; page 5 of 5 also gives 1, so a caller paging past the end starts
        // again from the first page instead of stopping.
        if (page != null && page.getCurrent_page() < page.getTotal_page()) {
            return page.getCurrent_page() + 1;
        }
        return 1;
    }

    /** 登录类接口的回调：成功时先保存 sid，再同 userCallback 保存当前用户、交给 callback */
    private DataCallback<UserDetailP> sessionCallback(final DataCallback<UserDetailP> callback) {
        // Order matters: the sid is stored before userCallback saves the user and calls the
        // caller, so isLogin is already true inside the caller's callback.
        final DataCallback<UserDetailP> saving = userCallback(callback);
        return new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP result) {
                // The sid is stored only for a successful result with a non-empty sid; a success
                // without one keeps the old sid.
                if (result != null && result.isErrorNone() && !TextUtils.isEmpty(result.getSid())) {
                    setSid(result.getSid());
                }
                saving.dataCallback(result);
            }
        };
    }

    /** 结果是自己的资料的回调：成功时先保存为当前用户，再交给 callback */
    private DataCallback<UserDetailP> userCallback(final DataCallback<UserDetailP> callback) {
        return new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP result) {
                // The id > 0 check keeps an error or empty result from overwriting the saved user;
                // callback still receives every result, null included.
                if (result != null && result.isErrorNone() && result.getId() > 0) {
                    saveCurrentUser(result);
                }
                if (callback != null) {
                    callback.dataCallback(result);
                }
            }
        };
    }

    /** 只带 id 的 POST，结果只看成败 */
    private void postId(String path, String id, final DataCallback<GeneralResultP> callback) {
        // Posts only id; a null id gives an empty parameter list.
        HTTPCaller.Instance().post(GeneralResultP.class, url(path), idParams(id), callback);
    }

    /** 只有 id 的参数 */
    private List<NameValuePair> idParams(String id) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", id);
        return params;
    }

    /** 只带 user_id 的 POST，结果只看成败 */
    private void postUserId(String path, int userId, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "user_id", "" + userId);
        HTTPCaller.Instance().post(GeneralResultP.class, url(path), params, callback);
    }

    /** 对房间 roomId 里的 userId 的 POST，结果只看成败 */
    private void postRoomUser(String path, int roomId, int userId, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "room_id", "" + roomId);
        add(params, "user_id", "" + userId);
        HTTPCaller.Instance().post(GeneralResultP.class, url(path), params, callback);
    }

    /** 对群 groupChatId 里的 userId 的 POST，结果只看成败 */
    private void postGroupMember(String path, String groupChatId, String userId, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", groupChatId);
        add(params, "user_id", userId);
        HTTPCaller.Instance().post(GeneralResultP.class, url(path), params, callback);
    }

    /** 进入或申请加入群（id、附上的话 message） */
    private void postGroupEntry(String path, String groupChatId, String message, final DataCallback<GroupChatP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "id", groupChatId);
        add(params, "message", message);
        HTTPCaller.Instance().post(GroupChatP.class, url(path), params, callback);
    }

    /** 游戏邀请的一步（邀请、接受、拒绝、取消）：游戏、对方和 game_type；结果是这局游戏 */
    private void postGame(String path, int gameId, String userId, String gameType, final DataCallback<GameP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "game_id", "" + gameId);
        add(params, "user_id", userId);
        add(params, "game_type", gameType);
        HTTPCaller.Instance().post(GameP.class, url(path), params, callback);
    }

    /** 进出游戏 gameId 的匹配队列 */
    private void postGameMatch(String path, String gameId, int isDiamond, final DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "game_id", gameId);
        add(params, "is_diamond", "" + isDiamond);
        HTTPCaller.Instance().post(GeneralResultP.class, url(path), params, callback);
    }

    private List<NameValuePair> registerParams(RegisterB info) {
        // The fields are read by name from the RegisterB Gson tree, so callers that fill only some
        // of them send only those.
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = tree(info);
        add(params, "mobile", str(json, "mobile"));
        add(params, "password", str(json, "password"));
        add(params, "auth_code", str(json, "auth_code"));
        add(params, "sms_token", str(json, "sms_token"));
        return params;
    }

    private List<NameValuePair> groupChatParams(GroupChatB groupChat) {
        List<NameValuePair> params = new ArrayList<>();
        if (groupChat != null) {
            add(params, "name", groupChat.getName());
            add(params, "introduce", groupChat.getIntroduce());
            add(params, "join_type", groupChat.getJoin_type());
            addFile(params, "avatar_file", groupChat.getAvatar_file_small_url());
        }
        return params;
    }

    /** 加一个参数；值为 null 时不加 */
    protected static void add(List<NameValuePair> params, String name, String value) {
        // Skipping null lets callers pass optional values directly; a blank field that must still
        // be sent is built with NameValuePair directly instead.
        if (value != null) {
            params.add(new NameValuePair(name, value));
        }
    }

    /** 加一个文件参数：值是本机存在的文件时作为文件上传，否则（网址等）作为文字；空时不加 */
    protected static void addFile(List<NameValuePair> params, String name, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // isFile() is true only for an existing regular file. Example: an existing local photo
        // path is flagged for upload, while an http address or a missing path is sent as text.
        params.add(new NameValuePair(name, path, new File(path).isFile()));
    }

    private static void addAll(List<NameValuePair> params, Map extra) {
        if (extra == null) {
            return;
        }
        for (Object key : extra.keySet()) {
            Object value = extra.get(key);
            if (key != null && value != null) {
                params.add(new NameValuePair(key.toString(), value.toString()));
            }
        }
    }

    /** 结果类按字段名转成 JSON（JSON 的键即字段名），用来读没有 getter 的字段 */
    private JsonObject tree(Object bean) {
        if (bean == null) {
            return new JsonObject();
        }
        // By default Gson leaves out null fields, so a null field and a missing one look the same
        // to str(); a bean that does not turn into a JSON object gives an empty one.
        JsonElement element = gson.toJsonTree(bean);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject child(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Objects and arrays give null rather than their JSON text, so only numbers, strings and
        // booleans are sent; a number comes back as its text, e.g. 20 as "20".
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }

    private UserDetailP loadSavedUser() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return null;
        }
        String json = prefs.getString(KEY_CURRENT_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Stored JSON that cannot be parsed is treated as no saved user, so getCurrentUser
            // returns an empty user instead of failing.
            return gson.fromJson(json, UserDetailP.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        Context context = RuntimeData.getInstance().getContext();
        // MODE_PRIVATE keeps the file to this app; with no context there is no storage, and the
        // callers skip reading or writing.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getSid() {
        // Without a context the sid is treated as absent, which makes isLogin false.
        return RuntimeData.getInstance().getContext() == null ? null : RuntimeData.getInstance().getSid();
    }

    private static void setSid(String sid) {
        // Without a context the new sid, or the clearing of the old one, is dropped without
        // notice.
        if (RuntimeData.getInstance().getContext() != null) {
            RuntimeData.getInstance().setSid(sid);
        }
    }

    /**
     * 一个 GET 地址：接口路径加上查询参数（值做 URL 编码；值为 null 时不加）
     */
    protected static final class Query {
        private final StringBuilder url;
        private boolean first = true;

        Query(String path) {
            url = new StringBuilder(RuntimeData.getInstance().getURL(path));
            // A path that already contains '?' goes on with '&'; otherwise the first parameter
            // starts with '?'.
            first = url.indexOf("?") < 0;
        }

        Query add(String name, String value) {
            if (value != null) {
                // Uri.encode percent-encodes the value, e.g. "a b" becomes "a%20b"; names are
                // appended as given.
                url.append(first ? '?' : '&').append(name).append('=').append(Uri.encode(value));
                first = false;
            }
            return this;
        }

        Query add(String name, int value) {
            return add(name, String.valueOf(value));
        }

        /** 按上一页的结果请求下一页：page、per_page */
        Query page(BaseListProtocol last, int perPage) {
            // page always comes before per_page, and both are always present because their values
            // are ints.
            return add("page", nextPage(last)).add("per_page", perPage);
        }

        @Override
        public String toString() {
            return url.toString();
        }
    }
}
