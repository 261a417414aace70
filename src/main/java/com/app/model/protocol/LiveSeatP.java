/*
 * Plain seat record with only public fields and no accessors; unset numbers read 0, flags false
 * and strings null.
 */
package com.app.model.protocol;

public class LiveSeatP extends BaseProtocol {
    public String avatar_100x100_url;
    public String avatar_small_url;
    public boolean can_play_music;
    public int id;
    public boolean isByHost;
    public String medal_image_url;
    public boolean microphone;
    public String nickname;
    public int rank;
    public int room_id;
    public int status;
    public int user_id;
}
