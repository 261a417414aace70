/*
 * Holds a constant array of engine video profile codes; the class cannot be instantiated.
 */
package com.io.agoralib;

/**
 * 视频通话可选的画质，按清晰度从低到高排列（取值是引擎 setVideoProfile 的编号：120p、180p、240p、
 * 360p、480p、720p、1080p）。视频聊天用下标 3（360p）。
 */
public class VideoProfiles {

    public static final int[] PROFILES = {0, 10, 20, 30, 40, 50, 60};

    private VideoProfiles() {
    }
}
