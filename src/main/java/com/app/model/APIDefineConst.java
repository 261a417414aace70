/*
 * Gathers, as public static final Strings, the API version, one broadcast action and the relative
 * request paths the app's features use, grouped by area: accounts and sign-in, configuration,
 * gifts, rooms and seats, chats and groups, games, calls and rankings. No member holds state or
 * logic. Every value is a compile-time constant, so code in other classes that reads one only
 * picks up a change when it is rebuilt. Most paths start with "/api/" or "/m/", a few start
 * without a slash, and several end in "=" so that an id can be appended. Some differently named
 * constants carry identical strings.
 */
package com.app.model;

/**
 * 接口名定义
 */
public class APIDefineConst {
	/**
	 * Held as a String rather than a number, so readers get the exact text "1.5" with no
	 * formatting step.
	 */
	public static final String API_VERSION = "1.5";

	/**
	 * A broadcast matched by action compares this text exactly, so sender and receiver must both
	 * use this constant. It carries no package prefix, so any other broadcast with the same action
	 * text would match as well.
	 */
	public static final String BROADCAST_ACTION_NOTIFICATION = "action.notification";


    //登录，登出，注册，找回密码
	public static final String API_USER_LOGIN = "/api/users/login";   // 用户登录
    /**
     * Paths here are relative: no scheme or host is stored in this class, so each one has to be
     * joined to a base address before a request can be made.
     */
    public static final String API_USER_LOGINOUT = "/api/users/logout";   // 用户登出
    public static final String API_USER_REGISTER = "/api/users/register"; // 用户注册
    public static final String API_APP_GET_MOBILE_VERIFY_CODE = "/api/users/send_auth"; // 获取验证码
    /**
     * Its value is the same string as API_USER_LOGIN. They are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String API_USER_FOGOTEPASSWORD = "/api/users/login"; // 忘记密码
    public static final String API_RESET_PASSWORD = "/api/users/reset_password"; // 重置密码
    /**
     * The v2 sign-in check, and API_SIGN_IN_V2 further down, stand beside the older is_sign_in and
     * sign_in paths. All four remain defined, so a caller picks a version by the name it uses.
     */
    public static final String API_IS_SIGN_IN_V2 = "/api/users/is_sign_in_v2";
    /**
     * Plain room list. The hot, home, hot_v2, recommend, search and nearby lists each have their
     * own constant further down.
     */
    public static final String API_ROOM_LIST = "/api/rooms";


    //其他
    public static final String API_APP_ACTIVES = "/api/devices/active"; // 激活APP
    /**
     * Begins with "m/" rather than "/m/". When a path like this is appended by plain
     * concatenation, the base must end in '/', or the two parts run together with no separator.
     * The same holds for every other path in this class that starts without a slash.
     */
    public static final String API_ID_CARD_AUTHS = "m/id_card_auths";  // 提交认证资料
    public static final String API_REGISTER_RECOMMEND     = "/api/users/new_register_recommend";    // 推荐信息
    /**
     * API_REGISTER_RECOMMEND above and this constant differ in both prefix and last segment,
     * "/api/users/new_register_recommend" versus "/m/users/recommend", so they are not
     * interchangeable.
     */
    public static final String API_User_rocommend = "/m/users/recommend"; // 用户推荐
    public static final String API_BIND_MOBILE = "/api/users/bind_mobile";
    public static final String API_HX_REGISTER = "/api/users/emchat";
    /**
     * API_TALENT_PROTOCOL and API_TALENT_BIND extend this path by one segment. Each is a full
     * literal of its own, so changing this prefix means editing all three.
     */
    public static final String API_TALENT = "m/talent_auth_histories"; // 团队派单/接单
    public static final String API_TALENT_PROTOCOL = "m/talent_auth_histories/protocol"; // 派单禁忌必读/接单规则
    /**
     * Setting, video upload and description list use "/api/talent_auth_histories", while the three
     * lines above use "m/talent_auth_histories". The resource segment matches but the prefix does
     * not.
     */
    public static final String API_TALENT_SETTING = "/api/talent_auth_histories/setting"; //批量标签设置
    public static final String API_TALENT_BIND = "m/talent_auth_histories/bind";//立即绑定团队
    /**
     * Identical string to API_CALL_HISTORIES_TALENT_VIDEO further down.
     */
    public static final String API_TALENT_VIDEO_UPLOAD = "/api/talent_auth_histories/video_upload";
    public static final String API_TALENT_DESCRIPTION_LIST = "/api/talent_auth_histories/description_list";

