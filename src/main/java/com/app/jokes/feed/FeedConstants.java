/*
 * Shared string keys, event action names, activity request codes and tab names that the feed
 * screens use to exchange data and events.
 */
package com.app.jokes.feed;

public class FeedConstants {
    /**
     * FeedService.publishFeed sets this action on the MessageEvent it posts to the default
     * EventBus after a successful publish.
     */
    public static final String eventRefresh = "event_refresh";
    public static final String voicePathKey = "voice_path";
    public static final String voiceDurationKey = "voice_duration";
    public static final String likeUserKey = "likeUser";
    public static final String followUserKey = "followUser";
    public static final String stepUpKey = "stepUp";
    public static final String topicIdKey = "topic_id";
    public static final String topicNameKey = "topic_name";
    public static final String bannerUpdateEvent = "banner_update";
    public static final String editUpdateEvent = "edit_update";
    public static final String eventForbidRefresh = "event_forbid_refresh";

    public static final int feedEditRequestCode = 19001;
    public static final int feedDetailRequestCode = 19902;
    public static final int feedImageRequestCode = 19903;

    public static final String mainTab = "main";
    public static final String commentTab = "comment";

}
