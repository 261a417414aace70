/*
 * Relative endpoint paths for the feed, comment, topic and message server APIs. FeedService
 * resolves each one with RuntimeData.getURL into a full URL, then appends query parameters for GET
 * requests or sends form fields for POST requests.
 */
package com.app.jokes.feed;

public class FeedApi {
    //获取笑话列表
    public static final String feedsPath = "/api/feeds";
    public static final String feedsLikePath = "/api/feeds/like";
    public static final String feedsLikeAltPath = "/api/feeds/like";
    public static final String feedsUnLikePath = "/api/feeds/un_like";
    public static final String feedsStepPath = "/api/feeds/step";
    public static final String feedsFollowPath = "/api/feeds/follow";
    //获取笑话详情
    public static final String feedsDetailPath = "/api/feeds/detail";
    //评论interface
    public static final String feedCommentsPath = "/api/feed_comments";
    //话题
    public static final String feedTopicsPath = "/api/feed_topics";
    //消息
    public static final String feedMessagesPath = "/api/feed_messages";
    /**
     * clearMessages posts to this path with no form fields.
     */
    public static final String feedMessagesClearPath = "/api/feed_messages/clear";
    //评论点赞
    public static final String feedCommentsLikePath = "/api/feed_comments/like";
    //订阅话题
    public static final String feedTopicsFollowTopicPath = "/api/feed_topics/follow_topic";
    /**
     * followTopic picks this path when isFollow is false and the follow_topic path when it is
     * true.
     */
    public static final String feedTopicsCancelFollowPath = "/api/feed_topics/cancel_follow";
    public static final String feedTopicsFollowTopicListPath = "/api/feed_topics/follow_topic_list";
    /**
     * loadVideoList requests this path with page, per_page and feed_id query parameters.
     */
    public static final String feedsGetVideoListPath = "/api/feeds/get_video_list";
}
