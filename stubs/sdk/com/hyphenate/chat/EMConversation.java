/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMConversation: the messages with one user or group.
 * All of them are kept (the SDK's local store, here in memory for the running app, one store per IM
 * user); the newest part is "loaded" (getAllMessages), and loadMoreMsgFromDB loads older pages.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String conversationId;
    private final EMConversationType type;
    /** Every message, oldest first */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** Index in stored of the first loaded message */
    private int loadedFrom;

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type == null ? EMConversationType.Chat : type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    /** The loaded messages, oldest first (a copy) */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(stored.subList(loadedFrom, stored.size()));
    }

    /** All messages kept, loaded or not */
    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            message.setUnread(false);
        }
    }

    public synchronized void markMessageAsRead(String messageId) {
        EMMessage message = find(messageId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    /** The newest message, or null */
    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized EMMessage getMessage(String messageId, boolean markAsRead) {
        EMMessage message = find(messageId);
        if (message != null && markAsRead) {
            message.setUnread(false);
        }
        return message;
    }

    /**
     * Loads up to pageSize messages older than startMsgId (the newest ones when it is null or
     * empty) and returns them, oldest first; they join the loaded messages.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end;
        if (startMsgId == null || startMsgId.isEmpty()) {
            end = stored.size();
        } else {
            end = indexOf(startMsgId);
            if (end < 0) {
                return new ArrayList<EMMessage>();
            }
        }
        int start = Math.max(0, end - Math.max(0, pageSize));
        List<EMMessage> page = new ArrayList<EMMessage>(stored.subList(start, end));
        loadedFrom = Math.min(loadedFrom, start);
        return page;
    }

    // ------------------------------------------------------------------ for the chat manager

    /** Adds the message in time order, loaded; false when a message with its id is there already */
    synchronized boolean insert(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0) {
            return false;
        }
        int at = stored.size();
        while (at > 0 && stored.get(at - 1).getMsgTime() > message.getMsgTime()) {
            at--;
        }
        stored.add(at, message);
        if (at < loadedFrom) {
            loadedFrom = at;
        }
        return true;
    }

    synchronized EMMessage find(String messageId) {
        int at = indexOf(messageId);
        return at < 0 ? null : stored.get(at);
    }

    /** Back to the state after sign-in: only the newest message loaded */
    synchronized void unload() {
        loadedFrom = Math.max(0, stored.size() - 1);
    }

    private int indexOf(String messageId) {
        if (messageId == null) {
            return -1;
        }
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (messageId.equals(stored.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }
}
