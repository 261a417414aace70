/*
 * The voice and signalling endpoints of the replacement API server (stand-in, see ApiServer): they stand
 * in for the voice SDK makers' servers, which the io.agora stand-ins (stubs/sdk) reach under /rtc/....
 * Two kinds of channel members: "signal" (an account logged in to signalling, with a session) and
 * "media" (a numeric uid in a voice or video channel). What one member does reaches the others as rows
 * of rtc_events, which each client fetches by its key since the last one it saw.
 */
package com.yougeng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class RtcEndpoints {
    /** The session was replaced by a login of the same account elsewhere (or the uid joined again). */
    static final int ERROR_KICKED = -101;
    /** The member is not (or no longer) in the channel. */
    static final int ERROR_NOT_IN = -102;
    /** The peer is not logged in. */
    static final int ERROR_OFFLINE = -103;

    static final String LOGINS = "rtc_logins";
    static final String MEMBERS = "rtc_members";
    static final String EVENTS = "rtc_events";
    static final String SEQ = "rtc_seq";

    static final String SIGNAL = "signal";
    static final String MEDIA = "media";

    /** Roles and profile as the voice SDK numbers them. */
    static final int ROLE_BROADCASTER = 1;
    static final int PROFILE_COMMUNICATION = 0;
    /** Reasons of a user_offline event: left, dropped (not heard from), became audience. */
    static final int OFFLINE_QUIT = 0;
    static final int OFFLINE_DROPPED = 1;
    static final int OFFLINE_BECOME_AUDIENCE = 2;

    /** A media member not heard from for this long has dropped; a signalling login likewise. */
    static final long MEMBER_TIMEOUT = 20000;
    static final long LOGIN_TIMEOUT = 60000;
    /** Events nobody fetched are kept this long. */
    static final long EVENT_KEEP = 10 * 60000;

    private static final Random random = new Random();

    static void register(ApiServer server) {
        server.route("/rtc/login", RtcEndpoints::login);
        server.route("/rtc/logout", RtcEndpoints::logout);
        server.route("/rtc/status", RtcEndpoints::status);
        server.route("/rtc/channel/join", RtcEndpoints::join);
        server.route("/rtc/channel/leave", RtcEndpoints::leave);
        server.route("/rtc/channel/update", RtcEndpoints::update);
        server.route("/rtc/channel/members", RtcEndpoints::members);
        server.route("/rtc/channel/send", RtcEndpoints::channelSend);
        server.route("/rtc/peer/send", RtcEndpoints::peerSend);
        server.route("/rtc/peer/invite", RtcEndpoints::invite);
        server.route("/rtc/events", RtcEndpoints::events);
    }

    // ---- signalling session ----

    /** account, app_id, uid (0: one is given). A second login of the account ends the first one. */
    static JsonObject login(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        String account = call.required("account").trim();
        JsonObject row = loginOf(store, account);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("account", account);
            store.insert(LOGINS, row);
        }
        int uid = call.intParam("uid", 0);
        row.addProperty("uid", uid != 0 ? uid : row.get("id").getAsInt());
        row.addProperty("app_id", call.param("app_id", ""));
        row.addProperty("session", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("seen", System.currentTimeMillis());
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", row.get("uid").getAsInt());
        answer.addProperty("session", row.get("session").getAsString());
        answer.addProperty("since", lastSeq(store));
        return answer;
    }

    static JsonObject logout(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        JsonObject login = requireLogin(store, call);
        dropLogin(store, login);
        return null;
    }

    /** account: status "1" while logged in, "0" otherwise. */
    static JsonObject status(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        String account = call.required("account").trim();
        JsonObject answer = new JsonObject();
        answer.addProperty("account", account);
        answer.addProperty("status", loginOf(store, account) != null ? "1" : "0");
        return answer;
    }

    // ---- channels ----

    /**
     * kind=signal: session, channel; answers the members (the joiner too) and tells the others.
     * kind=media: channel, uid (0: one is given), role, profile, video, width, height; answers the uid, a
     * connection id, the members the joiner can see, and tells the others who can see the joiner.
     */
    static JsonObject join(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        String channel = call.required("channel");
        JsonObject answer = new JsonObject();
        if (SIGNAL.equals(call.param("kind", SIGNAL))) {
            JsonObject login = requireLogin(store, call);
            String account = login.get("account").getAsString();
            JsonObject me = member(store, SIGNAL, channel, account);
            if (me == null) {
                me = new JsonObject();
                me.addProperty("kind", SIGNAL);
                me.addProperty("channel", channel);
                me.addProperty("account", account);
                me.addProperty("uid", login.get("uid").getAsInt());
                store.insert(MEMBERS, me);
                for (JsonObject other : members(store, SIGNAL, channel)) {
                    if (other != me) {
                        JsonObject event = event("channel_user_joined", channel, account, me.get("uid").getAsInt());
                        send(store, signalKey(other.get("account").getAsString()), event);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject member : members(store, SIGNAL, channel)) {
                JsonObject item = new JsonObject();
                item.addProperty("account", member.get("account").getAsString());
                item.addProperty("uid", member.get("uid").getAsInt());
                list.add(item);
            }
            answer.addProperty("channel", channel);
            answer.add("members", list);
            return answer;
        }
        int uid = call.intParam("uid", 0);
        if (uid == 0) {
            do {
                uid = 1 + random.nextInt(Integer.MAX_VALUE - 1);
            } while (member(store, MEDIA, channel, String.valueOf(uid)) != null);
        }
        JsonObject old = member(store, MEDIA, channel, String.valueOf(uid));
        if (old != null) {
            // The same uid joins again (another device, or after a drop): it takes the place over.
            leaveMedia(store, old, OFFLINE_DROPPED);
        }
        JsonObject me = new JsonObject();
        me.addProperty("kind", MEDIA);
        me.addProperty("channel", channel);
        me.addProperty("account", String.valueOf(uid));
        me.addProperty("uid", uid);
        me.addProperty("conn", UUID.randomUUID().toString().replace("-", ""));
        me.addProperty("profile", call.intParam("profile", PROFILE_COMMUNICATION));
        me.addProperty("volume", 0);
        readMedia(call, me);
        me.addProperty("seen", System.currentTimeMillis());
        answer.addProperty("since", lastSeq(store));
        store.insert(MEMBERS, me);
        if (visible(me)) {
            tellMedia(store, channel, uid, mediaEvent("user_joined", me));
        }
        JsonArray list = new JsonArray();
        for (JsonObject member : members(store, MEDIA, channel)) {
            if (member != me && visible(member)) {
                list.add(mediaEvent("user_joined", member));
            }
        }
        answer.addProperty("channel", channel);
        answer.addProperty("uid", uid);
        answer.addProperty("conn", me.get("conn").getAsString());
        answer.add("members", list);
        return answer;
    }

    /** kind=signal: session, channel. kind=media: channel, uid, conn. The others are told. */
    static JsonObject leave(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        String channel = call.required("channel");
        if (SIGNAL.equals(call.param("kind", SIGNAL))) {
            JsonObject login = requireLogin(store, call);
            JsonObject me = member(store, SIGNAL, channel, login.get("account").getAsString());
            if (me == null) {
                throw new ApiServer.ApiError(ERROR_NOT_IN, "不在频道 " + channel + " 里");
            }
            leaveSignal(store, me);
            return null;
        }
        JsonObject me = requireMedia(store, call, channel);
        leaveMedia(store, me, OFFLINE_QUIT);
        return null;
    }

    /** kind=media: channel, uid, conn, role, video, width, height. Others see the change of role. */
    static JsonObject update(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        String channel = call.required("channel");
        JsonObject me = requireMedia(store, call, channel);
        boolean wasVisible = visible(me);
        readMedia(call, me);
        me.addProperty("seen", System.currentTimeMillis());
        int uid = me.get("uid").getAsInt();
        if (wasVisible && !visible(me)) {
            tellMedia(store, channel, uid, event("user_offline", channel, String.valueOf(uid), uid, OFFLINE_BECOME_AUDIENCE));
        } else if (!wasVisible && visible(me)) {
            tellMedia(store, channel, uid, mediaEvent("user_joined", me));
        }
        return null;
    }

    /** kind, channel: the members (media: those the others can see). */
    static JsonObject members(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        String kind = call.param("kind", SIGNAL);
        String channel = call.required("channel");
        JsonArray list = new JsonArray();
        for (JsonObject member : members(store, kind, channel)) {
            if (SIGNAL.equals(kind) || visible(member)) {
                JsonObject item = new JsonObject();
                item.addProperty("account", member.get("account").getAsString());
                item.addProperty("uid", member.get("uid").getAsInt());
                if (MEDIA.equals(kind)) {
                    item.addProperty("role", member.get("role").getAsInt());
                }
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("channel", channel);
        answer.add("members", list);
        return answer;
    }

    // ---- messages and invites ----

    /** session, channel, msg, msg_id: to every other member of the signalling channel. */
    static JsonObject channelSend(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        JsonObject login = requireLogin(store, call);
        String channel = call.required("channel");
        String account = login.get("account").getAsString();
        int count = 0;
        for (JsonObject member : members(store, SIGNAL, channel)) {
            if (!account.equals(member.get("account").getAsString())) {
                JsonObject event = event("channel_msg", channel, account, login.get("uid").getAsInt());
                event.addProperty("msg", call.param("msg", ""));
                event.addProperty("msg_id", call.param("msg_id", ""));
                send(store, signalKey(member.get("account").getAsString()), event);
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("receivers", count);
        return answer;
    }

    /** session, account (the peer), msg, msg_id: to the peer, who must be logged in. */
    static JsonObject peerSend(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        JsonObject login = requireLogin(store, call);
        String peer = call.required("account").trim();
        if (loginOf(store, peer) == null) {
            throw new ApiServer.ApiError(ERROR_OFFLINE, peer + " 不在线");
        }
        JsonObject event = event("instant_msg", "", login.get("account").getAsString(), login.get("uid").getAsInt());
        event.addProperty("msg", call.param("msg", ""));
        event.addProperty("msg_id", call.param("msg_id", ""));
        send(store, signalKey(peer), event);
        return null;
    }

    /**
     * session, action (invite, accept, refuse, end), channel, account (the peer), extra. An invite needs
     * the peer logged in; its fetch tells the inviter that it arrived (invite_received).
     */
    static JsonObject invite(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        JsonObject login = requireLogin(store, call);
        String action = call.required("action");
        String channel = call.required("channel");
        String peer = call.required("account").trim();
        String type;
        if ("invite".equals(action)) {
            type = "invite";
        } else if ("accept".equals(action)) {
            type = "invite_accepted";
        } else if ("refuse".equals(action)) {
            type = "invite_refused";
        } else if ("end".equals(action)) {
            type = "invite_end";
        } else {
            throw new ApiServer.ApiError(ApiServer.ERROR_PARAM, "不认识的 action " + action);
        }
        if ("invite".equals(type) && loginOf(store, peer) == null) {
            throw new ApiServer.ApiError(ERROR_OFFLINE, peer + " 不在线");
        }
        JsonObject event = event(type, channel, login.get("account").getAsString(), login.get("uid").getAsInt());
        event.addProperty("extra", call.param("extra", ""));
        send(store, signalKey(peer), event);
        JsonObject answer = new JsonObject();
        JsonObject peerLogin = loginOf(store, peer);
        answer.addProperty("uid", peerLogin != null ? peerLogin.get("uid").getAsInt() : 0);
        return answer;
    }

    // ---- events ----

    /**
     * kind=signal: session, since. kind=media: channel, uid, conn, since, volume (the member's level now).
     * Answers the member's events after since (those up to since were seen and are dropped), last (the
     * point to ask from next time) and, for media, the levels of the others the member can see.
     */
    static JsonObject events(ApiServer.Call call) throws ApiServer.ApiError {
        Store store = call.store;
        expire(store);
        long since = Long.parseLong(call.param("since", "0").trim());
        String key;
        JsonObject login = null;
        JsonArray volumes = null;
        if (SIGNAL.equals(call.param("kind", SIGNAL))) {
            login = requireLogin(store, call);
            login.addProperty("seen", System.currentTimeMillis());
            key = signalKey(login.get("account").getAsString());
        } else {
            String channel = call.required("channel");
            JsonObject me = requireMedia(store, call, channel);
            me.addProperty("seen", System.currentTimeMillis());
            me.addProperty("volume", call.intParam("volume", 0));
            key = mediaKey(channel, me.get("uid").getAsInt());
            volumes = new JsonArray();
            for (JsonObject member : members(store, MEDIA, channel)) {
                if (member != me && visible(member)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", member.get("uid").getAsInt());
                    item.addProperty("volume", member.get("volume").getAsInt());
                    volumes.add(item);
                }
            }
        }
        JsonArray list = new JsonArray();
        List<JsonObject> receipts = new ArrayList<>();
        long last = since;
        for (Iterator<JsonObject> it = store.table(EVENTS).iterator(); it.hasNext(); ) {
            JsonObject event = it.next();
            if (!key.equals(event.get("to").getAsString())) {
                continue;
            }
            long id = event.get("id").getAsLong();
            if (id <= since) {
                it.remove();
            } else {
                list.add(event);
                last = Math.max(last, id);
                if ("invite".equals(event.get("type").getAsString()) && !event.has("received")) {
                    event.addProperty("received", true);
                    receipts.add(event);
                }
            }
        }
        for (JsonObject invite : receipts) {
            // The inviter learns that the invite reached the peer.
            JsonObject receipt = event("invite_received", invite.get("channel").getAsString(),
                    login.get("account").getAsString(), login.get("uid").getAsInt());
            send(store, signalKey(invite.get("account").getAsString()), receipt);
        }
        JsonObject answer = new JsonObject();
        answer.add("events", list);
        answer.addProperty("last", last);
        if (volumes != null) {
            answer.add("volumes", volumes);
        }
        return answer;
    }

    // ---- the store's rows ----

    static String signalKey(String account) {
        return SIGNAL + ":" + account;
    }

    static String mediaKey(String channel, int uid) {
        return MEDIA + ":" + uid + ":" + channel;
    }

    static JsonObject loginOf(Store store, String account) {
        for (JsonObject row : store.table(LOGINS)) {
            if (account.equals(row.get("account").getAsString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * The login of the call's session. When the caller's own account ("self") is logged in under another
     * session, this one was replaced by a newer login and is refused as kicked.
     */
    static JsonObject requireLogin(Store store, ApiServer.Call call) throws ApiServer.ApiError {
        String session = call.required("session");
        for (JsonObject row : store.table(LOGINS)) {
            if (session.equals(row.get("session").getAsString())) {
                return row;
            }
        }
        String account = call.param("self");
        if (account != null && loginOf(store, account) != null) {
            throw new ApiServer.ApiError(ERROR_KICKED, account + " 已在别处登录");
        }
        throw new ApiServer.ApiError(ApiServer.ERROR_LOGIN, "信令未登录");
    }

    static JsonObject requireMedia(Store store, ApiServer.Call call, String channel) throws ApiServer.ApiError {
        JsonObject me = member(store, MEDIA, channel, String.valueOf(call.intParam("uid", 0)));
        if (me == null) {
            throw new ApiServer.ApiError(ERROR_NOT_IN, "不在频道 " + channel + " 里");
        }
        if (!me.get("conn").getAsString().equals(call.param("conn", ""))) {
            throw new ApiServer.ApiError(ERROR_KICKED, "uid " + me.get("uid").getAsInt() + " 已在别处加入");
        }
        return me;
    }

    static JsonObject member(Store store, String kind, String channel, String account) {
        for (JsonObject row : store.table(MEMBERS)) {
            if (kind.equals(row.get("kind").getAsString()) && channel.equals(row.get("channel").getAsString())
                    && account.equals(row.get("account").getAsString())) {
                return row;
            }
        }
        return null;
    }

    static List<JsonObject> members(Store store, String kind, String channel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.table(MEMBERS)) {
            if (kind.equals(row.get("kind").getAsString()) && channel.equals(row.get("channel").getAsString())) {
                list.add(row);
            }
        }
        return list;
    }

    /** In a live-broadcast channel only broadcasters are seen; in a communication channel everyone. */
    static boolean visible(JsonObject media) {
        return media.get("profile").getAsInt() == PROFILE_COMMUNICATION || media.get("role").getAsInt() == ROLE_BROADCASTER;
    }

    private static void readMedia(ApiServer.Call call, JsonObject member) {
        member.addProperty("role", call.intParam("role", member.has("role") ? member.get("role").getAsInt() : ROLE_BROADCASTER));
        member.addProperty("video", Boolean.parseBoolean(call.param("video", member.has("video") ? member.get("video").getAsString() : "false")));
        member.addProperty("width", call.intParam("width", member.has("width") ? member.get("width").getAsInt() : 0));
        member.addProperty("height", call.intParam("height", member.has("height") ? member.get("height").getAsInt() : 0));
    }

    static JsonObject event(String type, String channel, String account, int uid) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("channel", channel);
        event.addProperty("account", account);
        event.addProperty("uid", uid);
        return event;
    }

    static JsonObject event(String type, String channel, String account, int uid, int reason) {
        JsonObject event = event(type, channel, account, uid);
        event.addProperty("reason", reason);
        return event;
    }

    static JsonObject mediaEvent(String type, JsonObject member) {
        JsonObject event = event(type, member.get("channel").getAsString(), member.get("account").getAsString(),
                member.get("uid").getAsInt());
        event.addProperty("video", member.get("video").getAsBoolean());
        event.addProperty("width", member.get("width").getAsInt());
        event.addProperty("height", member.get("height").getAsInt());
        return event;
    }

    /** Queues the event for the key, under the next sequence number. */
    static void send(Store store, String to, JsonObject event) {
        event.addProperty("to", to);
        event.addProperty("id", nextSeq(store));
        event.addProperty("time", System.currentTimeMillis());
        store.table(EVENTS).add(event);
    }

    /** Tells every other media member of the channel who can see. */
    private static void tellMedia(Store store, String channel, int fromUid, JsonObject event) {
        for (JsonObject other : members(store, MEDIA, channel)) {
            int uid = other.get("uid").getAsInt();
            if (uid != fromUid) {
                send(store, mediaKey(channel, uid), event.deepCopy());
            }
        }
    }

    private static void leaveSignal(Store store, JsonObject me) {
        store.table(MEMBERS).remove(me);
        String channel = me.get("channel").getAsString();
        for (JsonObject other : members(store, SIGNAL, channel)) {
            send(store, signalKey(other.get("account").getAsString()),
                    event("channel_user_leaved", channel, me.get("account").getAsString(), me.get("uid").getAsInt()));
        }
    }

    private static void leaveMedia(Store store, JsonObject me, int reason) {
        store.table(MEMBERS).remove(me);
        int uid = me.get("uid").getAsInt();
        String channel = me.get("channel").getAsString();
        if (visible(me)) {
            tellMedia(store, channel, uid, event("user_offline", channel, String.valueOf(uid), uid, reason));
        }
        dropEvents(store, mediaKey(channel, uid));
    }

    private static void dropLogin(Store store, JsonObject login) {
        store.table(LOGINS).remove(login);
        String account = login.get("account").getAsString();
        for (JsonObject member : new ArrayList<>(store.table(MEMBERS))) {
            if (SIGNAL.equals(member.get("kind").getAsString()) && account.equals(member.get("account").getAsString())) {
                leaveSignal(store, member);
            }
        }
        dropEvents(store, signalKey(account));
    }

    private static void dropEvents(Store store, String key) {
        store.table(EVENTS).removeIf(event -> key.equals(event.get("to").getAsString()));
    }

    /** Drops media members and logins not heard from, and events kept too long. */
    static void expire(Store store) {
        long now = System.currentTimeMillis();
        for (JsonObject member : new ArrayList<>(store.table(MEMBERS))) {
            if (MEDIA.equals(member.get("kind").getAsString()) && now - member.get("seen").getAsLong() > MEMBER_TIMEOUT) {
                leaveMedia(store, member, OFFLINE_DROPPED);
            }
        }
        for (JsonObject login : new ArrayList<>(store.table(LOGINS))) {
            if (now - login.get("seen").getAsLong() > LOGIN_TIMEOUT) {
                dropLogin(store, login);
            }
        }
        store.table(EVENTS).removeIf(event -> now - event.get("time").getAsLong() > EVENT_KEEP);
    }

    private static long lastSeq(Store store) {
        List<JsonObject> rows = store.table(SEQ);
        return rows.isEmpty() ? 0 : rows.get(0).get("value").getAsLong();
    }

    private static long nextSeq(Store store) {
        List<JsonObject> rows = store.table(SEQ);
        if (rows.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", 1);
            row.addProperty("value", 0L);
            rows.add(row);
        }
        long next = rows.get(0).get("value").getAsLong() + 1;
        rows.get(0).addProperty("value", next);
        return next;
    }
}
