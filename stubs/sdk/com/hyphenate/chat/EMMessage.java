/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMMessage: one message, its body, its extension
 * attributes (string, int, long, boolean; they travel with it) and its state (status, receipts).
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class EMMessage {
    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Type {
        TXT, IMAGE, VOICE, FILE, CMD
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static final Random RANDOM = new Random();

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private final Type type;
    private final Direct direct;
    private volatile Status status = Status.CREATE;
    private ChatType chatType = ChatType.Chat;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private volatile boolean acked;
    private volatile boolean delivered;
    private volatile boolean listened;
    private volatile boolean unread;
    private volatile EMCallBack callback;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgId = newMsgId();
        this.msgTime = System.currentTimeMillis();
    }

    /** A message to send, from the signed-in user; give it a body (addBody) and a receiver (setTo) */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(username);
        return message;
    }

    /** A picture message; without sendOriginalImage the picture may go smaller */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        EMMessage message = createSendMessage(Type.IMAGE);
        // A path with no file behind it still gives a message in this stub, unlike the SDK's
        // createImageSendMessage, which returns null for it, as createVoiceSendMessage does here.
        EMImageMessageBody body = new EMImageMessageBody(new File(imagePath == null ? "" : imagePath));
        body.setSendOriginalImage(sendOriginalImage);
        message.addBody(body);
        message.setTo(username);
        return message;
    }

    /** A voice message of timeLength seconds; null when the file is not there */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(new File(filePath), timeLength));
        message.setTo(username);
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other side of a one-to-one chat: the sender of a received message, the receiver of a sent one */
    public String getUserName() {
        return direct == Direct.RECEIVE ? from : to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public Type getType() {
        return type;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType == null ? ChatType.Chat : chatType;
    }

    /** The callback for this message's send or attachment download; may be set after sendMessage */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return callback;
    }

    /** For a received message: a read receipt was sent; for a sent one: the receiver read it */
    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    /** For a sent message: it reached the receiver */
    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    /** For a voice message: it was played */
    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    // ------------------------------------------------------------------ attributes

    public void setAttribute(String attribute, String value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, int value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, long value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, boolean value) {
        putAttribute(attribute, value);
    }

    /** A string attribute (a number or boolean one as text); throws when there is none */
    public String getStringAttribute(String attribute) throws HyphenateException {
        Object value = attribute(attribute);
        if (value == null) {
            throw missing(attribute);
        }
        return String.valueOf(value);
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        Object value = attribute(attribute);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** An int attribute (a number, or text that is one); throws when there is none */
    public int getIntAttribute(String attribute) throws HyphenateException {
        Long value = number(attribute);
        if (value == null) {
            throw missing(attribute);
        }
        return value.intValue();
    }

    public int getIntAttribute(String attribute, int defaultValue) {
        Long value = number(attribute);
        return value == null ? defaultValue : value.intValue();
    }

    public long getLongAttribute(String attribute) throws HyphenateException {
        Long value = number(attribute);
        if (value == null) {
            throw missing(attribute);
        }
        return value;
    }

    public long getLongAttribute(String attribute, long defaultValue) {
        Long value = number(attribute);
        return value == null ? defaultValue : value;
    }

    public boolean getBooleanAttribute(String attribute) throws HyphenateException {
        Boolean value = bool(attribute);
        if (value == null) {
            throw missing(attribute);
        }
        return value;
    }

    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Boolean value = bool(attribute);
        return value == null ? defaultValue : value;
    }

    /** The attributes, by name (a copy) */
    public Map<String, Object> ext() {
        synchronized (attributes) {
            return new LinkedHashMap<String, Object>(attributes);
        }
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }

    // ------------------------------------------------------------------ inside

    private void putAttribute(String attribute, Object value) {
        if (attribute == null) {
            return;
        }
        synchronized (attributes) {
            attributes.put(attribute, value);
        }
    }

    private Object attribute(String attribute) {
        synchronized (attributes) {
            return attributes.get(attribute);
        }
    }

    private Long number(String attribute) {
        Object value = attribute(attribute);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    private Boolean bool(String attribute) {
        Object value = attribute(attribute);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true") || text.equals("1")) {
                return true;
            }
            if (text.equalsIgnoreCase("false") || text.equals("0")) {
                return false;
            }
        }
        return null;
    }

    private HyphenateException missing(String attribute) {
        return new HyphenateException(EMError.GENERAL_ERROR, "attribute " + attribute + " not found");
    }

    /** A long number as text, like the server's message ids: the time and a random tail */
    private static String newMsgId() {
        synchronized (RANDOM) {
            return System.currentTimeMillis() + String.format(java.util.Locale.US, "%06d", RANDOM.nextInt(1000000));
        }
    }
}
