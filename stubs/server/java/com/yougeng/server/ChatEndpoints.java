/*
 * The chat, group, game and call endpoints of the replacement API server (stand-in, see ApiServer),
 * as ENDPOINTS.md lists them ("Private chat and groups", "Games", "Voice and video calls", and the
 * group calls of "Added calls").
 * Tables (seed: seed-rooms.json): chats (private messages recorded by POST /api/chats; the IM
 * stand-in carries the messages themselves), sys_notifies (system notices, user_id 0 = to all; each
 * new one also reaches its user as an IM command message from "system"), group_chats (each with an
 * IM group of ImEndpoints' im_groups, whose members are the group's members: joins, leaves and
 * approvals through either side agree; besides owner_id and managers a group row keeps muted_ids,
 * chat (false: only the owner and managers speak) and remind ({"<user id>": remind_type})),
 * group_chat_applies (applications to review groups: status 0 waiting, 1 taken in, 2 turned down,
 * following the IM group),
 * emoticon_images, qrcode_logins, games and game_histories (invitations: waiting, accepted, refused,
 * expired), call_histories (calling, talking, then ended, cancelled, refused or missed), talents
 * (users who take paid calls) and talent_orders (unpaid, paid, accepted).
 */
package com.yougeng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import static com.yougeng.server.RoomEndpoints.copy;
import static com.yougeng.server.RoomEndpoints.id;
import static com.yougeng.server.RoomEndpoints.intOf;
import static com.yougeng.server.RoomEndpoints.now;
import static com.yougeng.server.RoomEndpoints.page;
import static com.yougeng.server.RoomEndpoints.pick;
import static com.yougeng.server.RoomEndpoints.str;
import static com.yougeng.server.UserEndpoints.reason;

class ChatEndpoints {
    /** The sender of system notices in IM, and their title in the notice list */
    static final String SYSTEM = "system";
    static final String SYSTEM_NAME = "系统通知";

    /** Group roles as the app reads them: owner, manager, member */
    static final int GROUP_OWNER = 5;
    static final int GROUP_MANAGER = 10;
    static final int GROUP_MEMBER = 0;
    static final int MAX_GROUP_MANAGERS = 5;
    static final int MAX_OWNED_GROUPS = 3;
    static final int GROUP_MAX_USERS = 200;
    /** Public group numbers are this plus the row id */
    static final int GROUP_UID_BASE = 600000;

    /** A game invitation is open this long (the app counts 60 seconds on the card) */
    static final int GAME_INVITE_SECONDS = 60;

    /** Call states */
    static final int CALL_CALLING = 1;
    static final int CALL_TALKING = 2;
    static final int CALL_ENDED = 3;
    static final int CALL_CANCELLED = 4;
    static final int CALL_REFUSED = 5;
    static final int CALL_MISSED = 6;
    /** An unanswered call rings this long */
    static final int CALL_RING_SECONDS = 60;

    /** Talent order states */
    static final int ORDER_UNPAID = 0;
    static final int ORDER_PAID = 1;
    static final int ORDER_ACCEPTED = 2;

    private static final String[] GROUP_RULES = {
            "每个用户最多创建 " + MAX_OWNED_GROUPS + " 个群",
            "群名称不能为空，群介绍用来说明群的主题",
            "加入方式：所有人可直接加入，或需要群主审核",
            "每个群最多 " + GROUP_MAX_USERS + " 人，群主最多设置 " + MAX_GROUP_MANAGERS + " 个管理员",
            "群内禁止发布违规内容，违者将被移出群聊"};
    private static final String[] NOTICE_KEYS = {"content", "content_type", "title", "image_url", "url",
            "system_avatar_url", "created_at"};
    private static final String[] EMOJI_KEYS = {"code", "name", "image_url", "dynamic_image_url", "duration"};
    private static final String[] GAME_KEYS = {"id", "name", "desc", "icon_url", "icon_small_url"};

    private static final Random random = new Random();

    static void register(ApiServer server) {
        server.route("/api/chats", ChatEndpoints::chats);
        server.route("/api/chats/detail", ChatEndpoints::chatDetail);
        server.route("/api/group_chats/detail", ChatEndpoints::groupDetail);
        server.route("/api/group_chats/entrance", ChatEndpoints::groupEntrance);
        server.route("/api/group_chats/add_group_chat", ChatEndpoints::addGroupChat);
        server.route("/api/group_chats/my_group_chats", ChatEndpoints::myGroups);
        server.route("/api/group_chats/members_info", ChatEndpoints::groupMembers);
        server.route("/api/group_chats/add_manager", ChatEndpoints::addManager);
        server.route("/api/group_chats", ChatEndpoints::createGroup);
        server.route("/api/group_chats/update", ChatEndpoints::updateGroup);
        server.route("/api/group_chats/create_rule", ChatEndpoints::createRule);
        server.route("/api/emoticon_images", ChatEndpoints::emoji);
        server.route("/api/users/qrcode_login", ChatEndpoints::qrcodeLogin);
        // Added calls: groups
        server.route("/api/group_chats/wait_review", ChatEndpoints::waitReview);
        server.route("/api/group_chats/review_join", ChatEndpoints::reviewJoin);
        server.route("/api/group_chats/my_apply", ChatEndpoints::myApplies);
        server.route("/api/group_chats/quit_group_chat", ChatEndpoints::quitGroup);
        server.route("/api/group_chats/disband", ChatEndpoints::disbandGroup);
        server.route("/api/group_chats/set_remind_type", ChatEndpoints::setRemindType);
        server.route("/api/group_chats/friend_list", ChatEndpoints::inviteFriends);
        server.route("/api/group_chats/search_users", ChatEndpoints::inviteFriends);
        server.route("/api/group_chats/host_invite", ChatEndpoints::hostInvite);
        server.route("/api/group_chats/manager_list", ChatEndpoints::managerList);
        server.route("/api/group_chats/delete_manager", ChatEndpoints::deleteManager);
        server.route("/api/group_chats/close_user_chat", call -> setUserChat(call, false));
        server.route("/api/group_chats/open_user_chat", call -> setUserChat(call, true));
        server.route("/api/group_chats/kick", ChatEndpoints::kickMember);
        server.route("/api/group_chats/recommend", ChatEndpoints::recommendGroups);
        server.route("/api/group_chats/search", ChatEndpoints::searchGroups);
        server.route("/api/group_chats/baned_user_list", ChatEndpoints::mutedUsers);
        server.route("/api/group_chats/close_chat", call -> setGroupChat(call, false));
        server.route("/api/group_chats/open_chat", call -> setGroupChat(call, true));
        server.route("/api/group_chats/send_msg", ChatEndpoints::sendGroupMessage);

        server.route("/api/games", ChatEndpoints::games);
        server.route("/api/games/initiate", ChatEndpoints::gameInitiate);
        server.route("/api/games/agree", ChatEndpoints::gameAgree);
        server.route("/api/games/refuse", ChatEndpoints::gameRefuse);

        server.route("/api/call_histories/connect", ChatEndpoints::callConnect);
        server.route("/api/call_histories/agree", ChatEndpoints::callAgree);
        server.route("/api/call_histories/hang_up", ChatEndpoints::callHangUp);
        server.route("/api/call_histories/feedback", ChatEndpoints::callFeedback);
        server.route("/api/call_histories/confirm_order", ChatEndpoints::confirmOrder);
        server.route("/api/talent_order_histories/handle", ChatEndpoints::handleOrder);
        server.route("/api/call_histories", ChatEndpoints::callHistories);
        server.route("/api/call_histories/detail", ChatEndpoints::callDetail);
        server.route("/api/call_histories/assess", ChatEndpoints::callAssess);
        server.route("/api/call_histories/send_gift", ChatEndpoints::callGift);
        server.route("/api/call_histories/order_status", ChatEndpoints::orderStatus);
        server.route("/api/talent_auth_histories/anchor_detail", ChatEndpoints::anchorDetail);
    }

    // ---------------------------------------------------------------- private chat

