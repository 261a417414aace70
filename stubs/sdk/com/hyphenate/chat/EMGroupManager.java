/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMGroupManager: groups kept on the replacement server
 * (/im/group/...: owner, members, join requests). The calls wait for the server (off the main
 * thread) and throw HyphenateException when it refuses. Group changes other users make arrive with
 * EMClient's polling and go to the EMGroupChangeListeners on the main thread.
 */
package com.hyphenate.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final String TAG = "EMGroupManager";

    /** Who may join or invite */
    public enum EMGroupStyle {
        /** Private: only the owner adds members */
        EMGroupStylePrivateOnlyOwnerInvite,
        /** Private: members may add members too */
        EMGroupStylePrivateMemberCanInvite,
        /** Public: anyone may ask to join, the owner decides */
        EMGroupStylePublicJoinNeedApproval,
        /** Public: anyone may join */
        EMGroupStylePublicOpenJoin
    }

    private final EMClient client;
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();
    /** The signed-in user's groups as last fetched, by id */
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** Creates a group owned by the signed-in user, with the given members in it */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        EMGroupOptions options = option == null ? new EMGroupOptions() : option;
        JsonObject params = new JsonObject();
        params.addProperty("name", groupName);
        params.addProperty("desc", desc == null ? "" : desc);
        params.add("members", array(allMembers));
        params.addProperty("reason", reason == null ? "" : reason);
        params.addProperty("style", options.style.ordinal());
        params.addProperty("max_users", options.maxUsers);
        return keep(call("/im/group/create", params));
    }

    /** The group as the server has it now (kept if the signed-in user is in it) */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return keep(call("/im/group/info", groupParams(groupId)));
    }

    /** The groups the signed-in user is in, from the server */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        JsonObject answer = call("/im/group/joined", new JsonObject());
        synchronized (groups) {
            groups.clear();
        }
        List<EMGroup> list = new ArrayList<EMGroup>();
        for (JsonElement element : answer.getAsJsonArray("groups")) {
            list.add(keep(element.getAsJsonObject()));
        }
        return list;
    }

    /** The signed-in user's groups as last fetched */
    public List<EMGroup> getAllGroups() {
        synchronized (groups) {
            return new ArrayList<EMGroup>(groups.values());
        }
    }

    public EMGroup getGroup(String groupId) {
        synchronized (groups) {
            return groups.get(groupId);
        }
    }

    /** Fetches the signed-in user's groups again, in the background */
    public void loadAllGroups() {
        client.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    EMLog.e(TAG, "loadAllGroups: " + e);
                }
            }
        });
    }

    /** Joins an open public group (in one that needs approval this asks the owner) */
    public void joinGroup(String groupId) throws HyphenateException {
        applyJoinToGroup(groupId, "");
    }

    /** Asks to join; the owner hears onRequestToJoinReceived (an open group takes the user at once) */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        JsonObject params = groupParams(groupId);
        params.addProperty("reason", reason == null ? "" : reason);
        JsonObject answer = call("/im/group/join", params);
        if (!answer.get("pending").getAsBoolean()) {
            keep(answer);
        }
    }

    /** The owner takes in a user who asked to join */
    public void acceptApplication(String username, String groupId) throws HyphenateException {
        JsonObject params = groupParams(groupId);
        params.addProperty("username", username);
        keep(call("/im/group/accept", params));
    }

    public void declineApplication(String username, String groupId, String reason) throws HyphenateException {
        JsonObject params = groupParams(groupId);
        params.addProperty("username", username);
        params.addProperty("reason", reason == null ? "" : reason);
        keep(call("/im/group/decline", params));
    }

    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        JsonObject params = groupParams(groupId);
        params.add("members", array(newmembers));
        keep(call("/im/group/add", params));
    }

    /** The owner puts a member out */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        JsonObject params = groupParams(groupId);
        params.addProperty("username", username);
        keep(call("/im/group/remove", params));
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        call("/im/group/leave", groupParams(groupId));
        forget(groupId);
    }

    /** The owner ends the group */
    public void destroyGroup(String groupId) throws HyphenateException {
        call("/im/group/destroy", groupParams(groupId));
        forget(groupId);
    }

    // ------------------------------------------------------------------ for EMClient and the chat manager

    void onLogout() {
        synchronized (groups) {
            groups.clear();
        }
    }

    /** On the poll thread, before an event is handed over: fetch the group it changed */
    void prepare(JsonObject event) {
        String kind = event.get("kind").getAsString();
        if (!event.has("group_id") || kind.equals("user_removed") || kind.equals("group_destroyed")
                || kind.equals("request_declined")) {
            return;
        }
        try {
            getGroupFromServer(event.get("group_id").getAsString());
        } catch (HyphenateException e) {
            EMLog.e(TAG, "group of " + event + ": " + e);
        }
    }

    /** On the main thread: tells the listeners about a group event */
    void handOver(JsonObject event) {
        if (!event.has("group_id")) {
            return;
        }
        String kind = event.get("kind").getAsString();
        String groupId = event.get("group_id").getAsString();
        String groupName = text(event, "group_name");
        String from = text(event, "from");
        String reason = text(event, "reason");
        if (kind.equals("user_removed") || kind.equals("group_destroyed")) {
            forget(groupId);
            // the SDK drops the group's messages when the user is out of it (its default option)
            client.chatManager().deleteConversation(groupId, true);
        }
        for (EMGroupChangeListener listener : listeners) {
            if (kind.equals("auto_accept")) {
                listener.onAutoAcceptInvitationFromGroup(groupId, from, reason);
            } else if (kind.equals("request_to_join")) {
                listener.onRequestToJoinReceived(groupId, groupName, from, reason);
            } else if (kind.equals("request_accepted")) {
                listener.onRequestToJoinAccepted(groupId, groupName, from);
            } else if (kind.equals("request_declined")) {
                listener.onRequestToJoinDeclined(groupId, groupName, from, reason);
            } else if (kind.equals("member_joined")) {
                listener.onMemberJoined(groupId, from);
            } else if (kind.equals("member_exited")) {
                listener.onMemberExited(groupId, from);
            } else if (kind.equals("user_removed")) {
                listener.onUserRemoved(groupId, groupName);
            } else if (kind.equals("group_destroyed")) {
                listener.onGroupDestroyed(groupId, groupName);
            }
        }
    }

    // ------------------------------------------------------------------ inside

    private JsonObject call(final String path, final JsonObject params) throws HyphenateException {
        client.requireSid();
        return client.callAndWait(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws HyphenateException {
                return client.post(path, params);
            }
        });
    }

    /** The group from the server's answer, kept when the signed-in user is in it */
    private EMGroup keep(JsonObject json) {
        String groupId = json.get("group_id").getAsString();
        EMGroup group;
        synchronized (groups) {
            group = groups.get(groupId);
            if (group == null) {
                group = new EMGroup(groupId);
            }
            group.update(json);
            String me = client.getCurrentUser();
            if (me != null && (me.equals(group.getOwner()) || group.getMembers().contains(me))) {
                groups.put(groupId, group);
            } else {
                groups.remove(groupId);
            }
        }
        return group;
    }

    private void forget(String groupId) {
        synchronized (groups) {
            groups.remove(groupId);
        }
    }

    private static JsonObject groupParams(String groupId) {
        JsonObject params = new JsonObject();
        params.addProperty("group_id", groupId);
        return params;
    }

    private static JsonArray array(String[] names) {
        JsonArray array = new JsonArray();
        if (names != null) {
            for (String name : names) {
                if (name != null) {
                    array.add(name);
                }
            }
        }
        return array;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
