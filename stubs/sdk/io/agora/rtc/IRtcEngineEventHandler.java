/*
 * Stand-in for the voice SDK's io.agora.rtc.IRtcEngineEventHandler: the events RtcEngine reports, each
 * on the main thread. A subclass overrides the ones it wants; the others do nothing.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** One speaker's level: uid 0 is the local user; volume goes from 0 (silent) to 255. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** The call's statistics, handed over when leaving. */
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason: 0 left, 1 dropped (not heard from), 2 became audience. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    /** routing: 0 headset, 1 earpiece, 3 speakerphone. */
    public void onAudioRouteChanged(int routing) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }
}
