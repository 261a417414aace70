/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMGroup: a group as the server last told it (owner and
 * members are kept on the replacement server, see EMGroupManager).
 */
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName = "";
    private String description = "";
    private String owner = "";
    private List<String> members = new ArrayList<String>();
    private EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    private int maxUsers;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    /** Takes the server's answer for the group */
    synchronized void update(JsonObject json) {
        groupName = json.has("name") ? json.get("name").getAsString() : groupName;
        description = json.has("description") ? json.get("description").getAsString() : description;
        owner = json.has("owner") ? json.get("owner").getAsString() : owner;
        if (json.has("members")) {
            List<String> list = new ArrayList<String>();
            for (JsonElement member : json.getAsJsonArray("members")) {
                list.add(member.getAsString());
            }
            members = list;
        }
        if (json.has("style")) {
            int ordinal = json.get("style").getAsInt();
            EMGroupManager.EMGroupStyle[] styles = EMGroupManager.EMGroupStyle.values();
            style = ordinal >= 0 && ordinal < styles.length ? styles[ordinal] : style;
        }
        maxUsers = json.has("max_users") ? json.get("max_users").getAsInt() : maxUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public synchronized String getGroupName() {
        return groupName;
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized String getOwner() {
        return owner;
    }

    /** The members other than the owner */
    public synchronized List<String> getMembers() {
        List<String> list = new ArrayList<String>(members);
        list.remove(owner);
        return Collections.unmodifiableList(list);
    }

    /** Everyone in the group, the owner too */
    public synchronized int getMemberCount() {
        return members.size();
    }

    public synchronized int getMaxUserCount() {
        return maxUsers;
    }

    public synchronized boolean isPublic() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval
                || style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    /** Joining needs the owner's consent (or an invitation) */
    public synchronized boolean isMemberOnly() {
        return style != EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    public synchronized boolean isMemberAllowToInvite() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
    }

    @Override
    public String toString() {
        return getGroupName();
    }
}
