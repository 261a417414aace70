/*
 * Stand-in for the IM SDK's com.hyphenate.EMMessageListener: what the chat manager reports, always on
 * the main thread.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** Messages received (all but commands) */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages received */
    void onCmdMessageReceived(List<EMMessage> messages);

    /** Own messages the receiver has read (read receipts) */
    void onMessageRead(List<EMMessage> messages);

    /** Own messages that reached the receiver (delivery receipts) */
    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    /** A message changed, e.g. its attachment was downloaded */
    void onMessageChanged(EMMessage message, Object change);
}
