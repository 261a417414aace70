/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMMucSharedFile: a file shared in a group. The app
 * only names the type (EMGroupChangeListener.onSharedFileAdded); group file sharing is not served.
 */
package com.hyphenate.chat;

public class EMMucSharedFile {
}
