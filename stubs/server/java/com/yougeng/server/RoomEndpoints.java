/*
 * The room, gift and music endpoints of the replacement API server (stand-in, see ApiServer), as
 * ENDPOINTS.md lists them ("Rooms", "Gifts", "Music", and of "Added calls" those on rooms, themes,
 * unions, gifts and music), plus the helpers ChatEndpoints shares.
 * Tables (seed: seed-rooms.json): rooms (owner user_id, tags, lock and password, members (the users
 * in it now; a user is in one room at most) and managers as user ids, topic and topic_content),
 * room_seats (room_id, rank, user_id 0 = free, status 0 = closed, by_host when the owner or a
 * manager brought the user up), room_kicks, pk_histories (room_id, pk_type, the two users,
 * created_at, expire_at), room_tags, room_themes (amount in diamonds) and room_theme_orders (the
 * themes each user has bought), unions (uid, fame_value, members), gifts (amount in the gift's
 * pay_type, gold or diamond; gift_type common_gift or car_gift; scenes), user_gifts (what each user
 * has received or bought, one row per gift), gift_orders (every gift sent; a car bought for oneself
 * has the buyer on both sides), backpacks (user_id, gift_id, count), musics (type = category,
 * down_num) and music_downloads. Balances are the users' gold and diamond fields (missing = 0).
 * Answers carry the keys of the app's result beans only.
 */
package com.yougeng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;

class RoomEndpoints {
    /** Seats of a new room, besides the owner's place. */
    static final int SEATS = 8;
    /** user_role in a room: the owner, a manager, anyone else. */
    static final int ROLE_OWNER = 5;
    static final int ROLE_MANAGER = 10;
    static final int ROLE_USER = 0;
    /** user_role in the room's user list for a user on a seat (neither owner nor manager) */
    static final int ROLE_HOST = 20;
    /** PK ways (PkActionInfoP.PkType) and the longest PK */
    static final String[] PK_TYPES = {"send_gift_user", "send_gift_amount"};
    static final int PK_MAX_SECONDS = 3600;
    static final int TOPIC_MAX = 30;
    static final int TOPIC_CONTENT_MAX = 500;
    /** Unions that /api/unions/recommend gives at most */
    static final int RECOMMEND_UNIONS = 10;
    /** A gift sent or bought with too little balance: error and error_code -2, with pay_url. */
    static final int ERROR_BALANCE = -2;

    private static final String[] GIFT_KEYS = {"id", "name", "image_url", "amount", "pay_type", "render_type",
            "svga_image_name", "svga_image_url", "expire_day", "gift_type"};
    private static final String[] THEME_KEYS = {"theme_image_url", "title_background_image_url",
            "avatar_background_image_url", "seat_background_image_small_url"};
    private static final String[] MUSIC_KEYS = {"id", "user_id", "music_name", "file_url", "type"};
    private static final String[] THEME_STORE_KEYS = {"id", "name", "amount", "image_url", "theme_image_url"};

    static void register(ApiServer server) {
        server.route("/api/rooms/hot", RoomEndpoints::hot);
        server.route("/api/rooms/search", RoomEndpoints::search);
        server.route("/api/rooms/create", RoomEndpoints::create);
        server.route("/api/rooms/match", RoomEndpoints::match);
        server.route("/api/rooms/enter", RoomEndpoints::enter);
        server.route("/api/rooms/exit", RoomEndpoints::exit);
        server.route("/api/rooms/detail", RoomEndpoints::detail);
        server.route("/api/rooms/types", RoomEndpoints::types);
        server.route("/api/room_themes", RoomEndpoints::theme);
        server.route("/api/gifts", RoomEndpoints::gifts);
        server.route("/api/user_gifts", RoomEndpoints::userGifts);
        server.route("/api/backpacks", RoomEndpoints::backpacks);
        server.route("/api/backpacks/send_gift", RoomEndpoints::sendBackpackGift);
        server.route("/api/musics", RoomEndpoints::musics);
        server.route("/api/musics/down", RoomEndpoints::musicDown);
        // Added calls: rooms, themes, unions, gifts
        server.route("/api/rooms/users", RoomEndpoints::roomUsers);
        server.route("/api/room_seats/up", RoomEndpoints::seatUp);
        server.route("/api/room_seats/down", RoomEndpoints::seatDown);
        server.route("/api/rooms/kicking", RoomEndpoints::kick);
        server.route("/api/rooms/topic", RoomEndpoints::topic);
        server.route("/api/rooms/managers", RoomEndpoints::managers);
        server.route("/api/rooms/add_manager", RoomEndpoints::addManager);
        server.route("/api/rooms/delete_manager", RoomEndpoints::deleteManager);
        server.route("/api/rooms/pk_histories", RoomEndpoints::pkHistories);
        server.route("/api/rooms/initiate_pk", RoomEndpoints::initiatePk);
        server.route("/api/room_themes/store", RoomEndpoints::themeStore);
        server.route("/api/rooms/set_theme", RoomEndpoints::setTheme);
        server.route("/api/rooms/close_theme", RoomEndpoints::closeTheme);
        server.route("/api/unions/recommend", RoomEndpoints::recommendUnions);
        server.route("/api/unions/search", RoomEndpoints::searchUnions);
        server.route("/api/gift_orders", RoomEndpoints::buyGift);
        server.route("/api/gifts/set_car_gift", RoomEndpoints::setCarGift);
    }

    // ---------------------------------------------------------------- rooms

