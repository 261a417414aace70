/*
 * Stand-in for the voice SDK's io.agora.rtc.video.VideoCanvas (see RtcEngine): where a user's video is
 * drawn. The app only passes null to RtcEngine.setupRemoteVideo, so it has no members here.
 */
package io.agora.rtc.video;

public class VideoCanvas {
}
