/*
 * Stand-in for the voice SDK's io.agora.rtc.Constants (see RtcEngine): the client roles the app sets.
 */
package io.agora.rtc;

public class Constants {
    /** Sends and receives audio (and video): the others in a live-broadcast channel see this user. */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    /** Only receives: unseen by the others in a live-broadcast channel. */
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
