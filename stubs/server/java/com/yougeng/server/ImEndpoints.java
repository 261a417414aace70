/*
 * The instant-messaging endpoints of the replacement API server (stand-in, see ApiServer): what the
 * IM SDK stand-in (stubs/sdk/com/hyphenate) talks to in place of the IM maker's servers.
 * An IM user is an app user: the IM username is the user's id, the password the user's im_password.
 * Tables: im_messages (one row per message, with the users it goes to), im_events (read and delivery
 * receipts, group changes, each for one user), im_cursors (per user, how far the client has taken
 * both), im_groups (members and owner, group_id a long number), im_files (attachments, base64),
 * im_blacklist. Refusals carry the SDK's own error numbers (EMError), which the client passes on.
 */
package com.yougeng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Maps each /im path to a static handler that works on the shared Store tables, and every handler
 * other than login and file first requires a signed-in user through imUser. IM usernames are user
 * ids written as decimal strings (nameOf, userByName), so receivers, members, owners and blacklist
 * entries are compared as those strings. Sends and group changes add rows to im_messages and
 * im_events, which the messages endpoint later hands out past the user's cursor, moved forward by
 * takeCursor. A group's group_id is set only after its insert, since it is built from the new row
 * id.
 */
class ImEndpoints {
    // EMError numbers
    static final int GENERAL_ERROR = 1;
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;
    static final int USER_NOT_LOGIN = 201;
    static final int USER_AUTHENTICATION_FAILED = 202;
    static final int USER_NOT_FOUND = 204;
    static final int USER_ILLEGAL_ARGUMENT = 205;
    static final int USER_PERMISSION_DENIED = 210;
    static final int FILE_NOT_FOUND = 400;
    static final int FILE_INVALID = 401;
    static final int MESSAGE_INVALID = 500;
    static final int GROUP_ALREADY_JOINED = 601;
    static final int GROUP_NOT_JOINED = 602;
    static final int GROUP_PERMISSION_DENIED = 603;
    static final int GROUP_MEMBERS_FULL = 604;
    static final int GROUP_NOT_EXIST = 605;

    /** Group styles, in the order of the SDK's EMGroupStyle */
    static final int STYLE_PRIVATE_OWNER_INVITE = 0;
    static final int STYLE_PRIVATE_MEMBER_INVITE = 1;
    static final int STYLE_PUBLIC_APPROVAL = 2;
    static final int STYLE_PUBLIC_OPEN = 3;

    /** Group ids are this plus the row id, so they never meet a user id */
    static final long GROUP_ID_BASE = 1000000000000L;
    /** Messages or events handed out by one fetch at most */
    static final int FETCH_LIMIT = 200;

    static void register(ApiServer server) {
        server.route("/im/login", ImEndpoints::login);
        server.route("/im/logout", ImEndpoints::logout);
        server.route("/im/send", ImEndpoints::send);
        server.route("/im/messages", ImEndpoints::messages);
        server.route("/im/ack", ImEndpoints::ack);
        server.route("/im/upload", ImEndpoints::upload);
        server.route("/im/file", ImEndpoints::file);
        server.route("/im/group/create", ImEndpoints::groupCreate);
        server.route("/im/group/info", ImEndpoints::groupInfo);
        server.route("/im/group/joined", ImEndpoints::groupJoined);
        server.route("/im/group/join", ImEndpoints::groupJoin);
        server.route("/im/group/accept", ImEndpoints::groupAccept);
        server.route("/im/group/decline", ImEndpoints::groupDecline);
        server.route("/im/group/add", ImEndpoints::groupAdd);
        server.route("/im/group/leave", ImEndpoints::groupLeave);
        server.route("/im/group/remove", ImEndpoints::groupRemove);
        server.route("/im/group/destroy", ImEndpoints::groupDestroy);
        server.route("/im/blacklist", ImEndpoints::blacklist);
        server.route("/im/blacklist/add", ImEndpoints::blacklistAdd);
        server.route("/im/blacklist/remove", ImEndpoints::blacklistRemove);
    }

