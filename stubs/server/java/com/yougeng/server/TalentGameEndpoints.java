/*
 * The talent, game and CP endpoints of the replacement API server (stand-in, see ApiServer), as
 * ENDPOINTS.md lists them under "Added calls" ("Talents", "Games", and the CP lines of "Groups and CP").
 * Tables (seed: seed-talent.json):
 * - talent_auths: one row per user who has started certification: description, video_auth_status and
 *   voice_auth_status (0 not sent, 1 passed, 2 refused, 3 under review), and the order settings
 *   video_duration, voice_duration (seconds, 0 = none) with video_gift_ids, voice_gift_ids. The talents
 *   table of ChatEndpoints (users who take paid calls) keeps its own description in step with it.
 * - talent_auth_histories: every certification upload (kind video or voice, status, created_at; a video
 *   has video_url, video_width, video_height, video_cover_image, video_fragment_image; a recording has
 *   voice_url, voice_duration, voice_tab, images). Nothing reviews them here: an upload stays under review.
 * - voice_tabs (name), talent_call_durations (seconds), talent_gift_options (scene talent_video or
 *   talent_voice, duration, gift_ids: the gifts a talent may ask for a call of that length).
 * - game_scenes (pay_type gold or diamond, name, desc, fee, reward; game_id 0 = the hall's scene, else
 *   that game's own), game_rules (game_id, rule_text), game_match_queue (user_id, queue "game:<id>:<0|1>"
 *   or "random", created_at), game_matches (game_id, pay_type, user_ids, fee, reward, winner_id, status
 *   playing or finished, random, created_at; the fee is paid by both when the match is made).
 * - cp_likes (user_id, other_user_id, kind like or dislike; one per pair and direction) and
 *   cp_histories (the CP pairs: user_id liked first, other_user_id completed the pair, created_at).
 * Game invitations (game_histories) are ChatEndpoints'; cancel and leave_chat end them here. The long
 * connection (Push) carries match_notice and game_user_match.
 * The GET /api/gifts route is taken over here so that scene talent_video / talent_voice with duration
 * answers the talent gifts; everything else still goes to RoomEndpoints.gifts.
 */
package com.yougeng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import static com.yougeng.server.RoomEndpoints.balance;
import static com.yougeng.server.RoomEndpoints.blacklisted;
import static com.yougeng.server.RoomEndpoints.id;
import static com.yougeng.server.RoomEndpoints.intOf;
import static com.yougeng.server.RoomEndpoints.now;
import static com.yougeng.server.RoomEndpoints.page;
import static com.yougeng.server.RoomEndpoints.pick;
import static com.yougeng.server.RoomEndpoints.str;
import static com.yougeng.server.UserEndpoints.reason;

class TalentGameEndpoints {
    static final String TALENT_AUTHS = "talent_auths";
    static final String TALENT_HISTORIES = "talent_auth_histories";
    static final String VOICE_TABS = "voice_tabs";
    static final String CALL_DURATIONS = "talent_call_durations";
    static final String GIFT_OPTIONS = "talent_gift_options";
    static final String GAME_SCENES = "game_scenes";
    static final String GAME_RULES = "game_rules";
    static final String QUEUE = "game_match_queue";
    static final String MATCHES = "game_matches";
    static final String CP_LIKES = "cp_likes";
    static final String CP_HISTORIES = "cp_histories";

    /** Certification states, as TalentListP reads them */
    static final int AUTH_NONE = 0;
    static final int AUTH_PASSED = 1;
    static final int AUTH_REFUSED = 2;
    static final int AUTH_REVIEW = 3;
    static final String SCENE_VIDEO = "talent_video";
    static final String SCENE_VOICE = "talent_voice";
    static final int MAX_TALENT_GIFTS = 3;
    static final int MAX_DESCRIPTION = 500;

    /** A user waits in a match queue this long at most (the app gives up after 30 seconds) */
    static final int QUEUE_SECONDS = 60;
    static final String RANDOM_QUEUE = "random";
    static final int BROADCAST_LINES = 10;

    private static final String[] GIFT_KEYS = {"id", "name", "image_url", "amount", "pay_type", "render_type",
            "svga_image_name", "svga_image_url", "expire_day", "gift_type"};
    private static final String[] GAME_KEYS = {"id", "name", "desc", "icon_url", "icon_small_url"};
    private static final String[] MATCH_GAME_KEYS = {"id", "name", "icon_url", "icon_small_url"};
    private static final String[] SCENE_KEYS = {"name", "desc", "fee", "pay_type", "reward"};
    private static final String[] VIDEO_KEYS = {"video_url", "video_width", "video_height", "video_cover_image",
            "video_fragment_image"};

    private static final Random random = new Random();

