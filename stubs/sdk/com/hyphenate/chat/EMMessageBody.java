/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMMessageBody: what a message carries.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