    /**
     * 社交、安全、派单
     */
    public static final String API_MA_CP_LIST  = "/api/cp_histories/my_cp_list";    // 配对列表
    public static final String API_FORBID_USER = "/api/users/forbid_user";          //直播间拉黑
    public static final String API_UN_FORBID_USER = "/api/users/un_forbid_user";    //直播间解除拉黑
    public static final String API_FORBID_USER_LIST = "/api/users/forbidden_user_list";    // 禁言列表
    public static final String API_PARENT_MONITOR = "m/users/parent_monitor";
    public static final String API_CALL_REPORT = "url://m/complaints/call_history?call_history_id=";
    /**
     * Despite the report-style name, the value is the call endpoint "/api/call_histories/call",
     * separate from API_CALL_REPORT's complaints path.
     */
    public static final String API_VIDEO_CHAT_REPORT = "/api/call_histories/call";

    //软件配置
    public static final String API_SOFTS_SOCKET_SERVER      = "/api/websocket/end_point";               // 获取Socket服务地址
    /**
     * The boot and menu configuration paths share "/api/product_channels/" with
     * API_PRODUCT_CHANNELS_DETAIL further down. The service and strategies pages use
     * "/m/product_channels/" instead.
     */
    public static final String API_BOOT_CONFIG              = "/api/product_channels/boot_config";      // 启动配置
    public static final String API_MENU_CONFIG              = "/api/product_channels/menu_config";      // 菜单配置
    public static final String API_HI_COINS_BANG            = "/api/users/hi_coin_rank_list";           // 嗨币排行榜
    public static final String API_PRODUCT_MENUS            = "/api/product_menus";                     // 分类对应feed流id
    public static final String API_CUSTOM_CENTER            = "/m/product_channels/service";            // 客服中心
    public static final String API_PRODUCT_CHANNELS         = "/m/product_channels/strategies";            //常见问题
    public static final String API_TYPES                    = "/api/feeds/types";                       // 分类 feedId
    /**
     * The value is "/m/unions", unrelated to API_BOOT_CONFIG's boot_config path despite the close
     * names.
     */
    public static final String API_BOOT_CONFING             = "/m/unions";                              // 公会
    public static final String API_REPORT_WEB               = "/m/complaints";

    //渠道
    public static final String API_AGREEMENT      = "/m/product_channels/user_agreement";  //用户协议
    /**
     * These agreement and info pages all sit under "/m/product_channels/" and carry no parameter
     * in the path.
     */
    public static final String API_PRIVACY        = "/m/product_channels/privacy_agreement";  //隐私协议
    public static final String API_ANTI_FLASHBACK_WEB = "/m/product_channels/anti_flashback"; //防清零说明
    public static final String API_ABOUT_US       = "/m/product_channels/about"; //关于我们

    /**
     * 其他
     */
    public static final String API_BANNERS                       = "/api/banners";            // 广告接口
    /**
     * Click counting has its own path, "/api/banners/click", separate from the banner list at
     * "/api/banners".
     */
    public static final String API_BANNERS_CLICK                 = "/api/banners/click";      // banner点击次数
    public static final String API_GIFTS_CANCEL_CARGIFT          = "/api/gifts/cancel_car_gift"; // 取消座驾礼物
    public static final String API_SIGN_IN_REPORT                = "/api/users/sign_in";           // 签到接口
    /**
     * Three sign-in paths sit side by side here: sign_in, is_sign_in and sign_in_v2. A fourth,
     * is_sign_in_v2, is near the top. None replaces another, since all of them remain defined.
     */
    public static final String API_SIGN_IN_SHOW                  = "/api/users/is_sign_in";        // 签到接口是否显示
    public static final String API_SIGN_IN_V2                  = "/api/users/sign_in_v2";        // 签到接口
    public static final String API_SOFT_VERSIONS                 = "/api/soft_versions/upgrade";   // 更新