    static void register(ApiServer server) {
        server.route("/api/talent_auth_histories/square", TalentGameEndpoints::square);
        server.route("/api/talent_auth_histories/description_list", TalentGameEndpoints::description);
        server.route("/api/gifts", TalentGameEndpoints::gifts);
        server.route("/api/talent_auth_histories/setting", TalentGameEndpoints::setting);
        server.route("/api/talent_auth_histories/video_upload", TalentGameEndpoints::video);
        server.route("/api/talent_auth_histories/voice_tab", TalentGameEndpoints::voiceTabs);
        server.route("/api/talent_auth_histories/voice_upload", TalentGameEndpoints::voiceUpload);

        server.route("/api/games/hall", TalentGameEndpoints::hall);
        server.route("/api/games/detail", TalentGameEndpoints::gameDetail);
        server.route("/api/games/match", TalentGameEndpoints::matchUser);
        server.route("/api/games/match_enter", TalentGameEndpoints::matchEnter);
        server.route("/api/games/match_exit", TalentGameEndpoints::matchExit);
        server.route("/api/games/random_match", TalentGameEndpoints::randomMatch);
        server.route("/api/games/cancel_random_match", TalentGameEndpoints::cancelRandomMatch);
        server.route("/api/games/cancel", TalentGameEndpoints::cancelInvitation);
        server.route("/api/games/leave_chat", TalentGameEndpoints::leaveChat);

        server.route("/api/cp_histories/match", TalentGameEndpoints::cpMatch);
        server.route("/api/cp_histories/like", TalentGameEndpoints::cpLike);
        server.route("/api/cp_histories/dislike", TalentGameEndpoints::cpDislike);
        server.route("/api/cp_histories/my_cp_list", TalentGameEndpoints::myCpList);
    }

    // ---------------------------------------------------------------- talents