    /** GET: the caller's system notices (SysnotifyChatP). POST: records a private message (GeneralResultP). */
    static JsonObject chats(ApiServer.Call call) throws ApiServer.ApiError {
        if ("POST".equalsIgnoreCase(call.method)) {
            return sendChat(call);
        }
        int me = id(call.requireUser());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.store.table("sys_notifies")) {
            int to = intOf(row, "user_id", 0);
            if (to == me || to == 0) {
                rows.add(row);
            }
        }
        rows.sort(newestFirst());
        JsonObject answer = page(call, rows, "chats", row -> pick(row, NOTICE_KEYS));
        answer.addProperty("nickname", SYSTEM_NAME);
        return answer;
    }

    /**
     * user_id: the private chat with user_id as the current user sees it: `user` (UserSimpleB with
     * is_follow, friend_status, friend_note, device_model_text) and, when the two are a CP pair,
     * `cp_messages` (room_id: the room the partner is in now, 0 = none).
     */
    static JsonObject chatDetail(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject other = otherUser(call, "user_id", me);
        JsonObject answer = new JsonObject();
        answer.add("user", UserEndpoints.userSimple(store, other, user));
        for (int[] pair : UserEndpoints.cpPairs(store)) {
            if ((pair[0] == me && pair[1] == id(other)) || (pair[1] == me && pair[0] == id(other))) {
                answer.add("cp_messages", cpMessages(RoomEndpoints.currentRoomId(store, id(other))));
            }
        }
        return answer;
    }

    /** cp_messages: the room to show (0 = none), no CP notice */
    private static JsonObject cpMessages(int roomId) {
        JsonObject cp = new JsonObject();
        cp.addProperty("room_id", roomId);
        cp.addProperty("is_show_cp_notice", false);
        return cp;
    }

    /**
     * user_id, content_type, content, file, emoji_id, gift_id, game_id. Refused when the receiver has
     * blacklisted the caller, or takes no messages from strangers (is_accept_message 1) and does not
     * follow the caller. A game card (content_type game) opens a game invitation.
     */
    private static JsonObject sendChat(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject target = otherUser(call, "user_id", me);
        int to = id(target);
        if (RoomEndpoints.blacklisted(store, to, me)) {
            throw new ApiServer.ApiError(-1, "对方已把你拉黑，消息发送失败");
        }
        if (intOf(target, "is_accept_message", 0) == 1 && !RoomEndpoints.follows(store, to, me)) {
            throw new ApiServer.ApiError(-1, "对方设置了不接收陌生人消息");
        }
        String contentType = call.param("content_type", "text/plain");
        int giftId = call.intParam("gift_id", 0);
        if (giftId > 0 && store.find("gifts", giftId) == null) {
            throw new ApiServer.ApiError(-1, "礼物不存在");
        }
        JsonObject game = null;
        if ("game".equals(contentType)) {
            game = store.find("games", call.intParam("game_id", 0));
            if (game == null) {
                throw new ApiServer.ApiError(-1, "游戏不存在");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("sender_id", me);
        row.addProperty("receiver_id", to);
        row.addProperty("content_type", contentType);
        row.addProperty("content", call.param("content", ""));
        row.addProperty("file", call.param("file", ""));
        row.addProperty("emoji_id", call.param("emoji_id", ""));
        row.addProperty("gift_id", giftId);
        row.addProperty("game_id", game == null ? 0 : id(game));
        row.addProperty("created_at", now());
        store.insert("chats", row);
        if (game != null) {
            invite(store, user, target, game, "");
        }
        return null;
    }

    /**
     * Keeps a system notice for the user and sends it as an IM command message (attributes content,
     * content_type, created_at, created_at_text, the app turns it into a system message).
     */
    static void notice(Store store, int userId, String title, String content, String url) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("title", title);
        row.addProperty("content", content);
        row.addProperty("content_type", url.isEmpty() ? "text/plain" : "text/news");
        row.addProperty("url", url);
        row.addProperty("created_at", now());
        store.insert("sys_notifies", row);
        JsonObject body = new JsonObject();
        body.addProperty("action", "system_notice");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("id", id(row));
        attributes.addProperty("sender_id", SYSTEM);
        attributes.addProperty("receiver_id", userId);
        attributes.addProperty("title", title);
        attributes.addProperty("content", content);
        attributes.addProperty("content_type", str(row, "content_type", ""));
        attributes.addProperty("created_at", intOf(row, "created_at", 0));
        attributes.addProperty("created_at_text", RoomEndpoints.timeText(intOf(row, "created_at", 0)));
        try {
            ImEndpoints.post(store, SYSTEM, String.valueOf(userId), "Chat", "CMD", body, attributes, null);
        } catch (ApiServer.ApiError e) {
            // the user has no IM account: the notice stays in the list
        }
    }

    // ---------------------------------------------------------------- groups

    /** id (the group's id or its IM group_id): the group, members, notice (GroupChatP) */
    static JsonObject groupDetail(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        JsonObject answer = new JsonObject();
        answer.add("group_chat", groupView(store, group, me));
        JsonArray users = new JsonArray();
        for (int member : members(store, group)) {
            users.add(memberView(store, group, member, me));
        }
        answer.add("users", users);
        answer.addProperty("system_notice", str(group, "system_notice", ""));
        JsonObject ownerRoom = RoomEndpoints.ownedRoom(store, intOf(group, "owner_id", 0));
        answer.add("cp_messages", cpMessages(ownerRoom == null ? 0 : id(ownerRoom)));
        return answer;
    }

    /**
     * id, message: a member gets the group; a non-member joins an open group (join_type all), or
     * applies to one under review: the owner is told, and the answer is error -1 while it waits.
     */
    static JsonObject groupEntrance(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject group = groupChat(store, call.required("id"));
        JsonObject imGroup = imGroup(store, group);
        String name = String.valueOf(me);
        if (!ImEndpoints.contains(imGroup.getAsJsonArray("members"), name)) {
            if ("review".equals(str(group, "join_type", "all"))) {
                JsonArray applicants = imGroup.getAsJsonArray("applicants");
                if (!ImEndpoints.contains(applicants, name)) {
                    applicants.add(name);
                    JsonObject apply = new JsonObject();
                    apply.addProperty("group_chat_id", id(group));
                    apply.addProperty("owner_id", intOf(group, "owner_id", 0));
                    apply.addProperty("user_id", me);
                    apply.addProperty("message", call.param("message", ""));
                    apply.addProperty("status", 0);
                    apply.addProperty("created_at", now());
                    store.insert("group_chat_applies", apply);
                    JsonObject event = ImEndpoints.groupEvent(str(imGroup, "owner", ""), "request_to_join", imGroup);
                    event.addProperty("from", name);
                    event.addProperty("reason", call.param("message", ""));
                    store.insert("im_events", event);
                    notice(store, intOf(group, "owner_id", 0), "入群申请",
                            str(user, "nickname", "") + " 申请加入群「" + str(group, "name", "") + "」："
                                    + call.param("message", ""), "");
                }
                throw new ApiServer.ApiError(-1, "已发送入群申请，请等待群主审核");
            }
            ImEndpoints.addMember(store, imGroup, name);
        }
        return groupAnswer(store, group, me);
    }

    /** page, per_page: the groups the caller is in (GroupChatP) */
    /**
     * id, message: joins a group anyone may join, or applies to one under review (as entrance does);
     * an application is answered as done, with the group and the reason telling it waits.
     */
    static JsonObject addGroupChat(ApiServer.Call call) throws ApiServer.ApiError {
        try {
            return groupEntrance(call);
        } catch (ApiServer.ApiError error) {
            JsonObject group = groupChat(call.store, call.required("id"));
            String name = String.valueOf(id(call.requireUser()));
            if (!ImEndpoints.contains(imGroup(call.store, group).getAsJsonArray("applicants"), name)) {
                throw error;
            }
            JsonObject answer = groupAnswer(call.store, group, id(call.requireUser()));
            answer.addProperty("error_reason", error.getMessage());
            return answer;
        }
    }

    static JsonObject myGroups(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        syncApplies(store);
        List<JsonObject> rows = liveGroups(store, group -> members(store, group).contains(me));
        return page(call, rows, "group_chats", group -> groupView(store, group, me));
    }

    /** id, keyword, page, per_page: members, owner and managers first (GroupChatP users) */
    static JsonObject groupMembers(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        String keyword = call.param("keyword", "");
        List<JsonObject> rows = usersNamed(store, members(store, group), keyword);
        rows.sort(Comparator.comparingInt((JsonObject u) -> rank(groupRole(group, id(u)))).thenComparingInt(RoomEndpoints::id));
        JsonObject answer = page(call, rows, "users", user -> memberView(store, group, id(user), me));
        answer.add("group_chat", groupView(store, group, me));
        return answer;
    }

    /** id, user_ids (commas): the owner makes these members managers, 5 at most (GroupChatP users) */
    static JsonObject addManager(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        if (intOf(group, "owner_id", 0) != me) {
            throw new ApiServer.ApiError(-1, "只有群主可以设置管理员");
        }
        List<Integer> members = members(store, group);
        JsonArray managers = group.getAsJsonArray("managers");
        JsonArray next = managers.deepCopy();
        for (String part : call.required("user_ids").split(",")) {
            int userId;
            try {
                userId = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (userId == me || !members.contains(userId)) {
                throw new ApiServer.ApiError(-1, "只能把群成员设为管理员");
            }
            if (!next.contains(new JsonPrimitive(userId))) {
                next.add(userId);
            }
        }
        if (next.size() > MAX_GROUP_MANAGERS) {
            throw new ApiServer.ApiError(-1, "管理员最多 " + MAX_GROUP_MANAGERS + " 个");
        }
        group.add("managers", next);
        JsonArray users = new JsonArray();
        for (JsonElement manager : next) {
            users.add(memberView(store, group, manager.getAsInt(), me));
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.add("group_chat", groupView(store, group, me));
        return answer;
    }

    /** POST name, introduce, join_type (all / review), avatar_file: a group the caller owns, with its IM group */
    static JsonObject createGroup(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        String name = call.param("name", "").trim();
        if (name.isEmpty()) {
            throw new ApiServer.ApiError(-1, "请填写群名称");
        }
        String joinType = joinType(call.param("join_type", "all"));
        int owned = 0;
        for (JsonObject group : store.table("group_chats")) {
            if (intOf(group, "owner_id", 0) == me && imGroupOrNull(store, group) != null) {
                owned++;
            }
        }
        if (owned >= MAX_OWNED_GROUPS) {
            throw new ApiServer.ApiError(-1, "每个用户最多创建 " + MAX_OWNED_GROUPS + " 个群");
        }
        JsonObject imGroup = new JsonObject();
        imGroup.addProperty("name", name);
        imGroup.addProperty("description", call.param("introduce", ""));
        imGroup.addProperty("owner", String.valueOf(me));
        JsonArray imMembers = new JsonArray();
        imMembers.add(String.valueOf(me));
        imGroup.add("members", imMembers);
        imGroup.add("applicants", new JsonArray());
        imGroup.addProperty("style", style(joinType));
        imGroup.addProperty("max_users", GROUP_MAX_USERS);
        imGroup.addProperty("created", System.currentTimeMillis());
        store.insert("im_groups", imGroup);
        imGroup.addProperty("group_id", String.valueOf(ImEndpoints.GROUP_ID_BASE + id(imGroup)));

        JsonObject group = new JsonObject();
        group.addProperty("group_id", str(imGroup, "group_id", ""));
        group.addProperty("name", name);
        group.addProperty("introduce", call.param("introduce", ""));
        group.addProperty("avatar_file_small_url", call.param("avatar_file", ""));
        group.addProperty("join_type", joinType);
        group.addProperty("type", 1);
        group.addProperty("owner_id", me);
        group.add("managers", new JsonArray());
        group.addProperty("system_notice", "欢迎加入「" + name + "」");
        group.add("remind", new JsonObject());
        group.addProperty("created_at", now());
        store.insert("group_chats", group);
        group.addProperty("uid", GROUP_UID_BASE + id(group));
        return groupAnswer(store, group, me);
    }

    /** POST id, name, introduce, join_type, avatar_file: the owner or a manager edits the group */
    static JsonObject updateGroup(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        if (groupRole(group, me) == GROUP_MEMBER) {
            throw new ApiServer.ApiError(-1, "只有群主和管理员可以修改群资料");
        }
        JsonObject imGroup = imGroup(store, group);
        String name = call.param("name", "").trim();
        if (!name.isEmpty()) {
            group.addProperty("name", name);
            imGroup.addProperty("name", name);
        }
        if (call.param("introduce") != null) {
            group.addProperty("introduce", call.param("introduce"));
            imGroup.addProperty("description", call.param("introduce"));
        }
        if (!call.param("join_type", "").isEmpty()) {
            String joinType = joinType(call.param("join_type"));
            group.addProperty("join_type", joinType);
            imGroup.addProperty("style", style(joinType));
        }
        if (!call.param("avatar_file", "").isEmpty()) {
            group.addProperty("avatar_file_small_url", call.param("avatar_file"));
        }
        return groupAnswer(store, group, me);
    }

    /** The rules that createGroup enforces, line by line (CreateRuleP) */
    static JsonObject createRule(ApiServer.Call call) {
        JsonArray lines = new JsonArray();
        for (String line : GROUP_RULES) {
            lines.add(line);
        }
        JsonObject answer = new JsonObject();
        answer.add("content", lines);
        return answer;
    }

    /** type (group_chat, ...): the emoji usable there (EmojiP) */
    static JsonObject emoji(ApiServer.Call call) {
        String type = call.param("type", "");
        JsonArray list = new JsonArray();
        for (JsonObject row : call.store.table("emoticon_images")) {
            if (type.isEmpty() || !row.has("types") || row.getAsJsonArray("types").contains(new JsonPrimitive(type))) {
                list.add(pick(row, EMOJI_KEYS));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("emoticon_images", list);
        return answer;
    }

    /** url (a scanned web sign-in code): confirms it for the caller; auth_url carries the token (QrcodeP) */
    static JsonObject qrcodeLogin(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        String url = call.required("url").trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ApiServer.ApiError(-1, "无法识别的二维码");
        }
        for (JsonObject row : call.store.table("qrcode_logins")) {
            if (url.equals(str(row, "url", "")) && intOf(row, "user_id", 0) != me) {
                throw new ApiServer.ApiError(-1, "二维码已被使用");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("url", url);
        row.addProperty("user_id", me);
        row.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("created_at", now());
        call.store.insert("qrcode_logins", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_url", url + (url.contains("?") ? "&" : "?") + "auth_token=" + str(row, "token", ""));
        return answer;
    }

    // ---------------------------------------------------------------- added: group applications, members

    /**
     * page, per_page: applications to the groups the caller owns or manages, newest first, waiting
     * or agreed (GroupChatP users: id = the application, the applicant's nickname and avatar,
     * group_name, is_member once agreed)
     */
    static JsonObject waitReview(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        syncApplies(store);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject apply : store.table("group_chat_applies")) {
            JsonObject group = store.find("group_chats", intOf(apply, "group_chat_id", 0));
            if (group != null && imGroupOrNull(store, group) != null && intOf(apply, "status", 0) != 2
                    && manages(store, group, id(me)) && store.find("users", intOf(apply, "user_id", 0)) != null) {
                rows.add(apply);
            }
        }
        rows.sort(newestFirst());
        return page(call, rows, "users", apply -> {
            JsonObject group = store.find("group_chats", intOf(apply, "group_chat_id", 0));
            JsonObject view = UserEndpoints.userSimple(store, store.find("users", intOf(apply, "user_id", 0)), me);
            view.addProperty("id", id(apply));
            view.addProperty("group_name", str(group, "name", ""));
            view.addProperty("is_member", intOf(apply, "status", 0) == 1);
            return view;
        });
    }

    /** id (an application of wait_review): the owner or a manager of its group takes the applicant in */
    static JsonObject reviewJoin(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        syncApplies(store);
        JsonObject apply = store.find("group_chat_applies", call.intParam("id", 0));
        JsonObject group = apply == null ? null : store.find("group_chats", intOf(apply, "group_chat_id", 0));
        if (group == null || !manages(store, group, me)) {
            throw new ApiServer.ApiError(-1, "申请不存在");
        }
        if (intOf(apply, "status", 0) == 1) {
            throw new ApiServer.ApiError(-1, "已经同意过了");
        }
        if (intOf(apply, "status", 0) != 0) {
            throw new ApiServer.ApiError(-1, "申请已失效");
        }
        JsonObject imGroup = imGroup(store, group);
        String name = String.valueOf(intOf(apply, "user_id", 0));
        if (!ImEndpoints.contains(imGroup.getAsJsonArray("members"), name)) {
            ImEndpoints.addMember(store, imGroup, name);
        }
        ImEndpoints.remove(imGroup.getAsJsonArray("applicants"), name);
        JsonObject event = ImEndpoints.groupEvent(name, "request_accepted", imGroup);
        event.addProperty("from", String.valueOf(me));
        store.insert("im_events", event);
        apply.addProperty("status", 1);
        apply.addProperty("reviewer_id", me);
        notice(store, intOf(apply, "user_id", 0), "入群申请", "你加入群「" + str(group, "name", "") + "」的申请已通过", "");
        return reason("已同意");
    }

    /** page, per_page: the groups the caller has applied to, newest application first (GroupChatP group_chats) */
    static JsonObject myApplies(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        syncApplies(store);
        List<JsonObject> applies = new ArrayList<>();
        for (JsonObject apply : store.table("group_chat_applies")) {
            if (intOf(apply, "user_id", 0) == me) {
                applies.add(apply);
            }
        }
        applies.sort(newestFirst());
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject apply : applies) {
            JsonObject group = store.find("group_chats", intOf(apply, "group_chat_id", 0));
            if (group != null && imGroupOrNull(store, group) != null && !groups.contains(group)) {
                groups.add(group);
            }
        }
        return page(call, groups, "group_chats", group -> groupView(store, group, me));
    }

    /** id: the caller leaves the group; the owner can't (disbands instead) */
    static JsonObject quitGroup(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        requireMember(store, group, me);
        if (intOf(group, "owner_id", 0) == me) {
            throw new ApiServer.ApiError(-1, "群主不能退群，可以解散群");
        }
        ImEndpoints.removeMember(store, imGroup(store, group), String.valueOf(me));
        forget(group, me);
        return reason("已退出群");
    }

    /** id: the owner deletes the group and its IM group; the members are told */
    static JsonObject disbandGroup(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        if (intOf(group, "owner_id", 0) != me) {
            throw new ApiServer.ApiError(-1, "只有群主可以解散群");
        }
        JsonObject imGroup = imGroup(store, group);
        for (JsonElement member : imGroup.getAsJsonArray("members")) {
            if (!member.getAsString().equals(String.valueOf(me))) {
                store.insert("im_events", ImEndpoints.groupEvent(member.getAsString(), "group_destroyed", imGroup));
            }
        }
        store.remove("im_groups", id(imGroup));
        store.remove("group_chats", id(group));
        syncApplies(store);
        return reason("群已解散");
    }

    /** id, remind_type (1 notify, 0 receive quietly): the caller's setting for the group */
    static JsonObject setRemindType(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        requireMember(store, group, me);
        int type = call.intParam("remind_type", -1);
        if (type != 0 && type != 1) {
            throw new ApiServer.ApiError(-1, "提醒设置不对");
        }
        if (!group.has("remind") || !group.get("remind").isJsonObject()) {
            group.add("remind", new JsonObject());
        }
        group.getAsJsonObject("remind").addProperty(String.valueOf(me), type);
        return reason(type == 1 ? "已开启消息提醒" : "已设为接收消息但不提醒");
    }

    /**
     * id, keyword (search_users: required), page, per_page: the caller's friends to invite, newest
     * friends first, nickname containing keyword; is_member when already in (GroupChatP users)
     */
    static JsonObject inviteFriends(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject group = groupChat(store, call.required("id"));
        requireMember(store, group, me);
        String keyword = call.path.endsWith("/search_users") ? call.required("keyword").trim() : call.param("keyword", "").trim();
        List<Integer> friends = UserEndpoints.friendIds(store, user);
        java.util.Collections.reverse(friends);
        return page(call, usersNamed(store, friends, keyword), "users", row -> memberView(store, group, id(row), me));
    }

    /** id, user_ids (commas): a member brings friends into the group; those already in are skipped */
    static JsonObject hostInvite(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        JsonObject imGroup = imGroup(store, group);
        List<Integer> members = members(store, group);
        if (!members.contains(me)) {
            throw new ApiServer.ApiError(-1, "你不在这个群里");
        }
        List<Integer> invited = new ArrayList<>();
        for (String part : call.required("user_ids").split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int userId = UserEndpoints.userIdOf(part);
            if (store.find("users", userId) == null || !UserEndpoints.isFriend(store, me, userId)) {
                throw new ApiServer.ApiError(-1, "只能邀请好友入群");
            }
            if (!members.contains(userId) && !invited.contains(userId)) {
                invited.add(userId);
            }
        }
        if (invited.isEmpty()) {
            throw new ApiServer.ApiError(-1, "他们已经在群里了");
        }
        if (members.size() + invited.size() > intOf(imGroup, "max_users", GROUP_MAX_USERS)) {
            throw new ApiServer.ApiError(-1, "群成员已满");
        }
        for (int userId : invited) {
            String name = String.valueOf(userId);
            ImEndpoints.addMember(store, imGroup, name);
            ImEndpoints.remove(imGroup.getAsJsonArray("applicants"), name);
            JsonObject event = ImEndpoints.groupEvent(name, "auto_accept", imGroup);
            event.addProperty("from", String.valueOf(me));
            store.insert("im_events", event);
        }
        syncApplies(store);
        return reason("已邀请 " + invited.size() + " 位好友入群");
    }

    /** id: the group's managers who are members (GroupChatP users, role set) */
    static JsonObject managerList(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        List<Integer> members = members(store, group);
        JsonArray users = new JsonArray();
        for (JsonElement manager : group.getAsJsonArray("managers")) {
            if (members.contains(manager.getAsInt()) && store.find("users", manager.getAsInt()) != null) {
                users.add(memberView(store, group, manager.getAsInt(), me));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    /** id, user_id: the owner takes the user off the managers */
    static JsonObject deleteManager(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        if (intOf(group, "owner_id", 0) != me) {
            throw new ApiServer.ApiError(-1, "只有群主可以取消管理员");
        }
        if (!group.getAsJsonArray("managers").remove(new JsonPrimitive(call.intParam("user_id", 0)))) {
            throw new ApiServer.ApiError(-1, "对方不是管理员");
        }
        return reason("已取消管理员");
    }

    /**
     * id, user_id: the owner or a manager mutes (open false) or unmutes a member: not the owner, not
     * oneself, and a manager not another manager. Muted members are the group's muted_ids.
     */
    static JsonObject setUserChat(ApiServer.Call call, boolean open) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        int userId = call.intParam("user_id", 0);
        checkOverMember(store, group, me, userId, open ? "解除禁言" : "禁言");
        JsonArray muted = mutedIds(group);
        boolean isMuted = muted.contains(new JsonPrimitive(userId));
        if (!open && isMuted) {
            throw new ApiServer.ApiError(-1, "对方已经被禁言了");
        }
        if (open && !isMuted) {
            throw new ApiServer.ApiError(-1, "对方没有被禁言");
        }
        if (open) {
            muted.remove(new JsonPrimitive(userId));
        } else {
            muted.add(userId);
        }
        return reason(open ? "已解除禁言" : "已禁言");
    }

    /** id, user_id: the owner or a manager removes a member (not the owner; a manager not a manager) */
    static JsonObject kickMember(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        int userId = call.intParam("user_id", 0);
        checkOverMember(store, group, me, userId, "移出群");
        JsonObject imGroup = imGroup(store, group);
        ImEndpoints.removeMember(store, imGroup, String.valueOf(userId));
        store.insert("im_events", ImEndpoints.groupEvent(String.valueOf(userId), "user_removed", imGroup));
        forget(group, userId);
        notice(store, userId, "群通知", "你被移出了群「" + str(group, "name", "") + "」", "");
        return reason("已移出群");
    }

    /** page, per_page: the groups, those the caller is not in first, then the biggest (GroupChatP group_chats) */
    static JsonObject recommendGroups(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        syncApplies(store);
        List<JsonObject> rows = liveGroups(store, group -> true);
        rows.sort(Comparator.comparingInt((JsonObject g) -> members(store, g).contains(me) ? 1 : 0)
                .thenComparing(Comparator.comparingInt((JsonObject g) -> members(store, g).size()).reversed())
                .thenComparingInt(RoomEndpoints::id));
        return page(call, rows, "group_chats", group -> groupView(store, group, me));
    }

    /** keyword, page, per_page: groups whose name contains keyword or whose uid is it (GroupChatP group_chats) */
    static JsonObject searchGroups(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        String keyword = call.required("keyword").trim();
        syncApplies(store);
        List<JsonObject> rows = liveGroups(store,
                group -> str(group, "name", "").contains(keyword) || keyword.equals(str(group, "uid", "")));
        return page(call, rows, "group_chats", group -> groupView(store, group, me));
    }

    /** id, page, per_page: the muted members of the group (GroupChatP users) */
    static JsonObject mutedUsers(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        List<Integer> members = members(store, group);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement muted : mutedIds(group)) {
            JsonObject user = store.find("users", muted.getAsInt());
            if (user != null && members.contains(id(user))) {
                rows.add(user);
            }
        }
        return page(call, rows, "users", user -> memberView(store, group, id(user), me));
    }

    /** id: the owner or a manager mutes the whole group (open false: only they speak) or lifts it */
    static JsonObject setGroupChat(ApiServer.Call call, boolean open) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        if (!manages(store, group, me)) {
            throw new ApiServer.ApiError(-1, "只有群主和管理员可以设置全员禁言");
        }
        group.addProperty("chat", open);
        return reason(open ? "已解除全员禁言" : "已开启全员禁言");
    }

    /**
     * id (the group's id or group_id), content_type, content: a member's message to the group is
     * recorded (the IM stand-in carries it). Refused for a non-member, a muted member, and anyone
     * but the owner and managers while the whole group is muted.
     */
    static JsonObject sendGroupMessage(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject group = groupChat(store, call.required("id"));
        if (!members(store, group).contains(me)) {
            throw new ApiServer.ApiError(-1, "你还不是群成员");
        }
        if (mutedIds(group).contains(new JsonPrimitive(me))) {
            throw new ApiServer.ApiError(-1, "你已被禁言");
        }
        if (group.has("chat") && !group.get("chat").getAsBoolean() && !manages(store, group, me)) {
            throw new ApiServer.ApiError(-1, "群主开启了全员禁言");
        }
        JsonObject row = new JsonObject();
        row.addProperty("group_chat_id", id(group));
        row.addProperty("sender_id", me);
        row.addProperty("content_type", call.param("content_type", "text/plain"));
        row.addProperty("content", call.param("content", ""));
        row.addProperty("created_at", now());
        store.insert("group_chat_messages", row);
        return null;
    }

    // ---------------------------------------------------------------- games

    /** page, per_page: the games (GamesP) */
    static JsonObject games(ApiServer.Call call) {
        return page(call, new ArrayList<>(call.store.table("games")), "games", game -> pick(game, GAME_KEYS));
    }

    /** game_id, user_id (the invitee), game_type (the card's message id): a new invitation (GameP) */
    static JsonObject gameInitiate(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        JsonObject game = store.find("games", call.intParam("game_id", 0));
        if (game == null) {
            throw new ApiServer.ApiError(-1, "游戏不存在");
        }
        JsonObject target = otherUser(call, "user_id", id(user));
        if (RoomEndpoints.blacklisted(store, id(target), id(user))) {
            throw new ApiServer.ApiError(-1, "对方已把你拉黑，无法邀请");
        }
        JsonObject history = invite(store, user, target, game, call.param("game_type", ""));
        return gameAnswer(store, history);
    }

    /** game_id, user_id (the inviter), game_type: the caller accepts the invitation (GameP) */
    static JsonObject gameAgree(ApiServer.Call call) throws ApiServer.ApiError {
        return gameAnswer(call.store, answerInvitation(call, "accepted", "接受"));
    }

    /** game_id, user_id (the inviter), game_type: the caller declines the invitation (GameP) */
    static JsonObject gameRefuse(ApiServer.Call call) throws ApiServer.ApiError {
        answerInvitation(call, "refused", "拒绝");
        return new JsonObject();
    }

    /** The caller answers the open invitation (status accepted or refused); the inviter is told */
    private static JsonObject answerInvitation(ApiServer.Call call, String status, String verb) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        JsonObject history = openInvitation(call, user);
        history.addProperty("status", status);
        history.addProperty("answered_at", now());
        JsonObject game = store.find("games", intOf(history, "game_id", 0));
        notice(store, intOf(history, "sender_id", 0), "游戏邀请",
                str(user, "nickname", "") + " " + verb + "了你的「" + str(game, "name", "游戏") + "」邀请", "");
        return history;
    }

    /** A waiting invitation from sender to receiver (the one of this card, if it has one already) */
    private static JsonObject invite(Store store, JsonObject sender, JsonObject receiver, JsonObject game, String card)
            throws ApiServer.ApiError {
        if (!card.isEmpty()) {
            for (JsonObject row : store.table("game_histories")) {
                if (card.equals(str(row, "game_type", "")) && intOf(row, "sender_id", 0) == id(sender)) {
                    return row;
                }
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("game_id", id(game));
        row.addProperty("sender_id", id(sender));
        row.addProperty("receiver_id", id(receiver));
        row.addProperty("game_type", card);
        row.addProperty("status", "waiting");
        row.addProperty("created_at", now());
        store.insert("game_histories", row);
        notice(store, id(receiver), "游戏邀请",
                str(sender, "nickname", "") + " 邀请你玩「" + str(game, "name", "游戏") + "」，" + GAME_INVITE_SECONDS + " 秒内有效", "");
        return row;
    }

    /**
     * The invitation the call answers: from user_id to the caller for game_id, the one of the card
     * game_type if known, else the latest without a card. Expired or answered ones are refused.
     */
    private static JsonObject openInvitation(ApiServer.Call call, JsonObject user) throws ApiServer.ApiError {
        JsonObject found = invitation(call, call.intParam("user_id", 0), id(user), false);
        switch (str(found, "status", "")) {
            case "waiting":
                return found;
            case "accepted":
                throw new ApiServer.ApiError(-1, "邀请已经接受过了");
            case "refused":
                throw new ApiServer.ApiError(-1, "邀请已经拒绝过了");
            default:
                throw new ApiServer.ApiError(-1, "邀请已过期");
        }
    }

    /**
     * The invitation of the call's game_id from sender to receiver: the one of the card game_type if
     * known, else the latest without a card (or, anyWithoutCard, the latest of all when the call
     * names no card); it takes the card, and expires when it waited too long.
     */
    static JsonObject invitation(ApiServer.Call call, int sender, int receiver, boolean anyWithoutCard)
            throws ApiServer.ApiError {
        int gameId = call.intParam("game_id", 0);
        String card = call.param("game_type", "");
        JsonObject found = null;
        for (JsonObject row : call.store.table("game_histories")) {
            if (intOf(row, "game_id", 0) != gameId || intOf(row, "sender_id", 0) != sender
                    || intOf(row, "receiver_id", 0) != receiver) {
                continue;
            }
            if (!card.isEmpty() && card.equals(str(row, "game_type", ""))) {
                found = row;
                break;
            }
            if ((anyWithoutCard && card.isEmpty()) || str(row, "game_type", "").isEmpty()) {
                found = row;
            }
        }
        if (found == null) {
            throw new ApiServer.ApiError(-1, "没有这个游戏邀请");
        }
        if (!card.isEmpty()) {
            found.addProperty("game_type", card);
        }
        expireInvitation(found);
        return found;
    }

    /** An invitation waiting longer than GAME_INVITE_SECONDS has expired */
    static void expireInvitation(JsonObject row) {
        if ("waiting".equals(str(row, "status", "")) && now() - intOf(row, "created_at", 0) > GAME_INVITE_SECONDS) {
            row.addProperty("status", "expired");
        }
    }

    /** GameP: the game's page for this invitation */
    static JsonObject gameAnswer(Store store, JsonObject history) {
        JsonObject game = store.find("games", intOf(history, "game_id", 0));
        String url = str(game, "url", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url + (url.contains("?") ? "&" : "?") + "game_history_id=" + id(history));
        return answer;
    }

    // ---------------------------------------------------------------- calls

    /**
     * talent_order_history_id (0 = none), call_type (1 video, 2 voice), user_id: a call from the caller.
     * Calling a talent who charges, without an order, starts nothing: need_pay 1 and an unpaid order.
     */
    static JsonObject callConnect(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject target = otherUser(call, "user_id", me);
        int callType = call.intParam("call_type", 0);
        if (callType != 1 && callType != 2) {
            throw new ApiServer.ApiError(-1, "通话类型不对");
        }
        if (RoomEndpoints.blacklisted(store, id(target), me)) {
            throw new ApiServer.ApiError(-1, "对方已把你拉黑，无法通话");
        }
        JsonObject talent = talent(store, id(target));
        if (talent != null && intOf(talent, callType == 1 ? "is_accept_video" : "is_accept_voice", 1) == 0) {
            throw new ApiServer.ApiError(-1, "对方暂不接受" + (callType == 1 ? "视频" : "语音") + "通话");
        }
        int orderId = call.intParam("talent_order_history_id", 0);
        JsonObject order = null;
        if (orderId > 0) {
            order = call.store.find("talent_orders", orderId);
            if (order == null || !orderBetween(order, me, id(target))) {
                throw new ApiServer.ApiError(-1, "订单不存在");
            }
            if (intOf(order, "status", ORDER_UNPAID) == ORDER_UNPAID) {
                throw new ApiServer.ApiError(-1, "订单还没有支付");
            }
        } else if (talent != null && intOf(talent, "price", 0) > 0) {
            order = unpaidOrder(store, me, id(target));
            if (order == null) {
                order = new JsonObject();
                order.addProperty("user_id", me);
                order.addProperty("talent_id", id(target));
                order.addProperty("call_type", callType);
                order.addProperty("amount", intOf(talent, "price", 0));
                order.addProperty("minutes", intOf(talent, "minutes", 10));
                order.addProperty("status", ORDER_UNPAID);
                order.addProperty("created_at", now());
                store.insert("talent_orders", order);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("need_pay", 1);
            return answer;
        }
        for (JsonObject other : store.table("call_histories")) {
            expireCall(other);
            if (!live(other)) {
                continue;
            }
            boolean mine = party(other, me);
            boolean theirs = party(other, id(target));
            if (mine && theirs) {
                // the same two call again: the old call is over
                finish(other, me);
            } else if (theirs) {
                throw new ApiServer.ApiError(-1, "对方正在通话中，请稍后再拨");
            } else if (mine) {
                throw new ApiServer.ApiError(-1, "你正在另一个通话中");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("sender_id", me);
        row.addProperty("receiver_id", id(target));
        row.addProperty("call_type", callType);
        row.addProperty("status", CALL_CALLING);
        row.addProperty("talent_order_history_id", order == null ? 0 : id(order));
        row.addProperty("limit_seconds", order == null ? 0 : intOf(order, "minutes", 0) * 60);
        row.addProperty("call_no", String.valueOf(1000000000L + random.nextInt(900000000)));
        row.addProperty("sender_channel_key", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("receiver_channel_key", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("gift_num", 0);
        row.addProperty("gift_url", "");
        row.addProperty("created_at", now());
        store.insert("call_histories", row);
        row.addProperty("channel_name", "call_" + id(row));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", String.valueOf(id(row)));
        copy(row, answer, "call_no", "channel_name", "sender_channel_key", "receiver_channel_key");
        answer.addProperty("need_pay", 0);
        return answer;
    }

    /** id: the callee answers a ringing call; answers both sides as detail does (VideoUserInfoP) */
    static JsonObject callAgree(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject row = myCall(call, me);
        if (intOf(row, "receiver_id", 0) != me) {
            throw new ApiServer.ApiError(-1, "只有被叫方可以接听");
        }
        if (intOf(row, "status", 0) != CALL_CALLING) {
            throw new ApiServer.ApiError(-1, "通话已" + statusText(row));
        }
        row.addProperty("status", CALL_TALKING);
        row.addProperty("answered_at", now());
        return callDetail(call);
    }

    /**
     * id (a call; the app also sends the other user's id here): ends a call in progress, or cancels
     * (caller) or refuses (callee) a ringing one. An ended call stays ended. Answers the call's result
     * (VideoResultP).
     */
    static JsonObject callHangUp(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        int id = call.intParam("id", 0);
        JsonObject byId = store.find("call_histories", id);
        if (byId != null && party(byId, me)) {
            expireCall(byId);
        } else {
            byId = null;
        }
        JsonObject row = byId != null && live(byId) ? byId : null;
        if (row == null && id != me) {
            for (JsonObject other : store.table("call_histories")) {
                expireCall(other);
                if (live(other) && party(other, me) && party(other, id)) {
                    row = other;
                }
            }
        }
        if (row == null) {
            row = byId;
        }
        if (row == null) {
            throw new ApiServer.ApiError(-1, "通话不存在");
        }
        finish(row, me);
        return videoResult(row);
    }

    /** id, service_status: feedback on a call after it */
    static JsonObject callFeedback(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject row = myCall(call, me);
        row.addProperty((intOf(row, "sender_id", 0) == me ? "sender" : "receiver") + "_service_status",
                call.required("service_status"));
        return null;
    }

    /**
     * amount, token (the order id; else the caller's latest unpaid order): pays a talent order from
     * the caller's gold; too little gives error -1. The talent is told.
     */
    static JsonObject confirmOrder(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject order = null;
        try {
            order = store.find("talent_orders", Integer.parseInt(call.param("token", "").trim()));
        } catch (NumberFormatException ignored) {
        }
        if (order == null || intOf(order, "user_id", 0) != me) {
            order = null;
            for (JsonObject row : store.table("talent_orders")) {
                if (intOf(row, "user_id", 0) == me && intOf(row, "status", 0) == ORDER_UNPAID) {
                    order = row;
                }
            }
        }
        if (order == null) {
            throw new ApiServer.ApiError(-1, "没有要支付的订单");
        }
        if (intOf(order, "status", 0) != ORDER_UNPAID) {
            throw new ApiServer.ApiError(-1, "订单已经支付过了");
        }
        int amount = intOf(order, "amount", 0);
        if (call.intParam("amount", amount) != amount) {
            throw new ApiServer.ApiError(-1, "支付金额和订单不符，订单金额 " + amount);
        }
        int gold = RoomEndpoints.balance(user, "gold");
        if (gold < amount) {
            throw new ApiServer.ApiError(-1, "金币余额不足，需要 " + amount + "，现有 " + gold);
        }
        user.addProperty("gold", gold - amount);
        order.addProperty("status", ORDER_PAID);
        order.addProperty("paid_at", now());
        notice(store, intOf(order, "talent_id", 0), "新订单",
                str(user, "nickname", "") + " 下了一个" + (intOf(order, "call_type", 1) == 1 ? "视频" : "语音")
                        + "通话订单（" + amount + " 金币，订单号 " + id(order) + "），请接单", "");
        return null;
    }

    /** id: the talent accepts a paid order; the buyer is told */
    static JsonObject handleOrder(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        JsonObject order = store.find("talent_orders", call.intParam("id", 0));
        if (order == null || intOf(order, "talent_id", 0) != id(user)) {
            throw new ApiServer.ApiError(-1, "订单不存在");
        }
        switch (intOf(order, "status", 0)) {
            case ORDER_UNPAID:
                throw new ApiServer.ApiError(-1, "对方还没有支付");
            case ORDER_ACCEPTED:
                throw new ApiServer.ApiError(-1, "已经接过这个订单了");
            default:
                break;
        }
        order.addProperty("status", ORDER_ACCEPTED);
        order.addProperty("accepted_at", now());
        notice(store, intOf(order, "user_id", 0), "订单已接",
                str(user, "nickname", "") + " 接了你的订单（订单号 " + id(order) + "），可以开始通话了", "");
        return reason("接单成功");
    }

    /** page, per_page: the caller's calls, newest first (CallHistoriesP) */
    static JsonObject callHistories(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table("call_histories")) {
            expireCall(row);
            if (party(row, me)) {
                rows.add(row);
            }
        }
        rows.sort(newestFirst());
        return page(call, rows, "call_histories", row -> {
            int other = otherSide(row, me);
            JsonObject user = store.find("users", other);
            JsonObject item = new JsonObject();
            item.addProperty("user_id", other);
            item.addProperty("nickname", str(user, "nickname", ""));
            item.addProperty("avatar_url", str(user, "avatar_url", str(user, "avatar_small_url", "")));
            item.addProperty("call_type", intOf(row, "call_type", 0));
            // the list's status: 1 for a call that was answered (it shows its length), else 0 (its status_text)
            item.addProperty("status", row.has("answered_at") ? 1 : 0);
            item.addProperty("status_text", statusText(row));
            item.addProperty("duration", duration(row));
            item.addProperty("created_at", intOf(row, "created_at", 0));
            return item;
        });
    }

    /** id: both sides of the call and the time left (VideoUserInfoP) */
    static JsonObject callDetail(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject row = myCall(call, me);
        JsonObject answer = new JsonObject();
        answer.add("sender_info", callUser(store, intOf(row, "sender_id", 0), me));
        answer.add("receiver_info", callUser(store, intOf(row, "receiver_id", 0), me));
        answer.addProperty("remain_time", remain(row));
        return answer;
    }

    /** id, rating (1-5): the caller rates a call that was answered */
    static JsonObject callAssess(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject row = myCall(call, me);
        int rating = call.intParam("rating", 0);
        if (rating < 1 || rating > 5) {
            throw new ApiServer.ApiError(-1, "评分是 1 到 5");
        }
        if (!row.has("answered_at")) {
            throw new ApiServer.ApiError(-1, "没有接通的通话不能评价");
        }
        row.addProperty((intOf(row, "sender_id", 0) == me ? "sender" : "receiver") + "_rating", rating);
        if (intOf(row, "sender_id", 0) == me) {
            JsonObject talent = talent(call.store, intOf(row, "receiver_id", 0));
            if (talent != null && rating >= 4) {
                String key = intOf(row, "call_type", 1) == 1 ? "video_satisfied_num" : "voice_satisfied_num";
                talent.addProperty(key, intOf(talent, key, 0) + 1);
            }
        }
        return null;
    }

    /** id, gift_id: one gift to the other side of a call in progress, paid from the balance (VideoResultP) */
    static JsonObject callGift(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject row = myCall(call, me);
        if (intOf(row, "status", 0) != CALL_TALKING) {
            throw new ApiServer.ApiError(-1, "通话没有在进行");
        }
        JsonObject gift = store.find("gifts", call.intParam("gift_id", 0));
        if (gift == null) {
            throw new ApiServer.ApiError(-1, "礼物不存在");
        }
        int other = otherSide(row, me);
        RoomEndpoints.giveGift(store, user, store.find("users", other), gift, 1, "call_" + id(row), false);
        row.addProperty("gift_num", intOf(row, "gift_num", 0) + 1);
        row.addProperty("gift_url", str(gift, "image_url", ""));
        return videoResult(row);
    }

    /** id: error 0 once the call's order is paid (a call without an order has nothing to pay) */
    static JsonObject orderStatus(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject row = myCall(call, me);
        JsonObject order = call.store.find("talent_orders", intOf(row, "talent_order_history_id", 0));
        if (order != null && intOf(order, "status", 0) == ORDER_UNPAID) {
            throw new ApiServer.ApiError(-1, "订单还没有支付");
        }
        return null;
    }

    /** user_id: a talent's detail, with the user's profile in user_info (AnchorDetailP) */
    static JsonObject anchorDetail(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.requireUser();
        int userId = call.intParam("user_id", 0);
        JsonObject user = store.find("users", userId);
        JsonObject talent = talent(store, userId);
        if (user == null || talent == null) {
            throw new ApiServer.ApiError(-1, "该用户还不是达人");
        }
        JsonObject info = UserEndpoints.userDetail(store, user, me, 0);
        info.addProperty("talent_status", 1);
        JsonObject answer = pick(talent, "description", "video_url", "video_fragment_image", "video_width",
                "video_height", "voice_url", "video_satisfied_num", "voice_satisfied_num", "is_accept_stranger",
                "is_accept_voice", "is_accept_video");
        answer.add("user_info", info);
        return answer;
    }

    // ---------------------------------------------------------------- call helpers

    /** The call named by id, which the caller must be a side of */
    private static JsonObject myCall(ApiServer.Call call, int me) throws ApiServer.ApiError {
        JsonObject row = call.store.find("call_histories", call.intParam("id", 0));
        if (row == null || !party(row, me)) {
            throw new ApiServer.ApiError(-1, "通话不存在");
        }
        expireCall(row);
        return row;
    }

    private static boolean party(JsonObject row, int userId) {
        return intOf(row, "sender_id", 0) == userId || intOf(row, "receiver_id", 0) == userId;
    }

    /** The user on the other side of the call from userId */
    private static int otherSide(JsonObject row, int userId) {
        return intOf(row, "sender_id", 0) == userId ? intOf(row, "receiver_id", 0) : intOf(row, "sender_id", 0);
    }

    private static boolean live(JsonObject row) {
        int status = intOf(row, "status", 0);
        return status == CALL_CALLING || status == CALL_TALKING;
    }

    /** A call that rang unanswered too long is missed; a paid call past its time is ended */
    private static void expireCall(JsonObject row) {
        int status = intOf(row, "status", 0);
        if (status == CALL_CALLING && now() - intOf(row, "created_at", 0) > CALL_RING_SECONDS) {
            row.addProperty("status", CALL_MISSED);
            row.addProperty("ended_at", intOf(row, "created_at", 0) + CALL_RING_SECONDS);
        } else if (status == CALL_TALKING && intOf(row, "limit_seconds", 0) > 0
                && now() - intOf(row, "answered_at", 0) > intOf(row, "limit_seconds", 0)) {
            row.addProperty("status", CALL_ENDED);
            row.addProperty("ended_at", intOf(row, "answered_at", 0) + intOf(row, "limit_seconds", 0));
        }
    }

    /** Hang-up by userId: ends a call on, cancels or refuses a ringing one */
    private static void finish(JsonObject row, int userId) {
        int status = intOf(row, "status", 0);
        if (status == CALL_TALKING) {
            row.addProperty("status", CALL_ENDED);
        } else if (status == CALL_CALLING) {
            row.addProperty("status", intOf(row, "sender_id", 0) == userId ? CALL_CANCELLED : CALL_REFUSED);
        } else {
            return;
        }
        row.addProperty("ended_at", now());
    }

    /** Seconds talked: until now while on, until the end after */
    private static int duration(JsonObject row) {
        if (!row.has("answered_at")) {
            return 0;
        }
        int end = row.has("ended_at") ? intOf(row, "ended_at", 0) : now();
        return Math.max(0, end - intOf(row, "answered_at", 0));
    }

    /** Seconds left of a paid call, 0 = no limit */
    private static int remain(JsonObject row) {
        int limit = intOf(row, "limit_seconds", 0);
        return limit == 0 ? 0 : Math.max(1, limit - duration(row));
    }

    private static String statusText(JsonObject row) {
        switch (intOf(row, "status", 0)) {
            case CALL_CALLING:
                return "呼叫中";
            case CALL_TALKING:
                return "通话中";
            case CALL_ENDED:
                return "已结束";
            case CALL_CANCELLED:
                return "已取消";
            case CALL_REFUSED:
                return "已拒绝";
            default:
                return "未接听";
        }
    }

    private static JsonObject videoResult(JsonObject row) {
        JsonObject answer = new JsonObject();
        answer.addProperty("duration", duration(row));
        answer.addProperty("gift_num", intOf(row, "gift_num", 0));
        answer.addProperty("gift_url", str(row, "gift_url", ""));
        answer.addProperty("remain_time", remain(row));
        return answer;
    }

    /** One side of a call (VideoUserInfoB) */
    private static JsonObject callUser(Store store, int userId, int me) {
        JsonObject user = store.find("users", userId);
        JsonObject info = new JsonObject();
        info.addProperty("id", userId);
        info.addProperty("nickname", str(user, "nickname", ""));
        info.addProperty("avatar_small_url", str(user, "avatar_small_url", ""));
        info.addProperty("avatar_60x60_url", str(user, "avatar_small_url", ""));
        info.addProperty("is_follow", RoomEndpoints.follows(store, me, userId));
        return info;
    }

    static JsonObject talent(Store store, int userId) {
        for (JsonObject row : store.table("talents")) {
            if (intOf(row, "user_id", 0) == userId) {
                return row;
            }
        }
        return null;
    }

    private static boolean orderBetween(JsonObject order, int a, int b) {
        int buyer = intOf(order, "user_id", 0);
        int talent = intOf(order, "talent_id", 0);
        return (buyer == a && talent == b) || (buyer == b && talent == a);
    }

    private static JsonObject unpaidOrder(Store store, int buyer, int talent) {
        for (JsonObject row : store.table("talent_orders")) {
            if (intOf(row, "user_id", 0) == buyer && intOf(row, "talent_id", 0) == talent
                    && intOf(row, "status", 0) == ORDER_UNPAID) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- group helpers

    /** The group by its id, or by its IM group_id */
    private static JsonObject groupChat(Store store, String key) throws ApiServer.ApiError {
        syncApplies(store);
        key = key.trim();
        for (JsonObject group : store.table("group_chats")) {
            if (key.equals(String.valueOf(id(group))) || key.equals(str(group, "group_id", ""))) {
                if (imGroupOrNull(store, group) == null) {
                    break;
                }
                return group;
            }
        }
        throw new ApiServer.ApiError(-1, "群不存在");
    }

    /**
     * Waiting applications follow the IM group: the applicant is a member now (taken in), or no
     * longer applies (turned down, or the group is gone).
     */
    static void syncApplies(Store store) {
        for (JsonObject apply : store.table("group_chat_applies")) {
            if (intOf(apply, "status", 0) != 0) {
                continue;
            }
            JsonObject group = store.find("group_chats", intOf(apply, "group_chat_id", 0));
            JsonObject imGroup = group == null ? null : imGroupOrNull(store, group);
            String name = String.valueOf(intOf(apply, "user_id", 0));
            if (imGroup != null && ImEndpoints.contains(imGroup.getAsJsonArray("members"), name)) {
                apply.addProperty("status", 1);
            } else if (imGroup == null || !ImEndpoints.contains(imGroup.getAsJsonArray("applicants"), name)) {
                apply.addProperty("status", 2);
            }
        }
    }

    /** The groups that still have their IM group and pass the test, in table order */
    private static List<JsonObject> liveGroups(Store store, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : store.table("group_chats")) {
            if (imGroupOrNull(store, group) != null && test.test(group)) {
                rows.add(group);
            }
        }
        return rows;
    }

    private static JsonObject imGroupOrNull(Store store, JsonObject group) {
        for (JsonObject row : store.table("im_groups")) {
            if (str(row, "group_id", "").equals(str(group, "group_id", ""))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject imGroup(Store store, JsonObject group) throws ApiServer.ApiError {
        JsonObject row = imGroupOrNull(store, group);
        if (row == null) {
            throw new ApiServer.ApiError(-1, "群不存在");
        }
        return row;
    }

    /** The members' user ids, as the IM group has them */
    private static List<Integer> members(Store store, JsonObject group) {
        List<Integer> ids = new ArrayList<>();
        JsonObject imGroup = imGroupOrNull(store, group);
        if (imGroup != null) {
            for (JsonElement member : imGroup.getAsJsonArray("members")) {
                try {
                    ids.add(Integer.parseInt(member.getAsString()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    /** Refuses a caller who is not in the group */
    private static void requireMember(Store store, JsonObject group, int me) throws ApiServer.ApiError {
        if (!members(store, group).contains(me)) {
            throw new ApiServer.ApiError(-1, "你不在这个群里");
        }
    }

    /** Whether the user is the owner or a manager of the group, and in it */
    private static boolean manages(Store store, JsonObject group, int userId) {
        return groupRole(group, userId) != GROUP_MEMBER && members(store, group).contains(userId);
    }

    /**
     * The caller (me) may act on member userId: me owns or manages the group, userId is another
     * member, not the owner, and not a manager when me is only a manager.
     */
    private static void checkOverMember(Store store, JsonObject group, int me, int userId, String what) throws ApiServer.ApiError {
        if (!manages(store, group, me)) {
            throw new ApiServer.ApiError(-1, "只有群主和管理员可以" + what);
        }
        if (userId == me) {
            throw new ApiServer.ApiError(-1, "不能对自己这样做");
        }
        if (!members(store, group).contains(userId)) {
            throw new ApiServer.ApiError(-1, "对方不在群里");
        }
        int role = groupRole(group, userId);
        if (role == GROUP_OWNER) {
            throw new ApiServer.ApiError(-1, "群主不能被" + what);
        }
        if (role == GROUP_MANAGER && groupRole(group, me) != GROUP_OWNER) {
            throw new ApiServer.ApiError(-1, "管理员不能对其他管理员这样做");
        }
    }

    /** The group's muted members (user ids), made empty when missing */
    private static JsonArray mutedIds(JsonObject group) {
        if (!group.has("muted_ids") || !group.get("muted_ids").isJsonArray()) {
            group.add("muted_ids", new JsonArray());
        }
        return group.getAsJsonArray("muted_ids");
    }

    /** A user who left the group is no longer its manager nor muted */
    private static void forget(JsonObject group, int userId) {
        group.getAsJsonArray("managers").remove(new JsonPrimitive(userId));
        mutedIds(group).remove(new JsonPrimitive(userId));
    }

    private static int groupRole(JsonObject group, int userId) {
        if (intOf(group, "owner_id", 0) == userId) {
            return GROUP_OWNER;
        }
        return group.getAsJsonArray("managers").contains(new JsonPrimitive(userId)) ? GROUP_MANAGER : GROUP_MEMBER;
    }

    /** Listing order of roles: owner, managers, members */
    private static int rank(int role) {
        return role == GROUP_OWNER ? 0 : role == GROUP_MANAGER ? 1 : 2;
    }

    /** The group as the user sees it (GroupChatB) */
    private static JsonObject groupView(Store store, JsonObject group, int me) {
        List<Integer> members = members(store, group);
        JsonObject view = pick(group, "id", "group_id", "uid", "name", "introduce", "avatar_file_small_url",
                "join_type", "type");
        boolean member = members.contains(me);
        view.addProperty("role", member ? groupRole(group, me) : GROUP_MEMBER);
        view.addProperty("is_member", member);
        int managers = 0;
        for (JsonElement manager : group.getAsJsonArray("managers")) {
            if (members.contains(manager.getAsInt())) {
                managers++;
            }
        }
        view.addProperty("manager_num", managers);
        view.addProperty("user_number", members.size());
        JsonObject remind = group.has("remind") ? group.getAsJsonObject("remind") : new JsonObject();
        view.addProperty("remind_type", intOf(remind, String.valueOf(me), 1));
        view.addProperty("created_at_text", RoomEndpoints.timeText(intOf(group, "created_at", 0)));
        view.addProperty("chat", !group.has("chat") || RoomEndpoints.bool(group, "chat"));
        return view;
    }

    /** An answer with the group as the user sees it (GroupChatP group_chat) */
    private static JsonObject groupAnswer(Store store, JsonObject group, int me) {
        JsonObject answer = new JsonObject();
        answer.add("group_chat", groupView(store, group, me));
        return answer;
    }

    /** A member as the user sees it (UserSimpleB, with the group's role and name) */
    private static JsonObject memberView(Store store, JsonObject group, int userId, int me) {
        JsonObject user = store.find("users", userId);
        JsonObject view;
        if (user == null) {
            view = new JsonObject();
            view.addProperty("id", userId);
        } else {
            view = UserEndpoints.userSimple(store, user, store.find("users", me));
        }
        view.addProperty("role", groupRole(group, userId));
        view.addProperty("is_member", members(store, group).contains(userId));
        view.addProperty("group_name", str(group, "name", ""));
        view.addProperty("user_chat", !mutedIds(group).contains(new JsonPrimitive(userId)));
        return view;
    }

    private static String joinType(String value) throws ApiServer.ApiError {
        if (!"all".equals(value) && !"review".equals(value)) {
            throw new ApiServer.ApiError(-1, "加入方式只能是 all 或 review");
        }
        return value;
    }

    /** The IM group style of a join type: open, or approval */
    private static int style(String joinType) {
        return "review".equals(joinType) ? ImEndpoints.STYLE_PUBLIC_APPROVAL : ImEndpoints.STYLE_PUBLIC_OPEN;
    }

    // ---------------------------------------------------------------- common

    /** The existing users of the ids whose nickname contains keyword (any when it is empty), in order */
    private static List<JsonObject> usersNamed(Store store, List<Integer> ids, String keyword) {
        List<JsonObject> rows = new ArrayList<>();
        for (int userId : ids) {
            JsonObject user = store.find("users", userId);
            if (user != null && (keyword.isEmpty() || str(user, "nickname", "").contains(keyword))) {
                rows.add(user);
            }
        }
        return rows;
    }

    /** The user named by the parameter, who must exist and not be the caller */
    private static JsonObject otherUser(ApiServer.Call call, String param, int me) throws ApiServer.ApiError {
        JsonObject user = call.store.find("users", call.intParam(param, 0));
        if (user == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        if (id(user) == me) {
            throw new ApiServer.ApiError(-1, "不能对自己这样做");
        }
        return user;
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparingInt((JsonObject r) -> intOf(r, "created_at", 0))
                .thenComparingInt(RoomEndpoints::id).reversed();
    }
}