    /**
     * 阿里云用到的Oss配置
     */
    public static final String API_OSS_CONFIG     = "/api/product_channels/mobile_upload_file_oss_config"; // OSS配置
    /**
     * This STS configuration path sits outside both the "/api/" and "/m/" prefixes used elsewhere.
     * API_OSS_CONFIG, just above, uses "/api/product_channels/".
     */
    public static final String API_OSS_STSSERVICE = "/ali_yun/sts_oss_config"; // OSS 临时授权的秘钥的配置


    // GIFT
    public static final String API_GIFT_STORE = "/api/gifts"; // 礼物信息
    /**
     * API_GIFT_ORDERS and API_USER_GIFT name the same gift_orders resource, under "/api/" and
     * "/m/" respectively, so the two values are not interchangeable.
     */
    public static final String API_GIFT_ORDERS = "/api/gift_orders"; // 礼物列表
    public static final String API_USER_GIFT = "/m/gift_orders"; // 礼物列表
    /**
     * "/api/user_gifts" is a different resource from gift_orders, although both comments describe
     * gift lists.
     */
    public static final String API_USER_GIFTS = "/api/user_gifts"; // 我的礼物
    public static final String API_GIFT_RESOURCES = "/api/gift_resources"; // 获取直播间礼物资源

    public static final String API_GANG_UP_ROOMS = "/api/rooms/gang_up_rooms";

    // 勋章
    public static final String API_MEDALS = "m/medals";

    /**
     * Socket协议相关
     */
    public static final String API_ROOM_MIC        = "/api/users/set_microphone";              //麦克风
    /**
     * Microphone and speaker are set under "/api/users/". The per-seat microphone switches at the
     * end of the class use "/api/room_seats/" instead.
     */
    public static final String API_ROOM_SPEAKER    = "/api/users/set_speaker";               //扬声器
    /**
     * Same strings as API_ROOM_OPEN_CHAT and API_ROOM_CLOSE_CHAT further down, so each pair is two
     * constants for one path.
     */
    public static final String API_OPEN_CHAT       = "/api/rooms/open_chat";                 //开启房间聊天
    public static final String API_CLOSE_CHAT      = "/api/rooms/close_chat";                //关闭房间聊天
    public static final String API_INTEREST_ROOM   = "/api/rooms/recommend";    // 猜你喜欢列表

    /**
     * 聊天
     */
    public static final String API_SYS_NOTIFY_CHATS     = "/api/chats";               // 系统通知
    /**
     * Unread counts per chat type and chat detail both live under "/api/chats/", the same root as
     * API_SYS_NOTIFY_CHATS above.
     */
    public static final String API_CHATS_UNREAD_NUM     = "/api/chats/unread_num";    // 各个聊天类型的未读消息数量
    public static final String API_CHATS_DETAIL         = "/api/chats/detail";        // 获取聊天记录
    public static final String API_FRIENDS_CLEAR        = "/api/friends/clear";       //非好友一键清除
    public static final String API_CHATS_FRIEND_MESSAGE = "/api/chats/friend_message"; //消息

    /**
     * 家族
     */
    public static final String API_UNIONS_RECOMMEND = "/api/unions/recommend";  // 推荐公会
    /**
     * Union recommend and search share "/api/unions/". The unions page itself is
     * API_BOOT_CONFING's "/m/unions".
     */
    public static final String API_UNIONS_SEARCH = "/api/unions/search";  // 搜索公会

    /**
     * Mutual-follow list. The plain follow list is API_FOLLOWER_LIST further down.
     */
    public static final String API_EACH_FOLLOW_LIST = "/api/followers/each_follow_list";  // 互相关注列表
    /**
     * 聊天室相关接口
     */
    public static final String API_SEND_CHAT_MESSAGE       = "/api/chats";                          //发IM消息
    /**
     * Same value as API_GIFT_STORE. Likewise, API_SEND_CHAT_MESSAGE just above equals
     * API_SYS_NOTIFY_CHATS, so each shared string serves two names.
     */
    public static final String API_SEND_GIFT               = "/api/gifts";                          //送礼接口
    /**
     * Group list and group search share "/api/group_chats". The many group_chats actions further
     * down add their own last segment to the same root.
     */
    public static final String API_GROUP_CHATS             = "/api/group_chats";                    //获取群列表
    public static final String API_GROUP_CHATS_SEARCH      = "/api/group_chats/search";             //搜索群列表


