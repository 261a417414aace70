/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMContactManager: the blacklist, kept on the
 * replacement server (/im/blacklist...): a blocked user's messages no longer reach the signed-in user.
 */
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EMContactManager {
    private final EMClient client;
    /** The signed-in user's blacklist as last fetched */
    private final List<String> blackList = new ArrayList<String>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    /** The blocked usernames (fetched at sign-in, kept up to date by the calls below) */
    public List<String> getBlackListUsernames() {
        synchronized (blackList) {
            return new ArrayList<String>(blackList);
        }
    }

    public List<String> getBlackListFromServer() throws HyphenateException {
        return change("/im/blacklist", new JsonObject());
    }

    /** Blocks the user; with both, the signed-in user can't write to them either */
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        params.addProperty("both", both);
        change("/im/blacklist/add", params);
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        change("/im/blacklist/remove", params);
    }

    void onLogout() {
        synchronized (blackList) {
            blackList.clear();
        }
    }

    /** Calls the endpoint (off the main thread, waiting) and takes the blacklist it answers */
    private List<String> change(final String path, final JsonObject params) throws HyphenateException {
        client.requireSid();
        JsonObject answer = client.callAndWait(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws HyphenateException {
                return client.post(path, params);
            }
        });
        synchronized (blackList) {
            blackList.clear();
            for (JsonElement name : answer.getAsJsonArray("usernames")) {
                blackList.add(name.getAsString());
            }
            return new ArrayList<String>(blackList);
        }
    }
}
