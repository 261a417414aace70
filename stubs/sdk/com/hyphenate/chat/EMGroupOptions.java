/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMGroupOptions: how a new group works.
 */
package com.hyphenate.chat;

public class EMGroupOptions {
    public int maxUsers = 200;
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
}