    // ---------------------------------------------------------------- sign-in

    /** username (the user id) and password (im_password): opens an IM session, answers sid */
    static JsonObject login(ApiServer.Call call) throws ApiServer.ApiError {
        String username = call.param("username", "").trim();
        String password = call.param("password", "");
        if (username.isEmpty()) {
            throw new ApiServer.ApiError(INVALID_USER_NAME, "用户名为空");
        }
        if (password.isEmpty()) {
            throw new ApiServer.ApiError(INVALID_PASSWORD, "密码为空");
        }
        JsonObject user = userByName(call.store, username);
        if (user == null) {
            throw new ApiServer.ApiError(USER_NOT_FOUND, "用户不存在 " + username);
        }
        if (!user.has("im_password") || !password.equals(user.get("im_password").getAsString())) {
            throw new ApiServer.ApiError(USER_AUTHENTICATION_FAILED, "用户名或密码错误");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sid", call.store.openSession(user.get("id").getAsInt()));
        answer.addProperty("username", username);
        return answer;
    }

    /** Closes the session; taken and events_taken, when given, are what the client has taken */
    static JsonObject logout(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = imUser(call);
        takeCursor(call, user.get("id").getAsInt());
        call.store.closeSession(call.param("sid"));
        return null;
    }

    // ---------------------------------------------------------------- messages

    /**
     * msg_id, to (a username or group id), chat_type (Chat, GroupChat), type (TXT, IMAGE, VOICE,
     * FILE, CMD), body and attributes (JSON objects). Answers msg_id, time and seq.
     */
    static JsonObject send(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = imUser(call);
        JsonObject message = post(call.store, nameOf(user), call.required("to"), call.param("chat_type", "Chat"),
                call.param("type", "TXT"), jsonParam(call, "body"), jsonParam(call, "attributes"),
                call.param("msg_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("msg_id", message.get("msg_id").getAsString());
        answer.addProperty("time", message.get("time").getAsLong());
        answer.addProperty("seq", message.get("id").getAsInt());
        return answer;
    }

    /**
     * Stores a message for its receivers; other endpoint groups use it too (e.g. a CMD notice from
     * the system). A msg_id the sender used before gives the stored message back.
     */
    static JsonObject post(Store store, String from, String to, String chatType, String type,
                           JsonObject body, JsonObject attributes, String msgId) throws ApiServer.ApiError {
        if (!type.equals("TXT") && !type.equals("IMAGE") && !type.equals("VOICE") && !type.equals("FILE")
                && !type.equals("CMD")) {
            throw new ApiServer.ApiError(MESSAGE_INVALID, "不支持的消息类型 " + type);
        }
        if (msgId != null && !msgId.isEmpty()) {
            for (JsonObject old : store.table("im_messages")) {
                if (old.get("msg_id").getAsString().equals(msgId) && old.get("from").getAsString().equals(from)) {
                    return old;
                }
            }
        } else {
            msgId = UUID.randomUUID().toString();
        }
        JsonArray recipients = new JsonArray();
        if (chatType.equals("Chat")) {
            JsonObject target = userByName(store, to);
            if (target == null) {
                throw new ApiServer.ApiError(USER_NOT_FOUND, "用户不存在 " + to);
            }
            if (blacklistRow(store, to, from) != null) {
                throw new ApiServer.ApiError(USER_PERMISSION_DENIED, "对方已把你加入黑名单");
            }
            JsonObject mine = blacklistRow(store, from, to);
            if (mine != null && mine.get("both").getAsBoolean()) {
                throw new ApiServer.ApiError(USER_PERMISSION_DENIED, "你已把对方加入黑名单");
            }
            recipients.add(target.get("id").getAsInt());
        } else if (chatType.equals("GroupChat")) {
            JsonObject group = group(store, to);
            if (!contains(group.getAsJsonArray("members"), from)) {
                throw new ApiServer.ApiError(GROUP_NOT_JOINED, "不是群成员");
            }
            for (JsonElement member : group.getAsJsonArray("members")) {
                if (!member.getAsString().equals(from)) {
                    recipients.add(Integer.parseInt(member.getAsString()));
                }
            }
        } else {
            throw new ApiServer.ApiError(MESSAGE_INVALID, "不支持的会话类型 " + chatType);
        }
        JsonObject row = new JsonObject();
        row.addProperty("msg_id", msgId);
        row.addProperty("from", from);
        row.addProperty("to", to);
        row.addProperty("chat_type", chatType);
        row.addProperty("type", type);
        row.add("body", body == null ? new JsonObject() : body);
        row.add("attributes", attributes == null ? new JsonObject() : attributes);
        row.addProperty("time", System.currentTimeMillis());
        row.add("recipients", recipients);
        row.add("delivered_to", new JsonArray());
        row.add("read_by", new JsonArray());
        return store.insert("im_messages", row);
    }

    /**
     * The signed-in user's messages after since, and events after events_since. Without them the
     * server's cursor is used: what the client reported as taken (taken, events_taken, here or at
     * logout), so messages sent while the user was away arrive at the next sign-in. The first
     * hand-out of a one-to-one message tells the sender (a delivery receipt).
     */
    static JsonObject messages(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = imUser(call);
        int userId = user.get("id").getAsInt();
        JsonObject cursor = takeCursor(call, userId);
        int since = call.intParam("since", cursor.get("messages").getAsInt());
        int eventsSince = call.intParam("events_since", cursor.get("events").getAsInt());
        Store store = call.store;

        JsonArray messages = new JsonArray();
        int last = since;
        for (JsonObject row : store.table("im_messages")) {
            int seq = row.get("id").getAsInt();
            if (seq <= since || !row.getAsJsonArray("recipients").contains(new JsonPrimitive(userId))) {
                continue;
            }
            if (messages.size() >= FETCH_LIMIT) {
                break;
            }
            messages.add(forClient(row));
            last = seq;
            JsonArray delivered = row.getAsJsonArray("delivered_to");
            if (!delivered.contains(new JsonPrimitive(userId))) {
                delivered.add(userId);
                if (row.get("chat_type").getAsString().equals("Chat")
                        && userByName(store, row.get("from").getAsString()) != null) {
                    JsonObject event = event(row.get("from").getAsString(), "delivered");
                    event.addProperty("msg_id", row.get("msg_id").getAsString());
                    event.addProperty("from", nameOf(user));
                    store.insert("im_events", event);
                }
            }
        }
        JsonArray events = new JsonArray();
        int lastEvent = eventsSince;
        for (JsonObject row : store.table("im_events")) {
            int id = row.get("id").getAsInt();
            if (id <= eventsSince || row.get("to").getAsInt() != userId) {
                continue;
            }
            if (events.size() >= FETCH_LIMIT) {
                break;
            }
            events.add(row);
            lastEvent = id;
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        answer.add("events", events);
        answer.addProperty("since", last);
        answer.addProperty("events_since", lastEvent);
        return answer;
    }

    /** A read receipt for msg_id (a message the signed-in user received): the sender is told */
    static JsonObject ack(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = imUser(call);
        String msgId = call.required("msg_id");
        for (JsonObject row : call.store.table("im_messages")) {
            if (row.get("msg_id").getAsString().equals(msgId)
                    && row.getAsJsonArray("recipients").contains(user.get("id"))) {
                JsonArray readBy = row.getAsJsonArray("read_by");
                if (!readBy.contains(user.get("id"))) {
                    readBy.add(user.get("id").getAsInt());
                    if (userByName(call.store, row.get("from").getAsString()) == null) {
                        return null;
                    }
                    JsonObject event = event(row.get("from").getAsString(), "read");
                    event.addProperty("msg_id", msgId);
                    event.addProperty("from", nameOf(user));
                    call.store.insert("im_events", event);
                }
                return null;
            }
        }
        throw new ApiServer.ApiError(MESSAGE_INVALID, "没有这条消息 " + msgId);
    }

    // ---------------------------------------------------------------- attachments

    /** name and data (base64): keeps the file, answers its path on this server */
    static JsonObject upload(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = imUser(call);
        String data = call.required("data");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new ApiServer.ApiError(FILE_INVALID, "文件内容无效");
        }
        JsonObject row = new JsonObject();
        row.addProperty("name", call.param("name", "file"));
        row.addProperty("owner", nameOf(user));
        row.addProperty("size", bytes.length);
        row.addProperty("data", data);
        call.store.insert("im_files", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("file_id", row.get("id").getAsInt());
        answer.addProperty("path", "/im/file?id=" + row.get("id").getAsInt());
        answer.addProperty("size", bytes.length);
        return answer;
    }

    /** id: the file's name, size and data (base64) */
    static JsonObject file(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject row = call.store.find("im_files", call.intParam("id", 0));
        if (row == null) {
            throw new ApiServer.ApiError(FILE_NOT_FOUND, "文件不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("name", row.get("name").getAsString());
        answer.addProperty("size", row.get("size").getAsInt());
        answer.addProperty("data", row.get("data").getAsString());
        return answer;
    }

    // ---------------------------------------------------------------- groups

    /** name, desc, members (JSON array or commas), style (0-3), max_users: the signed-in user owns it */
    static JsonObject groupCreate(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = imUser(call);
        String me = nameOf(user);
        JsonArray members = new JsonArray();
        members.add(me);
        for (String name : names(call.param("members", ""))) {
            if (userByName(call.store, name) == null) {
                throw new ApiServer.ApiError(USER_NOT_FOUND, "用户不存在 " + name);
            }
            if (!contains(members, name)) {
                members.add(name);
            }
        }
        int maxUsers = call.intParam("max_users", 200);
        if (members.size() > maxUsers) {
            throw new ApiServer.ApiError(GROUP_MEMBERS_FULL, "群成员已满");
        }
        int style = call.intParam("style", STYLE_PRIVATE_OWNER_INVITE);
        if (style < STYLE_PRIVATE_OWNER_INVITE || style > STYLE_PUBLIC_OPEN) {
            throw new ApiServer.ApiError(USER_ILLEGAL_ARGUMENT, "群类型无效");
        }
        JsonObject row = new JsonObject();
        row.addProperty("name", call.required("name"));
        row.addProperty("description", call.param("desc", ""));
        row.addProperty("owner", me);
        row.add("members", members);
        row.add("applicants", new JsonArray());
        row.addProperty("style", style);
        row.addProperty("max_users", maxUsers);
        row.addProperty("created", System.currentTimeMillis());
        call.store.insert("im_groups", row);
        row.addProperty("group_id", String.valueOf(GROUP_ID_BASE + row.get("id").getAsInt()));
        for (JsonElement member : members) {
            if (!member.getAsString().equals(me)) {
                JsonObject event = groupEvent(member.getAsString(), "auto_accept", row);
                event.addProperty("from", me);
                event.addProperty("reason", call.param("reason", ""));
                call.store.insert("im_events", event);
            }
        }
        return forClient(row);
    }

    /** group_id: its name, owner, members... */
    static JsonObject groupInfo(ApiServer.Call call) throws ApiServer.ApiError {
        imUser(call);
        return forClient(group(call.store, call.required("group_id")));
    }

    /** The groups the signed-in user belongs to */
    static JsonObject groupJoined(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonArray groups = new JsonArray();
        for (JsonObject row : call.store.table("im_groups")) {
            if (contains(row.getAsJsonArray("members"), me)) {
                groups.add(forClient(row));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        return answer;
    }

    /**
     * group_id, reason: an open public group takes the user at once; one that needs approval keeps
     * the request and tells the owner (answer pending true); a private one refuses.
     */
    static JsonObject groupJoin(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = group(call.store, call.required("group_id"));
        JsonArray members = group.getAsJsonArray("members");
        if (contains(members, me)) {
            throw new ApiServer.ApiError(GROUP_ALREADY_JOINED, "已经在群里");
        }
        int style = group.get("style").getAsInt();
        JsonObject answer = forClient(group);
        if (style == STYLE_PUBLIC_OPEN) {
            addMember(call.store, group, me);
            answer = forClient(group);
            answer.addProperty("pending", false);
        } else if (style == STYLE_PUBLIC_APPROVAL) {
            JsonArray applicants = group.getAsJsonArray("applicants");
            if (!contains(applicants, me)) {
                applicants.add(me);
            }
            JsonObject event = groupEvent(group.get("owner").getAsString(), "request_to_join", group);
            event.addProperty("from", me);
            event.addProperty("reason", call.param("reason", ""));
            call.store.insert("im_events", event);
            answer.addProperty("pending", true);
        } else {
            throw new ApiServer.ApiError(GROUP_PERMISSION_DENIED, "这是私有群，只能受邀加入");
        }
        return answer;
    }

    /** group_id, username: the owner takes in an applicant */
    static JsonObject groupAccept(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = ownedGroup(call, me);
        String applicant = takeApplicant(call, group);
        if (!contains(group.getAsJsonArray("members"), applicant)) {
            addMember(call.store, group, applicant);
        }
        JsonObject event = groupEvent(applicant, "request_accepted", group);
        event.addProperty("from", me);
        call.store.insert("im_events", event);
        return forClient(group);
    }

    /** group_id, username, reason: the owner turns an applicant down */
    static JsonObject groupDecline(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = ownedGroup(call, me);
        String applicant = takeApplicant(call, group);
        JsonObject event = groupEvent(applicant, "request_declined", group);
        event.addProperty("from", me);
        event.addProperty("reason", call.param("reason", ""));
        call.store.insert("im_events", event);
        return forClient(group);
    }

    /** The applicant named by username, taken off the group's applicants (refused when not one) */
    private static String takeApplicant(ApiServer.Call call, JsonObject group) throws ApiServer.ApiError {
        String applicant = call.required("username");
        if (!remove(group.getAsJsonArray("applicants"), applicant)) {
            throw new ApiServer.ApiError(USER_ILLEGAL_ARGUMENT, "没有这个申请 " + applicant);
        }
        return applicant;
    }

    /** group_id, members: the owner (or, in a group whose members may invite, a member) adds users */
    static JsonObject groupAdd(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = group(call.store, call.required("group_id"));
        JsonArray members = group.getAsJsonArray("members");
        boolean owner = group.get("owner").getAsString().equals(me);
        boolean memberMayInvite = group.get("style").getAsInt() == STYLE_PRIVATE_MEMBER_INVITE && contains(members, me);
        if (!owner && !memberMayInvite) {
            throw new ApiServer.ApiError(GROUP_PERMISSION_DENIED, "没有邀请权限");
        }
        List<String> added = new ArrayList<>();
        for (String name : names(call.param("members", ""))) {
            if (userByName(call.store, name) == null) {
                throw new ApiServer.ApiError(USER_NOT_FOUND, "用户不存在 " + name);
            }
            if (!contains(members, name) && !added.contains(name)) {
                added.add(name);
            }
        }
        if (members.size() + added.size() > group.get("max_users").getAsInt()) {
            throw new ApiServer.ApiError(GROUP_MEMBERS_FULL, "群成员已满");
        }
        for (String name : added) {
            addMember(call.store, group, name);
            remove(group.getAsJsonArray("applicants"), name);
            JsonObject event = groupEvent(name, "auto_accept", group);
            event.addProperty("from", me);
            event.addProperty("reason", call.param("reason", ""));
            call.store.insert("im_events", event);
        }
        return forClient(group);
    }

    /** group_id: a member leaves (the owner can't; the owner destroys the group) */
    static JsonObject groupLeave(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = group(call.store, call.required("group_id"));
        if (!contains(group.getAsJsonArray("members"), me)) {
            throw new ApiServer.ApiError(GROUP_NOT_JOINED, "不是群成员");
        }
        if (group.get("owner").getAsString().equals(me)) {
            throw new ApiServer.ApiError(GROUP_PERMISSION_DENIED, "群主不能退群，只能解散");
        }
        removeMember(call.store, group, me);
        return null;
    }

    /** group_id, username: the owner puts a member out */
    static JsonObject groupRemove(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = ownedGroup(call, me);
        String member = call.required("username");
        if (member.equals(me) || !contains(group.getAsJsonArray("members"), member)) {
            throw new ApiServer.ApiError(GROUP_NOT_JOINED, "不是可移除的群成员 " + member);
        }
        removeMember(call.store, group, member);
        call.store.insert("im_events", groupEvent(member, "user_removed", group));
        return forClient(group);
    }

    /** group_id: the owner ends the group; the members are told */
    static JsonObject groupDestroy(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject group = ownedGroup(call, me);
        call.store.remove("im_groups", group.get("id").getAsInt());
        for (JsonElement member : group.getAsJsonArray("members")) {
            if (!member.getAsString().equals(me)) {
                call.store.insert("im_events", groupEvent(member.getAsString(), "group_destroyed", group));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- blacklist

    /** The usernames the signed-in user has blocked */
    static JsonObject blacklist(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonArray names = new JsonArray();
        for (JsonObject row : call.store.table("im_blacklist")) {
            if (row.get("owner").getAsString().equals(me)) {
                names.add(row.get("username").getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("usernames", names);
        return answer;
    }

    /** username, both: the user's messages no longer reach the signed-in user (both: nor the other way) */
    static JsonObject blacklistAdd(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        String name = call.required("username");
        if (userByName(call.store, name) == null) {
            throw new ApiServer.ApiError(USER_NOT_FOUND, "用户不存在 " + name);
        }
        boolean both = Boolean.parseBoolean(call.param("both", "false"));
        JsonObject row = blacklistRow(call.store, me, name);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("owner", me);
            row.addProperty("username", name);
            row.addProperty("both", both);
            call.store.insert("im_blacklist", row);
        } else {
            row.addProperty("both", both);
        }
        return blacklist(call);
    }

    static JsonObject blacklistRemove(ApiServer.Call call) throws ApiServer.ApiError {
        String me = nameOf(imUser(call));
        JsonObject row = blacklistRow(call.store, me, call.required("username"));
        if (row != null) {
            call.store.remove("im_blacklist", row.get("id").getAsInt());
        }
        return blacklist(call);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject imUser(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject user = call.user();
        if (user == null) {
            throw new ApiServer.ApiError(USER_NOT_LOGIN, "未登录即时通讯");
        }
        return user;
    }

    static String nameOf(JsonObject user) {
        return String.valueOf(user.get("id").getAsInt());
    }

    static JsonObject userByName(Store store, String username) {
        try {
            return store.find("users", Integer.parseInt(username.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user's cursor row; taken and events_taken given by the client move it forward */
    static JsonObject takeCursor(ApiServer.Call call, int userId) {
        JsonObject cursor = call.store.find("im_cursors", userId);
        if (cursor == null) {
            cursor = new JsonObject();
            cursor.addProperty("id", userId);
            cursor.addProperty("messages", 0);
            cursor.addProperty("events", 0);
            call.store.table("im_cursors").add(cursor);
        }
        int taken = call.intParam("taken", -1);
        if (taken > cursor.get("messages").getAsInt()) {
            cursor.addProperty("messages", taken);
        }
        int eventsTaken = call.intParam("events_taken", -1);
        if (eventsTaken > cursor.get("events").getAsInt()) {
            cursor.addProperty("events", eventsTaken);
        }
        return cursor;
    }

    static JsonObject jsonParam(ApiServer.Call call, String name) throws ApiServer.ApiError {
        String value = call.param(name);
        if (value == null || value.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(value).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiServer.ApiError(MESSAGE_INVALID, name + " 不是 JSON 对象");
        }
    }

    /** A message row as clients get it: without the server's bookkeeping */
    static JsonObject forClient(JsonObject row) {
        JsonObject out = row.deepCopy();
        if (out.has("recipients")) {
            out.addProperty("seq", out.get("id").getAsInt());
            out.remove("id");
            out.remove("recipients");
            out.remove("delivered_to");
            out.remove("read_by");
        }
        if (out.has("applicants")) {
            out.remove("id");
        }
        return out;
    }

    static JsonObject event(String toUsername, String kind) {
        JsonObject event = new JsonObject();
        event.addProperty("to", Integer.parseInt(toUsername));
        event.addProperty("kind", kind);
        return event;
    }

    static JsonObject groupEvent(String toUsername, String kind, JsonObject group) {
        JsonObject event = event(toUsername, kind);
        event.addProperty("group_id", group.get("group_id").getAsString());
        event.addProperty("group_name", group.get("name").getAsString());
        return event;
    }

    static JsonObject group(Store store, String groupId) throws ApiServer.ApiError {
        for (JsonObject row : store.table("im_groups")) {
            if (row.get("group_id").getAsString().equals(groupId)) {
                return row;
            }
        }
        throw new ApiServer.ApiError(GROUP_NOT_EXIST, "群不存在 " + groupId);
    }

    static JsonObject ownedGroup(ApiServer.Call call, String me) throws ApiServer.ApiError {
        JsonObject group = group(call.store, call.required("group_id"));
        if (!group.get("owner").getAsString().equals(me)) {
            throw new ApiServer.ApiError(GROUP_PERMISSION_DENIED, "只有群主可以这样做");
        }
        return group;
    }

    /** Adds the member and tells the others */
    static void addMember(Store store, JsonObject group, String name) throws ApiServer.ApiError {
        JsonArray members = group.getAsJsonArray("members");
        if (members.size() >= group.get("max_users").getAsInt()) {
            throw new ApiServer.ApiError(GROUP_MEMBERS_FULL, "群成员已满");
        }
        for (JsonElement member : members) {
            JsonObject event = groupEvent(member.getAsString(), "member_joined", group);
            event.addProperty("from", name);
            store.insert("im_events", event);
        }
        members.add(name);
    }

    /** Takes the member out and tells the others */
    static void removeMember(Store store, JsonObject group, String name) {
        JsonArray members = group.getAsJsonArray("members");
        remove(members, name);
        for (JsonElement member : members) {
            JsonObject event = groupEvent(member.getAsString(), "member_exited", group);
            event.addProperty("from", name);
            store.insert("im_events", event);
        }
    }

    static JsonObject blacklistRow(Store store, String owner, String username) {
        for (JsonObject row : store.table("im_blacklist")) {
            if (row.get("owner").getAsString().equals(owner) && row.get("username").getAsString().equals(username)) {
                return row;
            }
        }
        return null;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean remove(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A list of usernames: a JSON array or names split by commas */
    static List<String> names(String raw) {
        List<String> names = new ArrayList<>();
        raw = raw == null ? "" : raw.trim();
        if (raw.startsWith("[")) {
            for (JsonElement element : JsonParser.parseString(raw).getAsJsonArray()) {
                names.add(element.getAsString().trim());
            }
        } else {
            for (String name : raw.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }
}
