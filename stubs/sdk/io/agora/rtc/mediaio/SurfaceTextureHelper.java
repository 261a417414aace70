/*
 * Stand-in for the voice SDK's io.agora.rtc.mediaio.SurfaceTextureHelper (see RtcEngine): the app only
 * declares a field of this type, so it has no members here.
 */
package io.agora.rtc.mediaio;

public class SurfaceTextureHelper {
}
