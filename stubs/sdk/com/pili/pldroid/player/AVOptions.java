/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.AVOptions: the player's options by key.
 * PLMediaPlayer (on android.media.MediaPlayer) reads "open-retry-times" (how often opening is retried
 * before the error is reported), "timeout" (ms allowed for opening) and "accurate-seek" (1: seek to
 * the exact frame). "mediacodec", "fast-open" and "prefer-format" choose the SDK's own decoder and
 * protocol; MediaPlayer makes those choices itself, so they are kept but change nothing.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }

    int getInteger(String key, int fallback) {
        Integer value = integers.get(key);
        return value != null ? value : fallback;
    }
}