    /**
     * feed流推荐列表
     */
    public static final String API_HOT = "/api/rooms/hot";

    /**
     * 最新接口
     */
    public static final String API_HOME   = "/api/rooms/home"; //流暖房间列表

    /**
     * 热门列表
     */
    public static final String API_HOT_V2   = "/api/rooms/hot_v2"; //热门列表


    /**
    * 房间列表
    */
    public static final String API_ROOM_ENTER = "/api/rooms/enter";
    /**
     * "/api/rooms/enter" is a different string from API_ROOM_ENTRANCE's "/api/rooms/entrance", so
     * the two constants are not interchangeable.
     */
    public static final String API_ROOM_UPDATE = "/api/rooms/update";
    public static final String API_ROOM_CREATE = "/api/rooms/create";
    public static final String API_ROOMS_SEARCH = "/api/rooms/search"; // 搜索房间
    public static final String API_ROOMS_HOT_SEARCH = "/api/rooms/hot_search"; // 热门搜索
    public static final String API_ROOMS_TYPES = "/api/rooms/types"; // 房间类型
    public static final String API_USER_UPDATE_INFO = "/api/users/update";//基本资料
    public static final String API_USER_UPDATE_AVATAR = "/api/users/update_avatar";//更新头像
    public static final String API_USER_MUSICS = "/api/users/musics";//音乐列表
    public static final String API_USER_BASIC = "/api/users/basic_info";//基本信息
    public static final String API_VOICE_CALL = "/api/voice_calls";//约聊
    public static final String API_GAMES_INITIATE = "/api/games/initiate";//游戏
    /**
     * Game histories, bills and rank start with "m/" and no leading slash. The other game actions
     * use "/api/games/".
     */
    public static final String API_GAME_HISTORIES = "m/games/histories";//游戏
    public static final String API_GAME_BILL = "m/games/bills";//游戏账单
    public static final String API_GAMES_AGREE = "/api/games/agree";//游戏
    /**
     * Match, match_enter and match_exit are three separate paths. random_match and
     * cancel_random_match further down are another pair.
     */
    public static final String API_GAMES_MATCH = "/api/games/match";//猜拳游戏弹框
    public static final String API_GAMES_DETAIL = "/api/games/detail";//猜拳游戏详情
    public static final String API_GAMES_REFUSE = "/api/games/refuse";//游戏
    public static final String API_GAMES_INITIATE_CALLBACK = "/api/games/initiate_callback";//游戏
    public static final String API_GAMES_HALL = "/api/games/hall";//游戏大厅
    public static final String API_GAMES_LEAVE_CHAT = "/api/games/leave_chat";//游戏离开聊天
    /**
     * Ends in "game_id=", so the game id is appended: id 7 gives "m/games/rank?game_id=7".
     */
    public static final String API_GAME_RANK = "m/games/rank?game_id=";//游戏排行
    public static final String API_GAMES_MATCH_EXIT = "/api/games/match_exit"; // 游戏退出猜拳
    public static final String API_GAMES_MATCH_ENTER = "/api/games/match_enter"; // 游戏进入猜拳
    public static final String API_ADD_FRIEND_NOTE = "/api/users/add_friend_note";//备注
    public static final String API_PRODUCT_CHANNELS_DETAIL = "/api/product_channels/detail";//渠道详情
    public static final String API_BACK_PACKS = "/api/backpacks";//背包
    public static final String API_AUDIO_CHAPTERS = "/api/audio_chapters";//音乐
    public static final String API_EMOTICON_IMAGES = "/api/emoticon_images";//表情
    public static final String API_OPEN_MUSIC = "/api/room_seats/open_music_permission";
    public static final String API_CLOSE_MUSIC = "/api/room_seats/close_music_permission";
    public static final String API_VOICE_CALLS_CLEAR = "/api/voice_calls/clear";
    /**
     * Call-history actions each add one segment to this root. "call_refuse" and "refuse" are two
     * distinct paths, held in API_CALLREFUSE and API_CALL_HISTORIES_REFUSE.
     */
    public static final String API_CALL_HISTORIES = "/api/call_histories";
    public static final String API_CALLREFUSE = "/api/call_histories/call_refuse";//约聊拒接
    public static final String API_CALL_HANGUP = "/api/call_histories/hang_up";//主动 清理约聊状态
    public static final String API_CALL_CONNECT = "/api/call_histories/connect";//约聊点击拨通
    public static final String API_CALL_HISTORIES_AGREE = "/api/call_histories/agree";//接听
    public static final String API_CALL_HISTORIES_REFUSE = "/api/call_histories/refuse";//挂断
    public static final String API_CALL_HISTORIES_TALENT_VIDEO = "/api/talent_auth_histories/video_upload";//视频上传
    public static final String API_CALL_HISTORIES_INVITE = "/api/call_histories/invite";//邀请
    /**
     * Voice-call edits go to "/api/voice_calls/update", under API_VOICE_CALL's root rather than
     * call_histories.
     */
    public static final String API_CALLINFO_UPDATE = "/api/voice_calls/update";//编辑资料
    public static final String API_CALL_ASSESS = "/api/call_histories/assess"; // 评价
    public static final String API_CALL_ADD_TIMER = "/api/call_histories/add_time";//约聊加时
    public static final String API_SEND_ROOM_MESSAGE = "/api/rooms/send_message";
    public static final String API_ROOM_CLOSE_CHAT = "/api/rooms/close_chat";
    public static final String API_ROOM_OPEN_CHAT = "/api/rooms/open_chat";
    public static final String API_GAMES = "/api/games";
    public static final String API_PK_INITIATE = "/api/rooms/initiate_pk"; // PK邀请
    public static final String API_PK_HISTORIES = "/api/rooms/pk_histories"; // PK详情
    public static final String API_SHARES_GOLDWORKS = "/api/shares/gold_works"; // 自媒体
    public static final String API_ROOM_ACTIVITIES = "/api/rooms/activities"; // 房间轮播活动
    /**
     * Kicking, lock and unlock are room-level actions on "/api/rooms/". Seat-level actions are the
     * "/api/room_seats/" paths near the end.
     */
    public static final String API_KICK_LIVEROOM = "/api/rooms/kicking"; // 直播间踢人
    public static final String API_ROOM_LOCK = "/api/rooms/lock";
    public static final String API_ROOM_UNLOCK = "/api/rooms/unlock";
    public static final String API_ROOM_ENTRANCE = "/api/rooms/entrance";;//进房间
    public static final String API_ROOM_EXIT = "/api/rooms/exit";
    public static final String API_ROOM_DETAILS = "/api/rooms/detail";
    /**
     * Starts with "api/" and no leading slash, unlike the room paths around it.
     */
    public static final String API_ROOM_HIDE_SEAT = "api/rooms/hide_room_seat"; // 是否隐藏座位
    public static final String API_ROOM_TOPIC_DETAILS = "/api/rooms/topic";
    public static final String API_ROOM_USERS = "/api/rooms/users";
    /**
     * The caller's own detail and another user's detail are separate paths, "detail" and
     * "other_detail".
     */
    public static final String API_USER_DETAILS = "/api/users/detail";
    public static final String API_USER_DETAILS_OTHER = "/api/users/other_detail"; // 其它人员详细资料
    public static final String API_GROUP_CHATS_DETAIL = "/api/group_chats/detail";
    public static final String API_GROUP_CHATS_CLOSE_CHAT = "/api/group_chats/close_chat";
    public static final String API_GROUP_CHATS_OPEN_CHAT = "/api/group_chats/open_chat";
    /**
     * Per-user switches. The whole-group switches are the two lines above, and live rooms have
     * their own pair in API_LIVE_OPEN_USER_CHAT and API_LIVE_CLOSE_USER_CHAT.
     */
    public static final String API_GROUP_CHATS_CLOSE_USER_CHAT = "/api/group_chats/close_user_chat";
    public static final String API_GROUP_CHATS_OPEN_USER_CHAT = "/api/group_chats/open_user_chat";
    public static final String API_GROUP_CHATS_QUIT_GROUP_CHAT = "/api/group_chats/quit_group_chat";
    public static final String API_GROUP_CHATS_UPDATE = "/api/group_chats/update";
    public static final String API_NEARBY_ROOM = "/api/users/nearby";
    /**
     * Friends at "/api/friends", followers at "/api/followers" and the follow list at
     * "/api/followers/list" are three separate paths.
     */
    public static final String API_USER_FRIENDS = "/api/friends";//我的好友
    public static final String API_USER_FOLLOWER = "/api/followers";//我的关注
    public static final String API_FOLLOWER_LIST = "/api/followers/list";//关注列表
    public static final String API_FRIENDS_AGREE = "/api/friends/agree";//同意好友申请
    public static final String API_FRIENDS_REFUSE = "/api/friends/refuse";//拒绝好友申请
    public static final String API_GAMES_CANCEL_RANDOM_MATCH = "/api/games/cancel_random_match";//游戏取消
    public static final String API_GAMES_RANDOM_MATCH = "/api/games/random_match";//游戏随机一对一
    public static final String API_USER_FIND = "/api/users/search_by_uid";//查找
    public static final String API_USER_ALBUM = "/api/albums";//我的相册
    /**
     * Same path as API_HX_REGISTER near the top, except that this one has no leading slash.
     */
    public static final String API_USER_EMCHAT = "api/users/emchat"; //根据UID获取自己的环信IM账号
    public static final String API_CHARM_RANK_LIST = "/api/users/charm_rank_list";
    public static final String API_WEALTH_RANK_LIST = "/api/users/wealth_rank_list"; // 财富排行榜
    /**
     * Ends in "room_id=", so the room id is appended: room 15 gives
     * "/m/rooms/wealth_rank_list?room_id=15".
     */
    public static final String API_ROOM_WEALTH_RANK_LIST = "/m/rooms/wealth_rank_list?room_id="; // 房间财富排行榜
    /**
     * CP like, dislike and match act under "/api/cp_histories/". The guide is an "/m/" page, and
     * the pairing list is API_MA_CP_LIST near the top.
     */
    public static final String API_CP_DISLIKE = "/api/cp_histories/dislike";//CP
    public static final String API_CP_LIKE = "/api/cp_histories/like";
    public static final String API_CP_MATCH = "/api/cp_histories/match";
    public static final String API_CP_GUIDE = "/m/cp_histories/guide";
    public static final String API_SHATES_DETAIL = "/api/shares/detail";// 主播收益详情
    public static final String API_SHATES_RESULT = "/api/shares/result";// 主播收益汇总
    public static final String API_TALENT_AUTH_HISTORIES_VOICE_TAB = "/api/talent_auth_histories/voice_tab";
    public static final String API_COUPLE_RANK_LIST = "/api/users/couple_rank_list";// CP排行榜
    public static final String API_ROOMS_MATCH = "/api/rooms/match";// 快速配对房间
    public static final String API_ROOM_CATEGORIES = "/api/room_tags";// 分类更多
    public static final String API_WITHDRAW_HISTORIES = "/m/withdraw_histories/index"; // 提现记录
    /**
     * Room managers. Group managers have their own add and delete paths under "/api/group_chats/".
     */
    public static final String API_ADD_ROOMS_MONAGERS = "/api/rooms/add_manager"; // 添加房间管理员
    public static final String API_ROOMS_MONAGERS = "/api/rooms/managers"; // 获取房间管理员
    public static final String API_DELETE_ROOMS_MONAGERS = "/api/rooms/delete_manager"; // 删除房间管理员
    public static final String API_UPDATA_ROOMS_MONAGERS = "/api/rooms/update_manager"; // 更新房间管理员
    public static final String API_GAMES_SCENES = "/api/games/scenes"; // 获取场景
    public static final String API_GAMES_CANCEL  = "/api/games/cancel"; // 游戏房间开始后,请求取消
    /**
     * Theme constants split across two roots. Closing and setting a theme are room actions under
     * "/api/rooms/", while the theme list, store and buy live under "/api/room_themes".
     */
    public static final String API_CLOSE_ROOM_THEMES = "/api/rooms/close_theme"; // 关闭房间主题
    public static final String API_ROOM_THEMES = "/api/room_themes";
    public static final String API_SET_ROOM_THEMES = "/api/rooms/set_theme";
    public static final String API_ROOM_THEMES_STORE = "/api/room_themes/store";
    public static final String API_ROOM_THEMES_BUY = "/api/room_themes/buy";
    /**
     * Setting a car gift uses "/api/gifts/set_car_gift". Cancelling it uses
     * API_GIFTS_CANCEL_CARGIFT near the top.
     */
    public static final String API_CAR_GIFT = "/api/gifts/set_car_gift"; // 设置座驾礼物
    public static final String API_ACCOMPANY_ANCHOR_DETAIL = "/api/talent_auth_histories/anchor_detail"; // 主播详情
    public static final String API_ACCOMPANY_SQUARE = "/api/talent_auth_histories/square"; // 广场
    public static final String API_ROOM_JOIN_CHANNEL = "/api/rooms/channel_key";
    public static final String API_AGORA_SIGNALING_KEY = "/api/rooms/signaling_key";
    public static final String API_LIVE_OPEN_USER_CHAT = "/api/rooms/open_user_chat"; // 直播间单独禁言
    public static final String API_LIVE_CLOSE_USER_CHAT = "/api/rooms/close_user_chat"; // 直播间解除单独禁言
    /**
     * 派单
     */
    public static final String API_GROUP_CHATS_CREATE_RULE = "/api/group_chats/create_rule"; // 创建规则
    public static final String API_TALENT_VOICE_UPLOAD = "/api/talent_auth_histories/voice_upload"; // 语音上传
    /**
     * Join type and remind type are set through separate paths. API_GROUP_CHATS_REMIND_TYPES
     * further down reads the remind settings back.
     */
    public static final String API_GROUP_CHATS_SET_JOIN_TYPE = "/api/group_chats/set_join_type"; // 消息提醒的设置(加入直播间)
    public static final String API_GROUP_CHATS_SET_REMIND_TYPE = "/api/group_chats/set_remind_type"; // 消息提醒的设置(消息提醒)
    public static final String API_GROUP_CHATS_FRIEND_LIST = "/api/group_chats/friend_list"; // ?社区邀请好友列表
    public static final String API_GROUP_CHATS_SEARCH_USERS = "/api/group_chats/search_users"; // ?搜索共同社区好友
    public static final String API_GROUP_CHATS_HOST_INVITE = "/api/group_chats/host_invite"; //邀请好友加入社区
    public static final String API_GROUP_CHATS_REVIEW_JOIN = "/api/group_chats/review_join"; //点击同意/拒绝信息
    public static final String API_GROUP_CHATS_MEMBERS_INFO = "/api/group_chats/members_info"; //排序成员
    public static final String API_GROUP_CHATS_GET_MEMBER_INFO = "/api/group_chats/get_member_info"; //获取成员信息
    public static final String API_GROUP_CHATS_REMIND_TYPES = "/api/group_chats/remind_types"; //获取社区提醒设置
    public static final String API_GROUP_CHATS_SEND_MSG = "/api/group_chats/send_msg"; //社区拉群消息
    /**
     * Count of applications waiting for review. API_GROUP_CHATS_REVIEW_JOIN above is the agree or
     * refuse action on them.
     */
    public static final String API_GROUP_CHATS_WAIT_REVIEW = "/api/group_chats/wait_review"; //待审核数量
    public static final String API_GROUP_CHATS_MANAGER_LIST = "/api/group_chats/manager_list"; //管理员列表
    public static final String API_GROUP_CHATS_KICK = "/api/group_chats/kick"; //踢人
    public static final String API_GROUP_CHATS_JOIN_EXCE_REPORT = "/api/group_chats/join_exce_report"; //投诉
    /**
     * The group mute list lives under group_chats, while API_FORBID_USER_LIST near the top is a
     * users path.
     */
    public static final String API_GROUP_BANED_USER_LIST = "/api/group_chats/baned_user_list"; //禁言列表
    public static final String API_GROUP_BANED_RECOMMEND = "/api/group_chats/recommend"; //推荐的群
    public static final String API_GROUP_CHATS_ADD_MANAGER = "/api/group_chats/add_manager"; //添加管理员
    public static final String API_GROUP_CHATS_DELETE_MANAGER = "/api/group_chats/delete_manager"; //删除管理员
    public static final String API_GROUP_CHATS_ADD_GROUP_CHAT = "/api/group_chats/add_group_chat"; //申请加入群
    public static final String API_GROUP_CHATS_DISBAND = "/api/group_chats/disband"; //解散讨论组
    public static final String API_GROUP_CHATS_ENTRANCE = "/api/group_chats/entrance"; //聊天室入场
    public static final String API_GROUP_CHATS_MY_GROUP_CHATS = "/api/group_chats/my_group_chats"; //我的群
    public static final String API_GROUP_CHATS_MY_APPLY = "/api/group_chats/my_apply"; //我的申请
    public static final String API_USER_CURRENT_ROOMID = "/api/users/current_room_id"; //获取当前房间