    /** type (0 = all, else a room tag id), per_page: rooms with the most users first (HotRoomListP) */
    static JsonObject hot(ApiServer.Call call) {
        int type = call.intParam("type", 0);
        int count = Math.max(1, call.intParam("per_page", 20));
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject room : call.store.table("rooms")) {
            if (type == 0 || intOf(room, "type", 0) == type) {
                rooms.add(room);
            }
        }
        rooms.sort(byUsers(call.store));
        JsonArray list = new JsonArray();
        for (JsonObject room : rooms.subList(0, Math.min(count, rooms.size()))) {
            list.add(roomItem(call.store, room));
        }
        JsonObject answer = new JsonObject();
        answer.add("hot_rooms", list);
        return answer;
    }

    /**
     * page, per_page, type (follow: rooms of users the current user follows, newest first; new:
     * newest first; hot: most users first; recommend: rooms for the caller to try, not their own nor
     * the one they are in, most users first; star: rooms of the newest hosts, the most recently
     * registered owners first; nearby: rooms of hosts matching the caller's nearby sex and age filter,
     * those in the caller's city first), recommend (1: recommend_rooms too, the fullest open rooms) (SearchInfoP)
     */
    static JsonObject search(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        String type = call.param("type", "new");
        List<JsonObject> rooms = new ArrayList<>();
        Comparator<JsonObject> newest = Comparator.comparingInt((JsonObject r) -> intOf(r, "created_at", 0)).reversed()
                .thenComparing(Comparator.comparingInt((JsonObject r) -> id(r)).reversed());
        if ("follow".equals(type)) {
            int me = id(call.requireUser());
            for (JsonObject room : store.table("rooms")) {
                if (follows(store, me, intOf(room, "user_id", 0))) {
                    rooms.add(room);
                }
            }
            rooms.sort(newest);
        } else if ("recommend".equals(type)) {
            JsonObject user = call.user();
            int me = user == null ? 0 : id(user);
            int inside = user == null ? 0 : currentRoomId(store, me);
            for (JsonObject room : store.table("rooms")) {
                if (intOf(room, "user_id", 0) != me && id(room) != inside) {
                    rooms.add(room);
                }
            }
            rooms.sort(byUsers(store));
        } else if ("hot".equals(type)) {
            rooms.addAll(store.table("rooms"));
            rooms.sort(byUsers(store));
        } else if ("star".equals(type)) {
            rooms.addAll(store.table("rooms"));
            rooms.sort(Comparator.comparingInt((JsonObject r) -> intOf(store.find("users", intOf(r, "user_id", 0)), "created_at", 0))
                    .reversed().thenComparing(newest));
        } else if ("new".equals(type)) {
            rooms.addAll(store.table("rooms"));
            rooms.sort(newest);
        } else if ("nearby".equals(type)) {
            // No positions are kept: the caller's nearby filter (sex 0 or 1, while -1 unset and 2 不限
            // take any; age) picks the hosts, and hosts in the caller's city come first.
            JsonObject user = call.requireUser();
            int me = id(user);
            int sex = intOf(user, "nearby_sex", -1);
            int minAge = intOf(user, "nearby_min_age", 0);
            int maxAge = intOf(user, "nearby_max_age", 0);
            String city = str(user, "city_name", "");
            for (JsonObject room : store.table("rooms")) {
                JsonObject owner = store.find("users", intOf(room, "user_id", 0));
                if (owner == null || id(owner) == me) {
                    continue;
                }
                int age = intOf(owner, "age", 0);
                // 50 is the top of the age filter and means "50 and over".
                if (((sex != 0 && sex != 1) || intOf(owner, "sex", -1) == sex) && age >= minAge
                        && (maxAge <= 0 || maxAge >= 50 || age <= maxAge)) {
                    rooms.add(room);
                }
            }
            rooms.sort(Comparator.comparingInt((JsonObject r) -> !city.isEmpty()
                    && city.equals(str(store.find("users", intOf(r, "user_id", 0)), "city_name", "")) ? 0 : 1)
                    .thenComparing(byUsers(store)));
        } else {
            throw new ApiServer.ApiError(-1, "房间列表的类型不对");
        }
        JsonObject answer = page(call, rooms, "rooms", room -> roomItem(store, room));
        JsonArray recommend = new JsonArray();
        if (call.intParam("recommend", 0) == 1) {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject room : store.table("rooms")) {
                if (!bool(room, "lock")) {
                    open.add(room);
                }
            }
            open.sort(byUsers(call.store));
            for (JsonObject room : open.subList(0, Math.min(4, open.size()))) {
                recommend.add(roomItem(store, room));
            }
        }
        answer.add("recommend_rooms", recommend);
        answer.add("keywords", new JsonArray());
        answer.add("unions", new JsonArray());
        answer.add("users", new JsonArray());
        return answer;
    }

    /** tag, sub_tag: the current user's room, made now unless the user has one (LiveSimpleP) */
    static JsonObject create(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        JsonObject room = ownedRoom(store, id(user));
        if (room == null) {
            room = new JsonObject();
            room.addProperty("user_id", id(user));
            room.addProperty("name", str(user, "nickname", "") + "的房间");
            room.addProperty("topic", "");
            JsonArray names = new JsonArray();
            JsonArray ids = new JsonArray();
            for (String tag : new String[]{call.param("tag", ""), call.param("sub_tag", "")}) {
                tag = tag.trim();
                if (tag.isEmpty() || names.contains(new JsonPrimitive(tag))) {
                    continue;
                }
                names.add(tag);
                JsonObject row = tagByName(store, tag);
                if (row != null) {
                    ids.add(id(row));
                }
            }
            room.addProperty("type", ids.size() > 0 ? ids.get(0).getAsInt() : 0);
            room.add("room_tag_names", names);
            room.add("room_tag_ids", ids);
            room.addProperty("lock", false);
            room.addProperty("password", "");
            room.add("members", new JsonArray());
            room.add("managers", new JsonArray());
            room.addProperty("room_theme_id", 0);
            room.addProperty("created_at", now());
            room.addProperty("last_at", now());
            store.insert("rooms", room);
            room.addProperty("channel_name", "room_" + id(room));
            for (int rank = 1; rank <= SEATS; rank++) {
                JsonObject seat = new JsonObject();
                seat.addProperty("room_id", id(room));
                seat.addProperty("rank", rank);
                seat.addProperty("user_id", 0);
                seat.addProperty("status", 1);
                seat.addProperty("microphone", false);
                store.insert("room_seats", seat);
            }
        }
        return simpleRoom(room);
    }

    /**
     * A room with people in it, the fullest first, not locked, not only the caller and not one whose
     * owner has forbidden the caller (enter refuses those) (RoomsTypeP)
     */
    static JsonObject match(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject room : call.store.table("rooms")) {
            List<Integer> members = members(call.store, room);
            int others = members.size() - (members.contains(me) ? 1 : 0);
            boolean refused = role(room, me) == ROLE_USER && forbidden(call.store, intOf(room, "user_id", 0), me);
            if (!bool(room, "lock") && others > 0 && !refused) {
                rooms.add(room);
            }
        }
        if (rooms.isEmpty()) {
            throw new ApiServer.ApiError(-1, "现在没有可以匹配的房间，稍后再试");
        }
        rooms.sort(byUsers(call.store));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id(rooms.get(0)));
        answer.add("room_tags", rooms.get(0).get("room_tag_names").deepCopy());
        return answer;
    }

    /**
     * room_id (0: the room of user_id, 0 too: the caller's own), password, click_from: the caller
     * leaves any other room and is a member of this one; answers the whole room (LiveRoomInfoP)
     */
    static JsonObject enter(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        int me = id(user);
        JsonObject room;
        int roomId = call.intParam("room_id", 0);
        if (roomId > 0) {
            room = store.find("rooms", roomId);
        } else {
            room = ownedRoom(store, call.intParam("user_id", me));
        }
        if (room == null) {
            throw new ApiServer.ApiError(-1, "房间不存在");
        }
        int owner = intOf(room, "user_id", 0);
        int role = role(room, me);
        if (role == ROLE_USER && forbidden(store, owner, me)) {
            throw new ApiServer.ApiError(-1, "你已被房主禁止进入这个房间");
        }
        boolean inside = currentRoomId(store, me) == id(room);
        if (bool(room, "lock") && role == ROLE_USER && !inside) {
            String password = call.param("password", "");
            if (password.isEmpty()) {
                throw new ApiServer.ApiError(-1, "房间已上锁，请输入密码");
            }
            if (!password.equals(str(room, "password", ""))) {
                throw new ApiServer.ApiError(-1, "房间密码错误");
            }
        }
        for (JsonObject other : store.table("rooms")) {
            if (other != room) {
                leave(store, other, me);
            }
        }
        JsonArray members = room.getAsJsonArray("members");
        if (!members.contains(new JsonPrimitive(me))) {
            members.add(me);
        }
        room.addProperty("last_at", now());
        return roomInfo(store, room, me);
    }

    /** room_id: the caller leaves the room and gives up any seat (GeneralResultP) */
    static JsonObject exit(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject room = call.store.find("rooms", call.intParam("room_id", 0));
        if (room == null) {
            throw new ApiServer.ApiError(-1, "房间不存在");
        }
        leave(call.store, room, me);
        return null;
    }

    /** room_id, or user_id: the room the user is in, else the one the user owns (LiveSimpleP) */
    static JsonObject detail(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject room = null;
        int roomId = call.intParam("room_id", 0);
        int userId = call.intParam("user_id", 0);
        if (roomId > 0) {
            room = store.find("rooms", roomId);
        } else if (userId > 0) {
            room = store.find("rooms", currentRoomId(store, userId));
            if (room == null) {
                room = ownedRoom(store, userId);
            }
        }
        if (room == null) {
            throw new ApiServer.ApiError(-1, "房间不存在");
        }
        return simpleRoom(room);
    }

    /** The room tags by name (RoomsTypeP) */
    static JsonObject types(ApiServer.Call call) {
        JsonArray tags = new JsonArray();
        for (JsonObject tag : call.store.table("room_tags")) {
            tags.add(str(tag, "name", ""));
        }
        JsonObject answer = new JsonObject();
        answer.add("room_tags", tags);
        return answer;
    }

    /** The theme of the caller's room (none: no room_theme) and the caller's diamonds (ThemeP) */
    static JsonObject theme(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = call.requireUser();
        JsonObject answer = new JsonObject();
        JsonObject room = ownedRoom(call.store, id(user));
        JsonObject theme = room == null ? null : call.store.find("room_themes", intOf(room, "room_theme_id", 0));
        if (theme != null) {
            answer.add("room_theme", pick(theme, THEME_KEYS));
        }
        answer.addProperty("diamond", String.valueOf(balance(user, "diamond")));
        answer.addProperty("pay_url", payUrl(call.store));
        return answer;
    }

    // ---------------------------------------------------------------- added: room users, seats, managers

    /**
     * room_id, keyword, page, per_page: the users in the room now (LiveUserP users: id, user_role),
     * owner, managers, users on seats, then the others, each group in the order they came; keyword
     * keeps those whose nickname contains it or whose uid is it.
     */
    static JsonObject roomUsers(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        call.requireUser();
        JsonObject room = requireRoom(call, "room_id");
        String keyword = call.param("keyword", "").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (int userId : members(store, room)) {
            JsonObject user = store.find("users", userId);
            if (user != null && (keyword.isEmpty() || str(user, "nickname", "").contains(keyword)
                    || keyword.equals(str(user, "uid", "")))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", userId);
                item.addProperty("user_role", liveRole(store, room, userId));
                item.addProperty("nickname", str(user, "nickname", ""));
                item.addProperty("avatar_small_url", str(user, "avatar_small_url", ""));
                rows.add(item);
            }
        }
        rows.sort(Comparator.comparingInt(item -> roleOrder(intOf(item, "user_role", 0))));
        return page(call, rows, "users", item -> item);
    }

    /**
     * room_id, id (the seat), user_id: user_id takes the seat; someone else than the caller only when
     * the caller is the owner or a manager, who may also move a user from another seat to this one.
     * The user must be in the room (and on no seat when taking one), the seat open and free; the owner
     * has a place of their own. Answers the seat (LiveSeatP).
     */
    static JsonObject seatUp(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject room = requireRoom(call, "room_id");
        JsonObject seat = requireSeat(call, room);
        int userId = call.intParam("user_id", 0);
        if (userId == 0) {
            userId = me;
        }
        JsonObject user = store.find("users", userId);
        if (user == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        if (userId != me && role(room, me) == ROLE_USER) {
            throw new ApiServer.ApiError(-1, "只有房主和管理员可以抱人上麦");
        }
        if (userId == intOf(room, "user_id", 0)) {
            throw new ApiServer.ApiError(-1, "房主有自己的位置，不用上麦");
        }
        if (!members(store, room).contains(userId)) {
            throw new ApiServer.ApiError(-1, userId == me ? "请先进入房间" : "对方不在房间里");
        }
        if (intOf(seat, "status", 1) == 0) {
            throw new ApiServer.ApiError(-1, "这个麦位已关闭");
        }
        if (intOf(seat, "user_id", 0) != 0) {
            throw new ApiServer.ApiError(-1, intOf(seat, "user_id", 0) == userId ? "已经在这个麦位上了" : "这个麦位已经有人了");
        }
        JsonObject from = seatOf(store, room, userId);
        if (from != null && userId == me) {
            throw new ApiServer.ApiError(-1, "你已经在麦位上了");
        }
        if (from != null) {
            from.addProperty("user_id", 0);
            from.addProperty("microphone", false);
            from.addProperty("by_host", false);
        }
        seat.addProperty("user_id", userId);
        seat.addProperty("microphone", true);
        seat.addProperty("by_host", userId != me);
        JsonObject answer = seatView(store, room, seat);
        answer.addProperty("error_reason", userId == me ? "上麦成功" : "已把" + str(user, "nickname", "") + "抱上麦");
        return answer;
    }

    /** room_id, id (the seat): the caller leaves the seat and listens again (GeneralResultP) */
    static JsonObject seatDown(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject room = requireRoom(call, "room_id");
        JsonObject seat = requireSeat(call, room);
        if (intOf(seat, "user_id", 0) != me) {
            throw new ApiServer.ApiError(-1, "你不在这个麦位上");
        }
        seat.addProperty("user_id", 0);
        seat.addProperty("microphone", false);
        seat.addProperty("by_host", false);
        return UserEndpoints.reason("已下麦");
    }

    /**
     * room_id, user_id: the owner or a manager puts the user out of the room and off any seat; not
     * the owner, and a manager not another manager. The user is told by a system notice.
     */
    static JsonObject kick(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject room = requireRoom(call, "room_id");
        int userId = call.intParam("user_id", 0);
        int myRole = role(room, me);
        if (myRole == ROLE_USER) {
            throw new ApiServer.ApiError(-1, "只有房主和管理员可以请人出房间");
        }
        if (userId == me) {
            throw new ApiServer.ApiError(-1, "不能请自己出房间");
        }
        if (userId == intOf(room, "user_id", 0)) {
            throw new ApiServer.ApiError(-1, "不能把房主请出房间");
        }
        if (myRole == ROLE_MANAGER && role(room, userId) == ROLE_MANAGER) {
            throw new ApiServer.ApiError(-1, "管理员不能请出其他管理员");
        }
        if (!members(store, room).contains(userId)) {
            throw new ApiServer.ApiError(-1, "对方不在房间里");
        }
        leave(store, room, userId);
        JsonObject kick = new JsonObject();
        kick.addProperty("room_id", id(room));
        kick.addProperty("user_id", userId);
        kick.addProperty("operator_id", me);
        kick.addProperty("created_at", now());
        store.insert("room_kicks", kick);
        ChatEndpoints.notice(store, userId, "房间通知", "你被请出了房间「" + str(room, "name", "") + "」", "");
        return UserEndpoints.reason("已请出房间");
    }

    /**
     * GET room_id: the room's topic and topic_content (TopicDetailsP). POST room_id, topic,
     * topic_content: the owner or a manager sets them, either may be empty (GeneralResultP).
     */
    static JsonObject topic(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject room = requireRoom(call, "room_id");
        JsonObject answer = new JsonObject();
        if ("POST".equalsIgnoreCase(call.method)) {
            if (role(room, me) == ROLE_USER) {
                throw new ApiServer.ApiError(-1, "只有房主和管理员可以修改话题");
            }
            String topic = call.param("topic", "").trim();
            String content = call.param("topic_content", "").trim();
            if (topic.length() > TOPIC_MAX) {
                throw new ApiServer.ApiError(-1, "话题最多" + TOPIC_MAX + "个字");
            }
            if (content.length() > TOPIC_CONTENT_MAX) {
                throw new ApiServer.ApiError(-1, "话题内容最多" + TOPIC_CONTENT_MAX + "个字");
            }
            room.addProperty("topic", topic);
            room.addProperty("topic_content", content);
            answer.addProperty("error_reason", "话题已保存");
            return answer;
        }
        answer.addProperty("topic", str(room, "topic", ""));
        answer.addProperty("topic_content", str(room, "topic_content", ""));
        return answer;
    }

    /** room_id: the room's managers, in the order they were made (RManagerP managers: user_id and the UserSimpleB fields) */
    static JsonObject managers(ApiServer.Call call) throws ApiServer.ApiError {
        call.requireUser();
        JsonObject room = requireRoom(call, "room_id");
        JsonArray list = new JsonArray();
        for (JsonElement manager : room.getAsJsonArray("managers")) {
            JsonObject user = call.store.find("users", manager.getAsInt());
            if (user != null) {
                JsonObject item = UserEndpoints.userSimple(call.store, user, call.user());
                item.addProperty("user_id", manager.getAsInt());
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("managers", list);
        return answer;
    }

    /** room_id, user_id: the owner makes the user a manager (GeneralResultP) */
    static JsonObject addManager(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject room = requireOwnRoom(call, me);
        JsonObject user = call.store.find("users", call.intParam("user_id", 0));
        if (user == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        if (id(user) == me) {
            throw new ApiServer.ApiError(-1, "不能把自己设为管理员");
        }
        if (role(room, id(user)) == ROLE_MANAGER) {
            throw new ApiServer.ApiError(-1, "对方已经是管理员了");
        }
        room.getAsJsonArray("managers").add(id(user));
        return UserEndpoints.reason("已设为管理员");
    }

    /** room_id, user_id: the owner takes the user off the managers (GeneralResultP) */
    static JsonObject deleteManager(ApiServer.Call call) throws ApiServer.ApiError {
        int me = id(call.requireUser());
        JsonObject room = requireOwnRoom(call, me);
        int userId = call.intParam("user_id", 0);
        if (!room.getAsJsonArray("managers").remove(new JsonPrimitive(userId))) {
            throw new ApiServer.ApiError(-1, "对方不是管理员");
        }
        return UserEndpoints.reason("已取消管理员");
    }

    // ---------------------------------------------------------------- added: PK

    /** room_id, page, per_page: the room's PKs, newest first (PkHistoryP pk_histories) */
    static JsonObject pkHistories(ApiServer.Call call) throws ApiServer.ApiError {
        call.requireUser();
        JsonObject room = requireRoom(call, "room_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.store.table("pk_histories")) {
            if (intOf(row, "room_id", 0) == id(room)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> intOf(r, "created_at", 0)).thenComparingInt(RoomEndpoints::id).reversed());
        return page(call, rows, "pk_histories", row -> pkView(call.store, row));
    }

    /**
     * id (the room), pk_type, pk_time (seconds), left_pk_user_id, right_pk_user_id: the owner or a
     * manager starts a PK between two users on the room's seats (or the owner's place); one PK runs
     * at a time. Answers the PK (PkActionInfoP).
     */
    static JsonObject initiatePk(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject room = requireRoom(call, "id");
        if (role(room, me) == ROLE_USER) {
            throw new ApiServer.ApiError(-1, "只有房主和管理员可以发起PK");
        }
        String type = call.param("pk_type", PK_TYPES[0]);
        if (!java.util.Arrays.asList(PK_TYPES).contains(type)) {
            throw new ApiServer.ApiError(-1, "PK方式不对");
        }
        int seconds = call.intParam("pk_time", 0);
        if (seconds <= 0 || seconds > PK_MAX_SECONDS) {
            throw new ApiServer.ApiError(-1, "PK时长不对");
        }
        int left = call.intParam("left_pk_user_id", 0);
        int right = call.intParam("right_pk_user_id", 0);
        if (left == right) {
            throw new ApiServer.ApiError(-1, "请选择两位不同的主播");
        }
        for (int userId : new int[]{left, right}) {
            if (store.find("users", userId) == null
                    || (seatOf(store, room, userId) == null && userId != intOf(room, "user_id", 0))) {
                throw new ApiServer.ApiError(-1, "PK双方都要在麦位上");
            }
        }
        if (runningPk(store, room) != null) {
            throw new ApiServer.ApiError(-1, "房间里的PK还没有结束");
        }
        JsonObject row = new JsonObject();
        row.addProperty("room_id", id(room));
        row.addProperty("user_id", me);
        row.addProperty("pk_type", type);
        row.addProperty("pk_time", seconds);
        row.addProperty("left_pk_user_id", left);
        row.addProperty("right_pk_user_id", right);
        row.addProperty("created_at", now());
        row.addProperty("expire_at", now() + seconds);
        store.insert("pk_histories", row);
        JsonObject answer = pkView(store, row);
        answer.addProperty("error_reason", "PK开始了");
        return answer;
    }

    /** A PK as PkActionInfoP: each side (PkUserB) with user_id, nickname and avatar_small_url */
    static JsonObject pkView(Store store, JsonObject row) {
        JsonObject view = pick(row, "id", "pk_type", "created_at", "expire_at");
        view.add("left_pk_user", pkUser(store, intOf(row, "left_pk_user_id", 0)));
        view.add("right_pk_user", pkUser(store, intOf(row, "right_pk_user_id", 0)));
        return view;
    }

    private static JsonObject pkUser(Store store, int userId) {
        JsonObject user = store.find("users", userId);
        JsonObject side = user == null ? new JsonObject() : pick(user, "nickname", "avatar_small_url");
        side.addProperty("user_id", userId);
        return side;
    }

    /** The room's PK still running, or null */
    static JsonObject runningPk(Store store, JsonObject room) {
        for (JsonObject row : store.table("pk_histories")) {
            if (intOf(row, "room_id", 0) == id(room) && intOf(row, "expire_at", 0) > now()) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- added: theme store

    /**
     * room_id, page, per_page: the themes (ThemeB), the caller's diamonds, pay_url and the room's
     * theme in selected_theme_id (ThemeController.ThemeListP)
     */
    static JsonObject themeStore(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = call.requireUser();
        JsonObject room = requireRoom(call, "room_id");
        JsonObject answer = page(call, new ArrayList<>(call.store.table("room_themes")), "room_themes", theme -> {
            JsonObject item = pick(theme, THEME_STORE_KEYS);
            item.addProperty("is_new", bool(theme, "is_new"));
            return item;
        });
        answer.addProperty("diamond", String.valueOf(balance(user, "diamond")));
        answer.addProperty("pay_url", payUrl(call.store));
        answer.addProperty("selected_theme_id", call.store.find("room_themes", intOf(room, "room_theme_id", 0)) == null
                ? 0 : intOf(room, "room_theme_id", 0));
        return answer;
    }

    /**
     * room_id, room_theme_id: the owner sets the theme, buying it first from the diamonds when the
     * owner does not have it (room_theme_orders). Answers room_theme, diamond, pay_url (ThemeP).
     */
    static JsonObject setTheme(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        JsonObject room = requireOwnRoom(call, id(user));
        JsonObject theme = store.find("room_themes", call.intParam("room_theme_id", 0));
        if (theme == null) {
            throw new ApiServer.ApiError(-1, "主题不存在");
        }
        String reason = "主题已设置";
        if (!ownsTheme(store, id(user), id(theme))) {
            int price = intOf(theme, "amount", 0);
            int have = balance(user, "diamond");
            if (have < price) {
                throw new ApiServer.ApiError(-1, "钻石不足，需要 " + price + "，现有 " + have + "，请先充值");
            }
            user.addProperty("diamond", have - price);
            JsonObject order = new JsonObject();
            order.addProperty("user_id", id(user));
            order.addProperty("room_theme_id", id(theme));
            order.addProperty("amount", price);
            order.addProperty("created_at", now());
            store.insert("room_theme_orders", order);
            reason = price > 0 ? "已花 " + price + " 钻石购买并设置主题" : reason;
        }
        room.addProperty("room_theme_id", id(theme));
        JsonObject answer = new JsonObject();
        answer.add("room_theme", pick(theme, THEME_KEYS));
        answer.addProperty("diamond", String.valueOf(balance(user, "diamond")));
        answer.addProperty("pay_url", payUrl(store));
        answer.addProperty("error_reason", reason);
        return answer;
    }

    /** room_id: the owner goes back to the default theme (ThemeP without room_theme) */
    static JsonObject closeTheme(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = call.requireUser();
        JsonObject room = requireOwnRoom(call, id(user));
        room.addProperty("room_theme_id", 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("diamond", String.valueOf(balance(user, "diamond")));
        answer.addProperty("pay_url", payUrl(call.store));
        answer.addProperty("error_reason", "已换回默认主题");
        return answer;
    }

    // ---------------------------------------------------------------- added: unions

    /** The unions with the most fame first, RECOMMEND_UNIONS at most (SearchInfoP unions) */
    static JsonObject recommendUnions(ApiServer.Call call) {
        List<JsonObject> rows = new ArrayList<>(call.store.table("unions"));
        rows.sort(Comparator.comparingInt((JsonObject u) -> intOf(u, "fame_value", 0)).reversed().thenComparingInt(RoomEndpoints::id));
        JsonArray list = new JsonArray();
        for (JsonObject union : rows.subList(0, Math.min(RECOMMEND_UNIONS, rows.size()))) {
            list.add(unionView(call.store, union));
        }
        JsonObject answer = new JsonObject();
        answer.add("unions", list);
        return answer;
    }

    /** keyword: unions whose name contains it or whose uid is it, the most fame first (SearchInfoP unions) */
    static JsonObject searchUnions(ApiServer.Call call) throws ApiServer.ApiError {
        String keyword = call.required("keyword").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject union : call.store.table("unions")) {
            if (str(union, "name", "").contains(keyword) || keyword.equals(str(union, "uid", ""))) {
                rows.add(union);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject u) -> intOf(u, "fame_value", 0)).reversed().thenComparingInt(RoomEndpoints::id));
        JsonArray list = new JsonArray();
        for (JsonObject union : rows) {
            list.add(unionView(call.store, union));
        }
        JsonObject answer = new JsonObject();
        answer.add("unions", list);
        return answer;
    }

    /** A union as FamilyP: user_num counts its members that exist */
    static JsonObject unionView(Store store, JsonObject union) {
        JsonObject view = pick(union, "uid", "name", "avatar_small_url", "fame_value", "url");
        int users = 0;
        for (JsonElement member : union.has("members") ? union.getAsJsonArray("members") : new JsonArray()) {
            if (store.find("users", member.getAsInt()) != null) {
                users++;
            }
        }
        view.addProperty("user_num", users);
        return view;
    }

    // ---------------------------------------------------------------- gifts

    /** GET: the gift store (GiftInfoP). POST: sends a gift paid from the balance (GiftBackP). */
    static JsonObject gifts(ApiServer.Call call) throws ApiServer.ApiError {
        if ("POST".equalsIgnoreCase(call.method)) {
            return sendGift(call, false);
        }
        Store store = call.store;
        JsonObject user = call.user();
        int giftId = call.intParam("gift_id", 0);
        int category = call.intParam("gift_type", 0);
        String keyword = call.param("keyword", "");
        String scene = call.param("scene", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject gift : store.table("gifts")) {
            if (giftId > 0 && id(gift) != giftId) {
                continue;
            }
            if (category > 0 && intOf(gift, "category", 0) != category) {
                continue;
            }
            if (!keyword.isEmpty() && !str(gift, "name", "").contains(keyword)) {
                continue;
            }
            if (!scene.isEmpty() && gift.has("scenes") && !gift.getAsJsonArray("scenes").contains(new JsonPrimitive(scene))) {
                continue;
            }
            rows.add(gift);
        }
        JsonObject answer = page(call, rows, "gifts", gift -> {
            JsonObject item = pick(gift, GIFT_KEYS);
            // buy_status: a car the user already owns (its store button reads renew)
            JsonObject owned = user == null ? null : userGift(store, id(user), id(gift));
            item.addProperty("buy_status", "car_gift".equals(str(gift, "gift_type", ""))
                    && owned != null && intOf(owned, "count", 0) > 0);
            return item;
        });
        balances(answer, user);
        answer.addProperty("pay_url", payUrl(store));
        return answer;
    }

    /**
     * page, per_page, user_id (default the caller), gift_type (car_gift / common_gift), keyword: what
     * the user has received, with the count in give_count; cars in user_car_gifts (GiftInfoP)
     */
    static JsonObject userGifts(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject me = call.user();
        int userId = call.intParam("user_id", me == null ? 0 : id(me));
        if (store.find("users", userId) == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        String giftType = call.param("gift_type", "");
        String keyword = call.param("keyword", "");
        List<JsonObject> common = new ArrayList<>();
        List<JsonObject> cars = new ArrayList<>();
        for (JsonObject row : store.table("user_gifts")) {
            JsonObject gift = store.find("gifts", intOf(row, "gift_id", 0));
            if (intOf(row, "user_id", 0) != userId || gift == null || intOf(row, "count", 0) <= 0) {
                continue;
            }
            if (!keyword.isEmpty() && !str(gift, "name", "").contains(keyword)) {
                continue;
            }
            ("car_gift".equals(str(gift, "gift_type", "")) ? cars : common).add(row);
        }
        boolean carsOnly = "car_gift".equals(giftType);
        JsonObject answer = page(call, carsOnly ? cars : common, "gifts", row -> {
            JsonObject item = pick(store.find("gifts", intOf(row, "gift_id", 0)), GIFT_KEYS);
            item.addProperty("give_count", intOf(row, "count", 0));
            item.addProperty("buy_status", true);
            return item;
        });
        if (carsOnly) {
            answer.add("gifts", new JsonArray());
        }
        JsonArray carList = new JsonArray();
        if (!"common_gift".equals(giftType)) {
            for (JsonObject row : cars) {
                JsonObject gift = store.find("gifts", intOf(row, "gift_id", 0));
                JsonObject item = new JsonObject();
                item.addProperty("gift_id", id(gift));
                item.addProperty("amount", intOf(gift, "amount", 0));
                item.addProperty("status", intOf(row, "status", 0));
                copy(gift, item, "render_type", "svga_image_name", "svga_image_url");
                carList.add(item);
            }
        }
        answer.add("user_car_gifts", carList);
        balances(answer, me);
        return answer;
    }

    /** page, per_page: the caller's backpack, give_count = how many (GiftInfoP) */
    static JsonObject backpacks(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table("backpacks")) {
            if (intOf(row, "user_id", 0) == id(user) && intOf(row, "count", 0) > 0
                    && store.find("gifts", intOf(row, "gift_id", 0)) != null) {
                rows.add(row);
            }
        }
        JsonObject answer = page(call, rows, "backpacks", row -> {
            JsonObject item = pick(store.find("gifts", intOf(row, "gift_id", 0)), GIFT_KEYS);
            item.addProperty("give_count", intOf(row, "count", 0));
            return item;
        });
        balances(answer, user);
        return answer;
    }

    /**
     * gift_id, gift_count: the caller buys a car for themself, paid from the balance in the gift's
     * pay_type (short: error -2); it joins their user_gifts (in use when no other car is). The order
     * is kept in gift_orders with the caller on both sides (GiftBackP: the new balances).
     */
    static JsonObject buyGift(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject user = call.requireUser();
        JsonObject gift = store.find("gifts", call.intParam("gift_id", 0));
        if (gift == null) {
            throw new ApiServer.ApiError(-1, "礼物不存在");
        }
        if (!"car_gift".equals(str(gift, "gift_type", ""))) {
            throw new ApiServer.ApiError(-1, "只有座驾可以购买");
        }
        int count = call.intParam("gift_count", 1);
        if (count < 1) {
            throw new ApiServer.ApiError(-1, "购买数量不对");
        }
        String payType = str(gift, "pay_type", "gold");
        int total = intOf(gift, "amount", 0) * count;
        int have = balance(user, payType);
        if (have < total) {
            throw new ApiServer.ApiError(ERROR_BALANCE, currencyName(payType) + "余额不足，需要 " + total + "，现有 " + have)
                    .with("pay_url", payUrl(store));
        }
        user.addProperty(payType, have - total);
        JsonObject owned = userGift(store, id(user), id(gift));
        if (owned == null) {
            owned = new JsonObject();
            owned.addProperty("user_id", id(user));
            owned.addProperty("gift_id", id(gift));
            owned.addProperty("count", 0);
            owned.addProperty("status", hasCarInUse(store, id(user)) ? 0 : 1);
            store.insert("user_gifts", owned);
        }
        owned.addProperty("count", intOf(owned, "count", 0) + count);
        JsonObject order = new JsonObject();
        order.addProperty("sender_id", id(user));
        order.addProperty("receiver_id", id(user));
        order.addProperty("gift_id", id(gift));
        order.addProperty("count", count);
        order.addProperty("total_amount", total);
        order.addProperty("pay_type", payType);
        order.addProperty("live_id", "buy");
        order.addProperty("created_at", now());
        store.insert("gift_orders", order);
        JsonObject answer = new JsonObject();
        answer.addProperty("pay_type", payType);
        answer.addProperty("total_amount", total);
        answer.addProperty("timestamp", intOf(order, "created_at", 0));
        balances(answer, user);
        answer.addProperty("error_reason", "购买成功");
        return answer;
    }

    /** gift_id: the caller rides this car of theirs; their other cars are no longer in use (GeneralResultP) */
    static JsonObject setCarGift(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        int me = id(call.requireUser());
        JsonObject gift = store.find("gifts", call.intParam("gift_id", 0));
        JsonObject owned = gift == null ? null : userGift(store, me, id(gift));
        if (owned == null || intOf(owned, "count", 0) <= 0 || !"car_gift".equals(str(gift, "gift_type", ""))) {
            throw new ApiServer.ApiError(-1, "你还没有这个座驾");
        }
        for (JsonObject row : store.table("user_gifts")) {
            if (intOf(row, "user_id", 0) == me && intOf(row, "status", 0) == 1) {
                row.addProperty("status", 0);
            }
        }
        owned.addProperty("status", 1);
        return UserEndpoints.reason("已换上" + str(gift, "name", "座驾"));
    }

    /** As POST /api/gifts, the gifts taken from the caller's backpack (GiftBackP) */
    static JsonObject sendBackpackGift(ApiServer.Call call) throws ApiServer.ApiError {
        return sendGift(call, true);
    }

    /** gift_id, gift_count, user_id, live_id (a room id, chat...), type */
    private static JsonObject sendGift(ApiServer.Call call, boolean fromBackpack) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject sender = call.requireUser();
        JsonObject gift = store.find("gifts", call.intParam("gift_id", 0));
        if (gift == null) {
            throw new ApiServer.ApiError(-1, "礼物不存在");
        }
        int count = call.intParam("gift_count", 1);
        if (count < 1) {
            throw new ApiServer.ApiError(-1, "礼物数量不对");
        }
        JsonObject receiver = store.find("users", call.intParam("user_id", 0));
        if (receiver == null) {
            throw new ApiServer.ApiError(-1, "收礼的用户不存在");
        }
        String where = call.param("live_id", "");
        int roomId = 0;
        try {
            roomId = Integer.parseInt(where.trim());
        } catch (NumberFormatException ignored) {
        }
        if (roomId > 0 && store.find("rooms", roomId) == null) {
            throw new ApiServer.ApiError(-1, "房间不存在");
        }
        if (call.param("type") != null && !call.param("type").isEmpty()) {
            where = where + ":" + call.param("type");
        }
        return giftBack(store, sender, giveGift(store, sender, receiver, gift, count, where, fromBackpack));
    }

    /**
     * The gift goes from sender to receiver: paid from the sender's balance in the gift's pay_type (a
     * short balance gives error -2), or taken from the backpack (too few gives -1). The receiver's
     * user_gifts grow; the order is kept in gift_orders and returned.
     */
    static JsonObject giveGift(Store store, JsonObject sender, JsonObject receiver, JsonObject gift, int count,
                               String where, boolean fromBackpack) throws ApiServer.ApiError {
        if (id(sender) == id(receiver)) {
            throw new ApiServer.ApiError(-1, "不能给自己送礼物");
        }
        String payType = str(gift, "pay_type", "gold");
        int total = intOf(gift, "amount", 0) * count;
        if (fromBackpack) {
            JsonObject pack = null;
            for (JsonObject row : store.table("backpacks")) {
                if (intOf(row, "user_id", 0) == id(sender) && intOf(row, "gift_id", 0) == id(gift)) {
                    pack = row;
                }
            }
            int have = pack == null ? 0 : intOf(pack, "count", 0);
            if (have < count) {
                throw new ApiServer.ApiError(-1, "背包里的" + str(gift, "name", "礼物") + "只有 " + have + " 个");
            }
            if (have == count) {
                store.remove("backpacks", id(pack));
            } else {
                pack.addProperty("count", have - count);
            }
        } else {
            int have = balance(sender, payType);
            if (have < total) {
                throw new ApiServer.ApiError(ERROR_BALANCE, currencyName(payType) + "余额不足，需要 " + total + "，现有 " + have)
                        .with("pay_url", payUrl(store));
            }
            sender.addProperty(payType, have - total);
        }
        JsonObject owned = userGift(store, id(receiver), id(gift));
        if (owned == null) {
            owned = new JsonObject();
            owned.addProperty("user_id", id(receiver));
            owned.addProperty("gift_id", id(gift));
            owned.addProperty("count", 0);
            boolean car = "car_gift".equals(str(gift, "gift_type", ""));
            owned.addProperty("status", car && !hasCarInUse(store, id(receiver)) ? 1 : 0);
            store.insert("user_gifts", owned);
        }
        owned.addProperty("count", intOf(owned, "count", 0) + count);
        JsonObject order = new JsonObject();
        order.addProperty("sender_id", id(sender));
        order.addProperty("receiver_id", id(receiver));
        order.addProperty("gift_id", id(gift));
        order.addProperty("count", count);
        order.addProperty("total_amount", total);
        order.addProperty("pay_type", fromBackpack ? "backpack" : payType);
        order.addProperty("live_id", where);
        order.addProperty("created_at", now());
        return store.insert("gift_orders", order);
    }

    /** The GiftBackP of an order: the sender's new balances and the gift notice */
    static JsonObject giftBack(Store store, JsonObject sender, JsonObject order) {
        JsonObject gift = store.find("gifts", intOf(order, "gift_id", 0));
        JsonObject receiver = store.find("users", intOf(order, "receiver_id", 0));
        JsonObject data = new JsonObject();
        data.addProperty("id", id(gift));
        copy(gift, data, "name", "image_url", "render_type", "svga_image_name", "svga_image_url", "gift_effect_image_url");
        data.addProperty("image_small_url", str(gift, "image_url", ""));
        data.addProperty("num", intOf(order, "count", 0));
        data.addProperty("charm_value", intOf(order, "total_amount", 0));
        data.addProperty("pay_type", str(gift, "pay_type", "gold"));
        data.addProperty("total_amount", intOf(order, "total_amount", 0));
        data.addProperty("sender_nickname", str(sender, "nickname", ""));
        data.addProperty("sender_avatar_small_url", str(sender, "avatar_small_url", ""));
        data.addProperty("user_nickname", str(receiver, "nickname", ""));
        data.addProperty("user_avatar_small_url", str(receiver, "avatar_small_url", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("action", "send_gift");
        answer.addProperty("notify_type", "gift");
        answer.add("data", data);
        answer.addProperty("pay_type", str(order, "pay_type", "gold"));
        answer.addProperty("gold", balance(sender, "gold"));
        answer.addProperty("diamond", balance(sender, "diamond"));
        answer.addProperty("total_amount", intOf(order, "total_amount", 0));
        answer.addProperty("timestamp", intOf(order, "created_at", 0));
        if (gift.has("gift_effect_image_url")) {
            answer.addProperty("gift_effect_image_url", str(gift, "gift_effect_image_url", ""));
        }
        return answer;
    }

    // ---------------------------------------------------------------- music

    /**
     * page, per_page, music_id (a category, the tracks' type), keyword (the name contains it): most
     * downloaded first (MusicP)
     */
    static JsonObject musics(ApiServer.Call call) {
        int category = call.intParam("music_id", 0);
        String keyword = call.param("keyword", "").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject music : call.store.table("musics")) {
            if ((category == 0 || intOf(music, "type", 0) == category)
                    && (keyword.isEmpty() || str(music, "music_name", "").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)))) {
                rows.add(music);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject m) -> intOf(m, "down_num", 0)).reversed()
                .thenComparingInt(RoomEndpoints::id));
        return page(call, rows, "musics", music -> pick(music, MUSIC_KEYS));
    }

    /** id: counts one download of the track by the caller (GeneralResultP) */
    static JsonObject musicDown(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = call.requireUser();
        JsonObject music = call.store.find("musics", call.intParam("id", 0));
        if (music == null) {
            throw new ApiServer.ApiError(-1, "这首音乐不存在");
        }
        music.addProperty("down_num", intOf(music, "down_num", 0) + 1);
        JsonObject row = new JsonObject();
        row.addProperty("user_id", id(user));
        row.addProperty("music_id", id(music));
        row.addProperty("created_at", now());
        call.store.insert("music_downloads", row);
        return null;
    }

    // ---------------------------------------------------------------- room helpers

    static JsonObject ownedRoom(Store store, int userId) {
        for (JsonObject room : store.table("rooms")) {
            if (intOf(room, "user_id", 0) == userId) {
                return room;
            }
        }
        return null;
    }

    /** The id of the room the user is in now (whose members hold the user), 0 = none */
    static int currentRoomId(Store store, int userId) {
        for (JsonObject room : store.table("rooms")) {
            if (room.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
                return id(room);
            }
        }
        return 0;
    }

    /** The users in the room now, in the order they came */
    static List<Integer> members(Store store, JsonObject room) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement member : room.getAsJsonArray("members")) {
            ids.add(member.getAsInt());
        }
        return ids;
    }

    static boolean roomLocked(Store store, int roomId) {
        JsonObject room = store.find("rooms", roomId);
        return room != null && bool(room, "lock");
    }

    static int role(JsonObject room, int userId) {
        if (intOf(room, "user_id", 0) == userId) {
            return ROLE_OWNER;
        }
        return room.getAsJsonArray("managers").contains(new JsonPrimitive(userId)) ? ROLE_MANAGER : ROLE_USER;
    }

    /** Takes the user out of the room's members and off any seat */
    static void leave(Store store, JsonObject room, int userId) {
        room.getAsJsonArray("members").remove(new JsonPrimitive(userId));
        for (JsonObject seat : seats(store, id(room))) {
            if (intOf(seat, "user_id", 0) == userId) {
                seat.addProperty("user_id", 0);
                seat.addProperty("microphone", false);
            }
        }
    }

    static List<JsonObject> seats(Store store, int roomId) {
        List<JsonObject> seats = new ArrayList<>();
        for (JsonObject seat : store.table("room_seats")) {
            if (intOf(seat, "room_id", 0) == roomId) {
                seats.add(seat);
            }
        }
        seats.sort(Comparator.comparingInt(s -> intOf(s, "rank", 0)));
        return seats;
    }

    /** The room named by the parameter, which must exist */
    static JsonObject requireRoom(ApiServer.Call call, String param) throws ApiServer.ApiError {
        JsonObject room = call.store.find("rooms", call.intParam(param, 0));
        if (room == null) {
            throw new ApiServer.ApiError(-1, "房间不存在");
        }
        return room;
    }

    /** The room of room_id, which the user must own */
    static JsonObject requireOwnRoom(ApiServer.Call call, int userId) throws ApiServer.ApiError {
        JsonObject room = requireRoom(call, "room_id");
        if (intOf(room, "user_id", 0) != userId) {
            throw new ApiServer.ApiError(-1, "只有房主可以这样做");
        }
        return room;
    }

    /** The seat named by id, which must be one of the room's */
    static JsonObject requireSeat(ApiServer.Call call, JsonObject room) throws ApiServer.ApiError {
        JsonObject seat = call.store.find("room_seats", call.intParam("id", 0));
        if (seat == null || intOf(seat, "room_id", 0) != id(room)) {
            throw new ApiServer.ApiError(-1, "麦位不存在");
        }
        return seat;
    }

    /** The seat of the room that the user is on, or null */
    static JsonObject seatOf(Store store, JsonObject room, int userId) {
        for (JsonObject seat : seats(store, id(room))) {
            if (intOf(seat, "user_id", 0) == userId) {
                return seat;
            }
        }
        return null;
    }

    /** user_role in the room's user list: owner, manager, on a seat (host), or none */
    static int liveRole(Store store, JsonObject room, int userId) {
        int role = role(room, userId);
        return role == ROLE_USER && seatOf(store, room, userId) != null ? ROLE_HOST : role;
    }

    private static int roleOrder(int liveRole) {
        return liveRole == ROLE_OWNER ? 0 : liveRole == ROLE_MANAGER ? 1 : liveRole == ROLE_HOST ? 2 : 3;
    }

    /** A seat as LiveSeatP; isByHost when the owner or a manager brought the user up */
    static JsonObject seatView(Store store, JsonObject room, JsonObject seat) {
        int userId = intOf(seat, "user_id", 0);
        JsonObject user = userId == 0 ? null : store.find("users", userId);
        JsonObject view = new JsonObject();
        view.addProperty("id", id(seat));
        view.addProperty("room_id", id(room));
        view.addProperty("user_id", userId);
        view.addProperty("nickname", str(user, "nickname", ""));
        view.addProperty("avatar_small_url", str(user, "avatar_small_url", ""));
        view.addProperty("avatar_100x100_url", str(user, "avatar_small_url", ""));
        view.addProperty("medal_image_url", str(user, "medal_image_url", ""));
        view.addProperty("rank", intOf(seat, "rank", 0));
        view.addProperty("status", intOf(seat, "status", 1));
        view.addProperty("microphone", bool(seat, "microphone"));
        view.addProperty("can_play_music", userId != 0);
        view.addProperty("isByHost", bool(seat, "by_host"));
        return view;
    }

    /** Whether the user has bought the theme (room_theme_orders); a free theme is everyone's */
    static boolean ownsTheme(Store store, int userId, int themeId) {
        JsonObject theme = store.find("room_themes", themeId);
        if (theme != null && intOf(theme, "amount", 0) == 0) {
            return true;
        }
        for (JsonObject order : store.table("room_theme_orders")) {
            if (intOf(order, "user_id", 0) == userId && intOf(order, "room_theme_id", 0) == themeId) {
                return true;
            }
        }
        return false;
    }

    /** Where the app sends a user to recharge (app_config pay_url) */
    static String payUrl(Store store) {
        return str(UserEndpoints.config(store), "pay_url", "");
    }

    private static Comparator<JsonObject> byUsers(Store store) {
        return Comparator.comparingInt((JsonObject r) -> members(store, r).size()).reversed()
                .thenComparingInt(RoomEndpoints::id);
    }

    private static JsonObject tagByName(Store store, String name) {
        for (JsonObject tag : store.table("room_tags")) {
            if (name.equals(str(tag, "name", ""))) {
                return tag;
            }
        }
        return null;
    }

    private static JsonObject simpleRoom(JsonObject room) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id(room));
        answer.addProperty("channel_name", str(room, "channel_name", ""));
        return answer;
    }

    /** A room in a list (RoomListB) */
    static JsonObject roomItem(Store store, JsonObject room) {
        JsonObject owner = store.find("users", intOf(room, "user_id", 0));
        JsonObject item = new JsonObject();
        item.addProperty("id", id(room));
        item.addProperty("user_id", intOf(room, "user_id", 0));
        item.addProperty("nickname", str(owner, "nickname", ""));
        item.addProperty("avatar_100x100_url", str(owner, "avatar_small_url", ""));
        item.addProperty("user_num", members(store, room).size());
        item.add("room_tag_names", room.has("room_tag_names") ? room.get("room_tag_names").deepCopy() : new JsonArray());
        item.addProperty("current_room_lock", bool(room, "lock"));
        return item;
    }

    /** The whole room as the user who entered sees it (LiveRoomInfoP) */
    static JsonObject roomInfo(Store store, JsonObject room, int me) {
        int ownerId = intOf(room, "user_id", 0);
        JsonObject owner = store.find("users", ownerId);
        List<Integer> members = members(store, room);
        JsonObject config = UserEndpoints.config(store);
        JsonObject info = new JsonObject();
        info.addProperty("id", id(room));
        info.addProperty("type", intOf(room, "type", 0));
        info.addProperty("name", str(room, "name", ""));
        info.addProperty("topic", str(room, "topic", ""));
        info.addProperty("channel_name", str(room, "channel_name", ""));
        info.addProperty("channel_key", UUID.randomUUID().toString().replace("-", ""));
        info.addProperty("app_id", str(config, "app_id", ""));
        info.addProperty("signaling_key", str(config, "signaling_key", ""));
        info.addProperty("user_id", ownerId);
        info.addProperty("nickname", str(owner, "nickname", ""));
        info.addProperty("avatar_small_url", str(owner, "avatar_small_url", ""));
        info.addProperty("sex", intOf(owner, "sex", 0));
        info.addProperty("age", intOf(owner, "age", 0));
        info.addProperty("monologue", str(owner, "monologue", ""));
        info.addProperty("is_follow", follows(store, me, ownerId));
        info.addProperty("online_status", members.contains(ownerId));
        info.addProperty("user_num", members.size());
        info.addProperty("current_room_id", id(room));
        info.addProperty("lock", bool(room, "lock"));
        info.addProperty("chat", true);
        info.addProperty("user_chat", true);
        info.addProperty("speaker", true);
        info.addProperty("hide_room_seat", intOf(room, "hide_room_seat", 0));
        info.addProperty("created_at", intOf(room, "created_at", 0));
        info.addProperty("last_at", intOf(room, "last_at", 0));
        info.addProperty("user_role", role(room, me));
        info.add("room_tag_ids", room.has("room_tag_ids") ? room.get("room_tag_ids").deepCopy() : new JsonArray());
        JsonObject theme = store.find("room_themes", intOf(room, "room_theme_id", 0));
        info.addProperty("room_theme_id", theme == null ? 0 : id(theme));
        info.addProperty("theme_type", theme == null ? 0 : 1);
        if (theme != null) {
            copy(theme, info, THEME_KEYS);
        }
        JsonArray managers = new JsonArray();
        for (JsonElement manager : room.getAsJsonArray("managers")) {
            JsonObject item = new JsonObject();
            item.addProperty("user_id", manager.getAsInt());
            managers.add(item);
        }
        info.add("managers", managers);
        boolean microphone = false;
        JsonArray seatList = new JsonArray();
        for (JsonObject seat : seats(store, id(room))) {
            int userId = intOf(seat, "user_id", 0);
            JsonObject user = userId == 0 ? null : store.find("users", userId);
            JsonObject item = new JsonObject();
            item.addProperty("id", id(seat));
            item.addProperty("user_id", userId);
            item.addProperty("status", intOf(seat, "status", 1));
            item.addProperty("microphone", bool(seat, "microphone"));
            item.addProperty("receive_gift_uid", userId);
            if (user != null) {
                item.addProperty("nickname", str(user, "nickname", ""));
                item.addProperty("avatar_small_url", str(user, "avatar_small_url", ""));
                item.addProperty("avatar_100x100_url", str(user, "avatar_small_url", ""));
                item.addProperty("medal_image_url", str(user, "medal_image_url", ""));
            }
            if (userId == me) {
                microphone = bool(seat, "microphone");
            }
            seatList.add(item);
        }
        info.add("room_seats", seatList);
        JsonObject pk = runningPk(store, room);
        if (pk != null) {
            info.add("pk_history", pkView(store, pk));
        }
        info.addProperty("microphone", microphone || ownerId == me);
        JsonArray tips = new JsonArray();
        tips.add("欢迎来到" + str(room, "name", "房间") + "，请文明聊天，禁止发布违规内容");
        info.add("system_tips", tips);
        info.add("activities", new JsonArray());
        info.add("menu_config", new JsonArray());
        return info;
    }

    // ---------------------------------------------------------------- shared helpers

    /** Whether user a follows user b (kept by UserEndpoints) */
    static boolean follows(Store store, int a, int b) {
        return UserEndpoints.follows(store, a, b);
    }

    /** Whether owner has blacklisted other: the contact switch (friends/switch) or the IM blacklist */
    static boolean blacklisted(Store store, int owner, int other) {
        return UserEndpoints.hasBlacklisted(store, owner, other)
                || ImEndpoints.blacklistRow(store, String.valueOf(owner), String.valueOf(other)) != null;
    }

    /** Whether the room owner has put the user on the forbidden list (users/forbid_user) */
    static boolean forbidden(Store store, int owner, int userId) {
        return UserEndpoints.isForbidden(store, owner, userId);
    }

    static String currencyName(String payType) {
        return "diamond".equals(payType) ? "钻石" : "金币";
    }

    /** A balance of the user row (gold, diamond); missing = 0 */
    static int balance(JsonObject user, String kind) {
        return user == null ? 0 : intOf(user, kind, 0);
    }

    static void balances(JsonObject answer, JsonObject user) {
        answer.addProperty("gold", balance(user, "gold"));
        answer.addProperty("diamond", balance(user, "diamond"));
    }

    static JsonObject userGift(Store store, int userId, int giftId) {
        for (JsonObject row : store.table("user_gifts")) {
            if (intOf(row, "user_id", 0) == userId && intOf(row, "gift_id", 0) == giftId) {
                return row;
            }
        }
        return null;
    }

    private static boolean hasCarInUse(Store store, int userId) {
        for (JsonObject row : store.table("user_gifts")) {
            if (intOf(row, "user_id", 0) == userId && intOf(row, "status", 0) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page of rows by page (from 1) and per_page (default 10), mapped into the list key, with
     * current_page, total_page and total_entries.
     */
    static JsonObject page(ApiServer.Call call, List<JsonObject> rows, String key, Function<JsonObject, JsonObject> map) {
        int perPage = Math.max(1, Math.min(1000, call.intParam("per_page", 10)));
        int totalPage = Math.max(1, (rows.size() + perPage - 1) / perPage);
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(rows.size(), page * perPage); i++) {
            list.add(map.apply(rows.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.add(key, list);
        answer.addProperty("current_page", page);
        answer.addProperty("total_page", totalPage);
        answer.addProperty("total_entries", rows.size());
        return answer;
    }

    /** A copy of the row with only these keys (those it has) */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject out = new JsonObject();
        copy(row, out, keys);
        return out;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        if (from == null) {
            return;
        }
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    static int intOf(JsonObject row, String key, int def) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return def;
        }
        try {
            return row.get(key).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String str(JsonObject row, String key, String def) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return def;
        }
        return row.get(key).isJsonPrimitive() ? row.get(key).getAsString() : row.get(key).toString();
    }

    static boolean bool(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return false;
        }
        JsonPrimitive value = row.getAsJsonPrimitive(key);
        return value.isBoolean() ? value.getAsBoolean() : value.isNumber() ? value.getAsInt() != 0 : "true".equals(value.getAsString());
    }

    /** Now in seconds, as the beans' created_at */
    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static String timeText(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