    /**
     * type (1 video, 2 voice), page, per_page: users whose certification of that kind passed, most
     * satisfied first (AccompanyTalentP)
     */
    static JsonObject square(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int type = call.intParam("type", 1);
        if (type != 1 && type != 2) {
            throw new ApiServer.ApiError(-1, "达人类型不对");
        }
        String kind = type == 1 ? "video" : "voice";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject auth : store.table(TALENT_AUTHS)) {
            if (intOf(auth, kind + "_auth_status", AUTH_NONE) == AUTH_PASSED
                    && store.find("users", intOf(auth, "user_id", 0)) != null) {
                rows.add(auth);
            }
        }
        String satisfied = kind + "_satisfied_num";
        rows.sort(Comparator.comparingInt((JsonObject auth) -> -intOf(talentRow(store, auth), satisfied, 0))
                .thenComparingInt(RoomEndpoints::id));
        return page(call, rows, "talent_auth_histories", auth -> {
            int userId = intOf(auth, "user_id", 0);
            JsonObject user = store.find("users", userId);
            JsonObject talent = talentRow(store, auth);
            JsonObject item = new JsonObject();
            item.addProperty("user_id", userId);
            item.addProperty("nickname", str(user, "nickname", ""));
            item.addProperty("avatar_small_url", avatar(user));
            item.addProperty("cover_url", cover(store, userId, kind, avatar(user)));
            item.addProperty("video_satisfied_num", intOf(talent, "video_satisfied_num", 0));
            item.addProperty("voice_satisfied_num", intOf(talent, "voice_satisfied_num", 0));
            return item;
        });
    }

    /**
     * GET: the current user's certification, description and both states (TalentListP).
     * POST description: saves the description (GeneralResultP).
     */
    static JsonObject description(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        if ("POST".equalsIgnoreCase(call.method)) {
            String text = call.param("description", "").trim();
            if (text.isEmpty()) {
                throw new ApiServer.ApiError(-1, "请填写才艺介绍");
            }
            if (text.length() > MAX_DESCRIPTION) {
                throw new ApiServer.ApiError(-1, "才艺介绍最多 " + MAX_DESCRIPTION + " 个字");
            }
            auth(store, id(me)).addProperty("description", text);
            JsonObject talent = ChatEndpoints.talent(store, id(me));
            if (talent != null) {
                talent.addProperty("description", text);
            }
            return reason("保存成功");
        }
        JsonObject auth = findAuth(store, id(me));
        JsonObject talent = ChatEndpoints.talent(store, id(me));
        JsonObject answer = new JsonObject();
        answer.addProperty("description", auth != null ? str(auth, "description", "") : str(talent, "description", ""));
        answer.addProperty("video_auth_status", intOf(auth, "video_auth_status", AUTH_NONE));
        answer.addProperty("voice_auth_status", intOf(auth, "voice_auth_status", AUTH_NONE));
        return answer;
    }

    /**
     * GET with scene talent_video / talent_voice and duration: the gifts a talent may ask for a call
     * of that length (GiftInfoP, with the caller's gold and diamond). Any other /api/gifts call goes
     * to RoomEndpoints.gifts as before.
     */
    static JsonObject gifts(ApiServer.Call call) throws ApiServer.ApiError {
        String scene = call.param("scene", "");
        String duration = call.param("duration", "");
        if ("POST".equalsIgnoreCase(call.method) || duration.isEmpty()
                || !(SCENE_VIDEO.equals(scene) || SCENE_VOICE.equals(scene))) {
            return RoomEndpoints.gifts(call);
        }
        Store store = call.store;
        JsonObject option = giftOption(store, scene, parseInt(duration, "通话时长不对"));
        if (option == null) {
            throw new ApiServer.ApiError(-1, "没有这个通话时长");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement giftId : option.getAsJsonArray("gift_ids")) {
            JsonObject gift = store.find("gifts", giftId.getAsInt());
            if (gift != null) {
                rows.add(gift);
            }
        }
        JsonObject answer = page(call, rows, "gifts", TalentGameEndpoints::giftItem);
        RoomEndpoints.balances(answer, call.user());
        return answer;
    }

    /**
     * GET: the current user's order settings (TalentSettingP). POST video_duration, video_gift_ids,
     * voice_duration, voice_gift_ids: saves them; a length not offered, more than three gifts or a
     * gift not offered for that length is refused.
     */
    static JsonObject setting(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        if ("POST".equalsIgnoreCase(call.method)) {
            int videoDuration = call.param("video_duration", "").trim().isEmpty() ? 0
                    : parseInt(call.param("video_duration"), "视频通话时长不对");
            int voiceDuration = call.param("voice_duration", "").trim().isEmpty() ? 0
                    : parseInt(call.param("voice_duration"), "语音通话时长不对");
            JsonArray videoGifts = settingGifts(store, SCENE_VIDEO, videoDuration, call.param("video_gift_ids", ""));
            JsonArray voiceGifts = settingGifts(store, SCENE_VOICE, voiceDuration, call.param("voice_gift_ids", ""));
            JsonObject auth = auth(store, id(me));
            auth.addProperty("video_duration", videoDuration);
            auth.add("video_gift_ids", videoGifts);
            auth.addProperty("voice_duration", voiceDuration);
            auth.add("voice_gift_ids", voiceGifts);
            return reason("保存成功");
        }
        JsonObject auth = findAuth(store, id(me));
        JsonObject answer = new JsonObject();
        answer.add("call_duration", callDurations(store));
        answer.addProperty("video_duration", durationText(auth, "video_duration"));
        answer.addProperty("voice_duration", durationText(auth, "voice_duration"));
        answer.add("video_gifts", giftList(store, auth, "video_gift_ids"));
        answer.add("voice_gifts", giftList(store, auth, "voice_gift_ids"));
        return answer;
    }

    /**
     * GET: the current user's latest certification video (TalentVideoHistoryP, talent_auth_history
     * absent when none). POST (multipart) video_file, video_cover_image, video_fragment_image,
     * video_width, video_height: a new upload, under review.
     */
    static JsonObject video(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        if ("POST".equalsIgnoreCase(call.method)) {
            String file = call.param("video_file", "").trim();
            if (file.isEmpty()) {
                throw new ApiServer.ApiError(-1, "请上传认证视频");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", id(me));
            row.addProperty("kind", "video");
            row.addProperty("status", AUTH_REVIEW);
            row.addProperty("video_url", file);
            row.addProperty("video_width", Math.max(0, call.intParam("video_width", 0)));
            row.addProperty("video_height", Math.max(0, call.intParam("video_height", 0)));
            row.addProperty("video_cover_image", call.param("video_cover_image", ""));
            row.addProperty("video_fragment_image", call.param("video_fragment_image", ""));
            row.addProperty("created_at", now());
            store.insert(TALENT_HISTORIES, row);
            auth(store, id(me)).addProperty("video_auth_status", AUTH_REVIEW);
            return reason("提交成功，请等待审核");
        }
        JsonObject latest = latestUpload(store, id(me), "video");
        JsonObject answer = new JsonObject();
        if (latest != null) {
            answer.add("talent_auth_history", pick(latest, VIDEO_KEYS));
        }
        return answer;
    }

    /** (none): the voice types to choose from (VoiceTabP) */
    static JsonObject voiceTabs(ApiServer.Call call) {
        JsonObject answer = new JsonObject();
        JsonArray tabs = new JsonArray();
        for (String tab : voiceTabNames(call.store)) {
            tabs.add(tab);
        }
        answer.add("voice_tabs", tabs);
        return answer;
    }

    /**
     * (multipart) voice_file, voice_duration, voice_tab, image0, image1, …: a new certification
     * recording, under review (GeneralResultP)
     */
    static JsonObject voiceUpload(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        String file = call.param("voice_file", "").trim();
        if (file.isEmpty()) {
            throw new ApiServer.ApiError(-1, "请上传认证录音");
        }
        String tab = call.param("voice_tab", "").trim();
        if (!voiceTabNames(store).contains(tab)) {
            throw new ApiServer.ApiError(-1, "请选择声音类型");
        }
        JsonArray images = new JsonArray();
        for (int i = 0; call.params.containsKey("image" + i); i++) {
            if (!call.param("image" + i, "").isEmpty()) {
                images.add(call.param("image" + i));
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", id(me));
        row.addProperty("kind", "voice");
        row.addProperty("status", AUTH_REVIEW);
        row.addProperty("voice_url", file);
        row.addProperty("voice_duration", Math.max(0, call.intParam("voice_duration", 0)));
        row.addProperty("voice_tab", tab);
        row.add("images", images);
        row.addProperty("created_at", now());
        store.insert(TALENT_HISTORIES, row);
        auth(store, id(me)).addProperty("voice_auth_status", AUTH_REVIEW);
        return reason("提交成功，请等待审核");
    }

    // ---------------------------------------------------------------- games

    /** is_diamond: the games, that currency's scene, the latest winners and the caller's account (GameHallP) */
    static JsonObject hall(ApiServer.Call call) {
        Store store = call.store;
        String payType = payType(call);
        JsonObject answer = new JsonObject();
        JsonArray games = new JsonArray();
        for (JsonObject game : store.table("games")) {
            games.add(pick(game, GAME_KEYS));
        }
        answer.add("games", games);
        JsonArray scenes = new JsonArray();
        for (JsonObject scene : store.table(GAME_SCENES)) {
            if (intOf(scene, "game_id", 0) == 0 && payType.equals(str(scene, "pay_type", ""))) {
                scenes.add(pick(scene, SCENE_KEYS));
            }
        }
        answer.add("scenes", scenes);
        answer.add("broadcasts", broadcasts(store, payType));
        answer.add("user_account", account(store, call.user()));
        return answer;
    }

    /** game_id, is_diamond: the game's rules, the caller's rank and wins, its scene, the account (GameDetailsP) */
    static JsonObject gameDetail(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.user();
        JsonObject game = requireGame(store, call.intParam("game_id", 0));
        JsonObject answer = new JsonObject();
        answer.addProperty("icon_url", str(game, "icon_url", ""));
        String rule = str(game, "desc", "");
        for (JsonObject row : store.table(GAME_RULES)) {
            if (intOf(row, "game_id", 0) == id(game)) {
                rule = str(row, "rule_text", rule);
            }
        }
        answer.addProperty("rule_text", rule);
        int wins = me == null ? 0 : wins(store, id(game), id(me));
        answer.addProperty("win_num", wins);
        answer.addProperty("rank", me == null ? 0 : rank(store, id(game), id(me)));
        JsonObject scene = scene(store, id(game), payType(call));
        if (scene != null) {
            answer.add("scenes", pick(scene, SCENE_KEYS));
        }
        answer.add("user_account", account(store, me));
        return answer;
    }

    /**
     * (none): another user to chat and play with, one with the long connection open when there is
     * one, and the games to play (MatchGameP)
     */
    static JsonObject matchUser(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        List<JsonObject> online = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject user : store.table("users")) {
            if (id(user) == id(me) || str(user, "nickname", "").isEmpty()
                    || blacklisted(store, id(me), id(user)) || blacklisted(store, id(user), id(me))) {
                continue;
            }
            (Push.online(store, id(user)) ? online : others).add(user);
        }
        List<JsonObject> pool = online.isEmpty() ? others : online;
        if (pool.isEmpty()) {
            throw new ApiServer.ApiError(-1, "暂时没有可以匹配的人，稍后再试");
        }
        JsonObject other = pool.get(random.nextInt(pool.size()));
        JsonObject answer = new JsonObject();
        answer.add("match_user", UserEndpoints.userDetail(store, other, me, 0));
        JsonArray games = new JsonArray();
        for (JsonObject game : store.table("games")) {
            games.add(pick(game, MATCH_GAME_KEYS));
        }
        answer.add("games", games);
        return answer;
    }

    /**
     * game_id, is_diamond: into that game's queue; with someone waiting there, both pay the fee and
     * get match_notice on the long connection (GeneralResultP)
     */
    static JsonObject matchEnter(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        JsonObject game = requireGame(store, call.intParam("game_id", 0));
        String payType = payType(call);
        JsonObject scene = scene(store, id(game), payType);
        int fee = intOf(scene, "fee", 0);
        if (balance(me, payType) < fee) {
            throw new ApiServer.ApiError(-1, RoomEndpoints.currencyName(payType) + "不足，每局需要 " + fee
                    + " " + RoomEndpoints.currencyName(payType));
        }
        boolean matched = joinQueue(store, me, gameQueue(id(game), payType));
        return reason(matched ? "匹配成功" : "正在匹配");
    }

    /** game_id, is_diamond: out of that game's queue (GeneralResultP) */
    static JsonObject matchExit(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        leaveQueue(call.store, id(me), gameQueue(call.intParam("game_id", 0), payType(call)));
        return null;
    }

    /** (none): into the random one-to-one queue; a match picks the game at random (GeneralResultP) */
    static JsonObject randomMatch(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        if (call.store.table("games").isEmpty()) {
            throw new ApiServer.ApiError(-1, "暂时没有小游戏");
        }
        boolean matched = joinQueue(call.store, me, RANDOM_QUEUE);
        return reason(matched ? "匹配成功" : "正在匹配");
    }

    /** (none): out of the random queue (GeneralResultP) */
    static JsonObject cancelRandomMatch(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        leaveQueue(call.store, id(me), RANDOM_QUEUE);
        return null;
    }

    /**
     * game_id, user_id (the invitee), game_type (the card's message id): the inviter withdraws an
     * invitation still waiting; the invitee gets game_user_match / game_cancel (GameP)
     */
    static JsonObject cancelInvitation(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        int gameId = call.intParam("game_id", 0);
        int invitee = call.intParam("user_id", 0);
        JsonObject found = ChatEndpoints.invitation(call, id(me), invitee, true);
        switch (str(found, "status", "")) {
            case "waiting":
                break;
            case "accepted":
                throw new ApiServer.ApiError(-1, "对方已经接受了邀请");
            case "refused":
                throw new ApiServer.ApiError(-1, "对方已经拒绝了邀请");
            case "cancelled":
                throw new ApiServer.ApiError(-1, "邀请已经取消了");
            default:
                throw new ApiServer.ApiError(-1, "邀请已过期");
        }
        found.addProperty("status", "cancelled");
        found.addProperty("answered_at", now());
        found.addProperty("ended_by", id(me));
        JsonObject game = store.find("games", gameId);
        ChatEndpoints.notice(store, invitee, "游戏邀请",
                str(me, "nickname", "") + " 取消了「" + str(game, "name", "游戏") + "」邀请", "");
        JsonObject message = gameUserMatch("game_cancel", me, invitee);
        message.addProperty("message_id", str(found, "game_type", ""));
        message.addProperty("game_id", gameId);
        Push.send(store, invitee, message);
        return ChatEndpoints.gameAnswer(store, found);
    }

    /**
     * user_id (the other side), game_types (comma-separated card message ids): the caller leaves the
     * private chat; those invitations between the two still waiting end, and the other side gets
     * game_user_match / game_leave_chat (GeneralResultP)
     */
    static JsonObject leaveChat(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        JsonObject other = store.find("users", call.intParam("user_id", 0));
        if (other == null || id(other) == id(me)) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        Set<String> cards = new LinkedHashSet<>();
        for (String card : call.param("game_types", "").split(",")) {
            if (!card.trim().isEmpty()) {
                cards.add(card.trim());
            }
        }
        for (JsonObject row : store.table("game_histories")) {
            int sender = intOf(row, "sender_id", 0);
            int receiver = intOf(row, "receiver_id", 0);
            boolean between = (sender == id(me) && receiver == id(other)) || (sender == id(other) && receiver == id(me));
            if (!between || !cards.contains(str(row, "game_type", ""))) {
                continue;
            }
            ChatEndpoints.expireInvitation(row);
            if ("waiting".equals(str(row, "status", ""))) {
                row.addProperty("status", "cancelled");
                row.addProperty("answered_at", now());
                row.addProperty("ended_by", id(me));
            }
        }
        JsonObject message = gameUserMatch("game_leave_chat", me, id(other));
        message.addProperty("message_ids", String.join(",", cards));
        Push.send(store, id(other), message);
        return null;
    }

    // ---------------------------------------------------------------- CP

    /**
     * (none): CP candidates by the caller's cp_match_sex (1 men, 0 women; -1 unset and 2 不限 take both)
     * and age range; not oneself, not anyone already
     * liked, passed on or paired, not across a blacklist; those who like the caller first (UserP)
     */
    static JsonObject cpMatch(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        int sex = intOf(me, "cp_match_sex", -1);
        int minAge = intOf(me, "cp_match_min_age", 0);
        int maxAge = intOf(me, "cp_match_max_age", 0);
        List<JsonObject> likesMe = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject user : store.table("users")) {
            int other = id(user);
            if (other == id(me) || str(user, "nickname", "").isEmpty()
                    || ((sex == 0 || sex == 1) && intOf(user, "sex", -1) != sex)
                    || (minAge > 0 && intOf(user, "age", 0) < minAge)
                    || (maxAge > 0 && intOf(user, "age", 0) > maxAge)
                    || cpLike(store, id(me), other) != null || cpPair(store, id(me), other) != null
                    || blacklisted(store, id(me), other) || blacklisted(store, other, id(me))) {
                continue;
            }
            JsonObject theirs = cpLike(store, other, id(me));
            (theirs != null && "like".equals(str(theirs, "kind", "")) ? likesMe : rest).add(user);
        }
        likesMe.addAll(rest);
        JsonObject answer = page(call, likesMe, "users", user -> UserEndpoints.userSimple(store, user, me));
        return answer;
    }

    /**
     * user_id: the caller likes the user; when the user already likes the caller they become a CP pair
     * and the answer has other_user and content (MatchCpP)
     */
    static JsonObject cpLike(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        JsonObject other = cpOther(call, me);
        if (blacklisted(store, id(other), id(me))) {
            throw new ApiServer.ApiError(-1, "对方已把你拉黑");
        }
        setCpLike(store, id(me), id(other), "like");
        JsonObject pair = cpPair(store, id(me), id(other));
        JsonObject theirs = cpLike(store, id(other), id(me));
        if (pair == null && (theirs == null || !"like".equals(str(theirs, "kind", "")))) {
            return reason("已喜欢，对方也喜欢你时就会配对成功");
        }
        if (pair == null) {
            pair = new JsonObject();
            pair.addProperty("user_id", id(other));
            pair.addProperty("other_user_id", id(me));
            pair.addProperty("created_at", now());
            store.insert(CP_HISTORIES, pair);
            ChatEndpoints.notice(store, id(other), "CP 配对",
                    "你和 " + str(me, "nickname", "") + " 互相喜欢，配对成功，快去打个招呼吧", "");
        }
        JsonObject answer = new JsonObject();
        answer.add("other_user", UserEndpoints.userDetail(store, other, me, 0));
        answer.addProperty("content", "你和 " + str(other, "nickname", "") + " 互相喜欢，配对成功！");
        return answer;
    }

    /** user_id: the caller passes on the user, who is not offered again (GeneralResultP) */
    static JsonObject cpDislike(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject other = cpOther(call, me);
        setCpLike(call.store, id(me), id(other), "dislike");
        return null;
    }

    /** page, per_page: the caller's CP pairs, newest first (CpHistoriesP) */
    static JsonObject myCpList(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pair : store.table(CP_HISTORIES)) {
            if (intOf(pair, "user_id", 0) == id(me) || intOf(pair, "other_user_id", 0) == id(me)) {
                rows.add(pair);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> intOf(r, "created_at", 0))
                .thenComparingInt(RoomEndpoints::id).reversed());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return page(call, rows, "cp_histories", pair -> {
            JsonObject user = store.find("users", intOf(pair, "user_id", 0));
            JsonObject other = store.find("users", intOf(pair, "other_user_id", 0));
            int partner = intOf(pair, "user_id", 0) == id(me) ? intOf(pair, "other_user_id", 0) : intOf(pair, "user_id", 0);
            JsonObject item = new JsonObject();
            item.addProperty("user_id", intOf(pair, "user_id", 0));
            item.addProperty("user_nickname", str(user, "nickname", ""));
            item.addProperty("user_avatar_url", avatar(user));
            item.addProperty("other_user_id", intOf(pair, "other_user_id", 0));
            item.addProperty("other_user_nickname", str(other, "nickname", ""));
            item.addProperty("other_user_avatar_url", avatar(other));
            item.addProperty("room_id", RoomEndpoints.currentRoomId(store, partner));
            item.addProperty("cp_time_text", day.format(new Date(intOf(pair, "created_at", 0) * 1000L)));
            return item;
        });
    }

    // ---------------------------------------------------------------- talent helpers

    static JsonObject findAuth(Store store, int userId) {
        for (JsonObject row : store.table(TALENT_AUTHS)) {
            if (intOf(row, "user_id", 0) == userId) {
                return row;
            }
        }
        return null;
    }

    /** The user's certification row, made on first use */
    static JsonObject auth(Store store, int userId) {
        JsonObject row = findAuth(store, userId);
        if (row != null) {
            return row;
        }
        row = new JsonObject();
        row.addProperty("user_id", userId);
        JsonObject talent = ChatEndpoints.talent(store, userId);
        row.addProperty("description", str(talent, "description", ""));
        row.addProperty("video_auth_status", AUTH_NONE);
        row.addProperty("voice_auth_status", AUTH_NONE);
        row.addProperty("video_duration", 0);
        row.add("video_gift_ids", new JsonArray());
        row.addProperty("voice_duration", 0);
        row.add("voice_gift_ids", new JsonArray());
        return store.insert(TALENT_AUTHS, row);
    }

    private static JsonObject talentRow(Store store, JsonObject auth) {
        return ChatEndpoints.talent(store, intOf(auth, "user_id", 0));
    }

    /** The user's latest upload of that kind (video / voice), or null */
    static JsonObject latestUpload(Store store, int userId, String kind) {
        JsonObject latest = null;
        for (JsonObject row : store.table(TALENT_HISTORIES)) {
            if (intOf(row, "user_id", 0) == userId && kind.equals(str(row, "kind", ""))
                    && (latest == null || intOf(row, "created_at", 0) >= intOf(latest, "created_at", 0))) {
                latest = row;
            }
        }
        return latest;
    }

    /** A square picture: the video's cover or frame, the recording's first photo, else the avatar */
    private static String cover(Store store, int userId, String kind, String avatar) {
        JsonObject passed = null;
        for (JsonObject row : store.table(TALENT_HISTORIES)) {
            if (intOf(row, "user_id", 0) == userId && kind.equals(str(row, "kind", ""))
                    && intOf(row, "status", 0) == AUTH_PASSED
                    && (passed == null || intOf(row, "created_at", 0) >= intOf(passed, "created_at", 0))) {
                passed = row;
            }
        }
        if (passed == null) {
            return avatar;
        }
        if ("video".equals(kind)) {
            String image = str(passed, "video_cover_image", "");
            return !image.isEmpty() ? image : str(passed, "video_fragment_image", "").isEmpty() ? avatar
                    : str(passed, "video_fragment_image", "");
        }
        JsonArray images = passed.has("images") ? passed.getAsJsonArray("images") : new JsonArray();
        return images.size() > 0 ? images.get(0).getAsString() : avatar;
    }

    private static List<String> voiceTabNames(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.table(VOICE_TABS));
        rows.sort(Comparator.comparingInt(RoomEndpoints::id));
        List<String> names = new ArrayList<>();
        for (JsonObject row : rows) {
            names.add(str(row, "name", ""));
        }
        return names;
    }

    private static JsonArray callDurations(Store store) {
        List<Integer> seconds = new ArrayList<>();
        for (JsonObject row : store.table(CALL_DURATIONS)) {
            seconds.add(intOf(row, "seconds", 0));
        }
        Collections.sort(seconds);
        JsonArray out = new JsonArray();
        for (int value : seconds) {
            out.add(value);
        }
        return out;
    }

    private static JsonObject giftOption(Store store, String scene, int duration) {
        for (JsonObject row : store.table(GIFT_OPTIONS)) {
            if (scene.equals(str(row, "scene", "")) && intOf(row, "duration", -1) == duration) {
                return row;
            }
        }
        return null;
    }

    /** The gift ids to save for one kind: checked against the lengths and the gifts offered */
    private static JsonArray settingGifts(Store store, String scene, int duration, String ids) throws ApiServer.ApiError {
        String what = SCENE_VIDEO.equals(scene) ? "视频" : "语音";
        Set<Integer> chosen = new LinkedHashSet<>();
        for (String part : ids.split(",")) {
            if (!part.trim().isEmpty()) {
                chosen.add(parseInt(part.trim(), "礼物不对"));
            }
        }
        if (duration == 0 && chosen.isEmpty()) {
            return new JsonArray();
        }
        boolean offered = false;
        for (JsonElement value : callDurations(store)) {
            offered |= value.getAsInt() == duration;
        }
        JsonObject option = giftOption(store, scene, duration);
        if (!offered || option == null) {
            throw new ApiServer.ApiError(-1, "没有这个" + what + "通话时长");
        }
        if (chosen.size() > MAX_TALENT_GIFTS) {
            throw new ApiServer.ApiError(-1, what + "通话最多选 " + MAX_TALENT_GIFTS + " 个礼物");
        }
        JsonArray out = new JsonArray();
        for (int giftId : chosen) {
            boolean allowed = false;
            for (JsonElement value : option.getAsJsonArray("gift_ids")) {
                allowed |= value.getAsInt() == giftId;
            }
            if (!allowed || store.find("gifts", giftId) == null) {
                throw new ApiServer.ApiError(-1, "这个" + what + "通话时长不能选这个礼物");
            }
            out.add(giftId);
        }
        return out;
    }

    private static String durationText(JsonObject auth, String key) {
        int seconds = intOf(auth, key, 0);
        return seconds > 0 ? String.valueOf(seconds) : "";
    }

    private static JsonArray giftList(Store store, JsonObject auth, String key) {
        JsonArray out = new JsonArray();
        if (auth != null && auth.has(key)) {
            for (JsonElement giftId : auth.getAsJsonArray(key)) {
                JsonObject gift = store.find("gifts", giftId.getAsInt());
                if (gift != null) {
                    out.add(giftItem(gift));
                }
            }
        }
        return out;
    }

    /** A gifts row as GiftB */
    private static JsonObject giftItem(JsonObject gift) {
        JsonObject item = pick(gift, GIFT_KEYS);
        item.addProperty("buy_status", false);
        return item;
    }

    // ---------------------------------------------------------------- game helpers

    private static JsonObject requireGame(Store store, int gameId) throws ApiServer.ApiError {
        JsonObject game = store.find("games", gameId);
        if (game == null) {
            throw new ApiServer.ApiError(-1, "游戏不存在");
        }
        return game;
    }

    private static String payType(ApiServer.Call call) {
        return call.intParam("is_diamond", 0) == 1 ? "diamond" : "gold";
    }

    private static String gameQueue(int gameId, String payType) {
        return "game:" + gameId + ":" + ("diamond".equals(payType) ? 1 : 0);
    }

    /** The game's own scene in that currency, else the hall's */
    static JsonObject scene(Store store, int gameId, String payType) {
        JsonObject hall = null;
        for (JsonObject row : store.table(GAME_SCENES)) {
            if (!payType.equals(str(row, "pay_type", ""))) {
                continue;
            }
            if (intOf(row, "game_id", 0) == gameId) {
                return row;
            }
            if (intOf(row, "game_id", 0) == 0 && hall == null) {
                hall = row;
            }
        }
        return hall;
    }

    private static JsonObject account(Store store, JsonObject user) {
        JsonObject account = new JsonObject();
        account.addProperty("gold", balance(user, "gold"));
        account.addProperty("diamond", balance(user, "diamond"));
        account.addProperty("pay_url", RoomEndpoints.payUrl(store));
        return account;
    }

    /** The latest winners in that currency, newest first */
    private static JsonArray broadcasts(Store store, String payType) {
        List<JsonObject> won = new ArrayList<>();
        for (JsonObject row : store.table(MATCHES)) {
            if (payType.equals(str(row, "pay_type", "")) && intOf(row, "winner_id", 0) > 0) {
                won.add(row);
            }
        }
        won.sort(Comparator.comparingInt((JsonObject r) -> intOf(r, "created_at", 0))
                .thenComparingInt(RoomEndpoints::id).reversed());
        JsonArray lines = new JsonArray();
        for (JsonObject row : won.subList(0, Math.min(BROADCAST_LINES, won.size()))) {
            JsonObject winner = store.find("users", intOf(row, "winner_id", 0));
            JsonObject game = store.find("games", intOf(row, "game_id", 0));
            if (winner != null && game != null) {
                lines.add("恭喜 " + str(winner, "nickname", "") + " 在「" + str(game, "name", "") + "」中赢得 "
                        + intOf(row, "reward", 0) + " " + RoomEndpoints.currencyName(payType));
            }
        }
        return lines;
    }

    static int wins(Store store, int gameId, int userId) {
        int wins = 0;
        for (JsonObject row : store.table(MATCHES)) {
            if (intOf(row, "game_id", 0) == gameId && intOf(row, "winner_id", 0) == userId) {
                wins++;
            }
        }
        return wins;
    }

    /** 1 + the users with more wins in the game; 0 without a win */
    static int rank(Store store, int gameId, int userId) {
        int mine = wins(store, gameId, userId);
        if (mine == 0) {
            return 0;
        }
        int ahead = 0;
        for (JsonObject user : store.table("users")) {
            if (id(user) != userId && wins(store, gameId, id(user)) > mine) {
                ahead++;
            }
        }
        return ahead + 1;
    }

    private static void expireQueue(Store store) {
        int since = now() - QUEUE_SECONDS;
        store.table(QUEUE).removeIf(row -> intOf(row, "created_at", 0) < since);
    }

    private static void leaveQueue(Store store, int userId, String queue) {
        store.table(QUEUE).removeIf(row -> intOf(row, "user_id", 0) == userId && (queue == null || queue.equals(str(row, "queue", ""))));
    }

    /**
     * Puts the user in the queue (out of any other): with someone else waiting there who can pay, both
     * leave it and the match is made. True when matched.
     */
    private static boolean joinQueue(Store store, JsonObject me, String queue) {
        expireQueue(store);
        leaveQueue(store, id(me), null);
        for (JsonObject row : new ArrayList<>(store.table(QUEUE))) {
            JsonObject other = store.find("users", intOf(row, "user_id", 0));
            if (!queue.equals(str(row, "queue", "")) || other == null
                    || blacklisted(store, id(me), id(other)) || blacklisted(store, id(other), id(me))) {
                continue;
            }
            JsonObject game;
            String payType = "";
            JsonObject scene = null;
            if (RANDOM_QUEUE.equals(queue)) {
                List<JsonObject> games = store.table("games");
                game = games.get(random.nextInt(games.size()));
            } else {
                String[] parts = queue.split(":");
                game = store.find("games", Integer.parseInt(parts[1]));
                payType = "1".equals(parts[2]) ? "diamond" : "gold";
                scene = scene(store, id(game), payType);
                if (balance(other, payType) < intOf(scene, "fee", 0)) {
                    store.table(QUEUE).remove(row);
                    continue;
                }
            }
            store.table(QUEUE).remove(row);
            makeMatch(store, game, payType, scene, other, me);
            return true;
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", id(me));
        row.addProperty("queue", queue);
        row.addProperty("created_at", now());
        store.insert(QUEUE, row);
        return false;
    }

    /** The match of first (who waited) and second: fees paid, a game_matches row, match_notice to both */
    private static void makeMatch(Store store, JsonObject game, String payType, JsonObject scene,
                                  JsonObject first, JsonObject second) {
        int fee = intOf(scene, "fee", 0);
        JsonObject match = new JsonObject();
        match.addProperty("game_id", id(game));
        match.addProperty("pay_type", payType);
        JsonArray users = new JsonArray();
        users.add(id(first));
        users.add(id(second));
        match.add("user_ids", users);
        match.addProperty("fee", fee);
        match.addProperty("reward", intOf(scene, "reward", 0));
        match.addProperty("winner_id", 0);
        match.addProperty("status", "playing");
        match.addProperty("random", payType.isEmpty());
        match.addProperty("created_at", now());
        store.insert(MATCHES, match);
        if (fee > 0) {
            first.addProperty(payType, balance(first, payType) - fee);
            second.addProperty(payType, balance(second, payType) - fee);
        }
        String url = str(game, "url", "");
        url = url + (url.contains("?") ? "&" : "?") + "game_match_id=" + id(match);
        Push.send(store, id(first), matchNotice(store, game, url, second, first));
        Push.send(store, id(second), matchNotice(store, game, url, first, second));
    }

    /** match_notice for receiver: the game and the other player */
    private static JsonObject matchNotice(Store store, JsonObject game, String url, JsonObject other, JsonObject receiver) {
        JsonObject message = new JsonObject();
        message.addProperty("action", "match_notice");
        message.addProperty("game_id", id(game));
        message.addProperty("game_name", str(game, "name", ""));
        message.addProperty("game_icon_small_url", str(game, "icon_small_url", ""));
        message.addProperty("url", url);
        message.addProperty("user_id", id(other));
        message.addProperty("receiver_id", id(receiver));
        message.addProperty("nickname", str(other, "nickname", ""));
        message.addProperty("sex", intOf(other, "sex", 0));
        message.addProperty("avatar_url", avatar(other));
        message.addProperty("avatar_small_url", avatar(other));
        message.add("user_info", UserEndpoints.userDetail(store, other, receiver, 0));
        return message;
    }

    /** game_user_match of that type from the user to receiverId */
    private static JsonObject gameUserMatch(String type, JsonObject from, int receiverId) {
        JsonObject message = new JsonObject();
        message.addProperty("action", "game_user_match");
        message.addProperty("type", type);
        message.addProperty("user_id", id(from));
        message.addProperty("receiver_id", receiverId);
        message.addProperty("nickname", str(from, "nickname", ""));
        message.addProperty("avatar_small_url", avatar(from));
        return message;
    }

    // ---------------------------------------------------------------- CP helpers

    private static JsonObject cpOther(ApiServer.Call call, JsonObject me) throws ApiServer.ApiError {
        JsonObject other = call.store.find("users", call.intParam("user_id", 0));
        if (other == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        if (id(other) == id(me)) {
            throw new ApiServer.ApiError(-1, "不能选择自己");
        }
        return other;
    }

    /** What user thinks of other (like / dislike), or null */
    private static JsonObject cpLike(Store store, int userId, int otherId) {
        for (JsonObject row : store.table(CP_LIKES)) {
            if (intOf(row, "user_id", 0) == userId && intOf(row, "other_user_id", 0) == otherId) {
                return row;
            }
        }
        return null;
    }

    private static void setCpLike(Store store, int userId, int otherId, String kind) {
        JsonObject row = cpLike(store, userId, otherId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user_id", userId);
            row.addProperty("other_user_id", otherId);
            store.insert(CP_LIKES, row);
        }
        row.addProperty("kind", kind);
        row.addProperty("created_at", now());
    }

    /** The CP pair of the two, either way round, or null */
    static JsonObject cpPair(Store store, int a, int b) {
        for (JsonObject row : store.table(CP_HISTORIES)) {
            int user = intOf(row, "user_id", 0);
            int other = intOf(row, "other_user_id", 0);
            if ((user == a && other == b) || (user == b && other == a)) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- common

    private static String avatar(JsonObject user) {
        String small = str(user, "avatar_small_url", "");
        return small.isEmpty() ? str(user, "avatar_url", "") : small;
    }

    private static int parseInt(String text, String reason) throws ApiServer.ApiError {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(-1, reason);
        }
    }
}