    /**
     * An "/m/users/" page path, like the two level pages below.
     */
    public static final String API_USER_ACCOUNT_WEB = "/m/users/account";

    /*充值Vip*/
    public static final String URL_VIP = "/api/products/2";//Vip会员开通
    public static final String API_USER_SEARCH = "/api/users/search";//会员搜索
    /**
     * Starts with "api/" and no leading slash, while API_BACK_PACKS lists backpacks at
     * "/api/backpacks".
     */
    public static final String API_SEND_BACK_PACKS = "api/backpacks/send_gift";//赠送背包礼物
    public static final String API_USER_LEVEL_INTRODUCE = "/m/users/level_introduce";//用户等级说明
    /**
     * Two level pages are kept side by side, "level_introduce" and "level_info". Each constant
     * addresses its own page.
     */
    public static final String API_USER_LEVEL_INTRODUCE_NEW = "/m/users/level_info";//用户等级说明
    public static final String API_THIRD_LOGIN = "/api/users/third_login"; // 第三方登录
    /**
     * Seat detail, open, close, down, up, cancel_up and confirm_up each end in their own segment
     * under "/api/room_seats/". Up, cancel and confirm are three distinct requests.
     */
    public static final String API_ROOM_SEATS_DETAILS = "/api/room_seats/detail"; // 座位详情
    public static final String API_LIVE_SEAT_OPEN = "/api/room_seats/open"; // 解锁座位
    public static final String API_LIVE_SEAT_CLOSE = "/api/room_seats/close"; // 关闭座位
    public static final String API_LIVE_SEAT_DOWN = "/api/room_seats/down"; // 下麦
    public static final String API_LIVE_SEAT_UP = "/api/room_seats/up"; // 上麦
    public static final String API_CANCLE_SEAT_UP = "/api/room_seats/cancel_up"; // 取消上麦
    public static final String API_CONFIRM_SEAT_UP = "/api/room_seats/confirm_up"; // 确认上麦
    /**
     * The blacklist is at "/api/blacks", apart from the live-room forbid paths near the top.
     */
    public static final String API_USER_BLIACK = "/api/blacks";// 黑名单
    // 自定义音效
    public static final String API_MUSIC_DELETE = "/api/musics/delete"; // 删除
    /**
     * Custom sound effects are listed at "/api/musics", with delete and down one segment below it.
     * API_USER_MUSICS at "/api/users/musics" is a separate path.
     */
    public static final String API_MUSICS = "/api/musics"; //自定义音效
    public static final String API_MUSIC_DOWN = "/api/musics/down"; // 下载
    /**
     * Despite SPEAKER in both names, the values are the seat microphone switches, close_microphone
     * and open_microphone, under "/api/room_seats/".
     */
    public static final String API_LIVE_SEAT_SPEAKER_MUTE = "/api/room_seats/close_microphone"; // 是否禁止声音
    public static final String API_LIVE_SEAT_SPEAKER_OPEN = "/api/room_seats/open_microphone";
}
