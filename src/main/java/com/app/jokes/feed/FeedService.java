/*
 * Builds requests for the feed server API and sends them through HTTPCaller. Paged lists are
 * fetched with GET, actions and publishing are sent as POST form fields, and deletion uses DELETE
 * with RuntimeData's headers. Each method resolves a FeedApi path with RuntimeData.getURL, usually
 * adds only the non-empty parameters, and hands the caller's DataCallback straight to HTTPCaller.
 * The exception is publishFeed, which wraps the callback to post a refresh event and show a toast
 * first. Paged loaders take the previous page result and derive the next page number from it, so a
 * caller passes null to start from page 1.
 */
package com.app.jokes.feed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.app.activity.YWBaseActivity;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.jokes.protocol.FeedCommentP;
import com.app.jokes.protocol.FeedsMessageP;
import com.app.jokes.protocol.FeedsP;
import com.app.jokes.protocol.MessageEvent;
import com.app.jokes.protocol.SimpleResultP;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.protocol.model.FeedsNamesValue;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.GeneralOSSResultP;
import com.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 业务管理模块
 */
public class FeedService extends UserManager {
    /**
     * Public and static, so any code can read or replace the shared service.
     */
    public static FeedService instance;

    public FeedService() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; the check is not
     * synchronized.
     */
    public static FeedService getInstance() {
        if (instance == null) {
            instance = new FeedService();
        }
        return instance;
    }

    /**
     * Requests the page after p while p has more pages, otherwise page 1, with 10 items per page.
     * For example, current_page 2 of total_page 5 requests page 3, while 5 of 5 falls back to page
     * 1. A caller that keeps paging past the end therefore gets the first page again.
     */
    public void loadFeeds(final FeedsNamesValue feedsNamesValue, FeedsP p, final DataCallback<FeedsP> callback) {
        int page = 1;
        if (p != null && p.getCurrent_page() < p.getTotal_page()) {
            page = p.getCurrent_page() + 1;
        }

        String url = RuntimeData.getInstance().getURL(FeedApi.feedsPath);
        url = url + String.format("?page=%d&per_page=%d", page, 10);
        // feedsNamesValue must be non-null. type and feed_topic_id are appended only when
        // non-empty and user_id only when positive, all without URL encoding.
        if (!TextUtils.isEmpty(feedsNamesValue.type)) {
            url = url + "&type=" + feedsNamesValue.type;
        }
        if (!TextUtils.isEmpty(feedsNamesValue.feed_topic_id)) {
            url = url + "&feed_topic_id=" + feedsNamesValue.feed_topic_id;
        }
        if (feedsNamesValue.user_id > 0) {
            url = url + "&user_id=" + feedsNamesValue.user_id;
        }
        HTTPCaller.Instance().get(FeedsP.class, url, callback);
    }

    /**
     * Collects the post's fields for a multipart upload. The voice file, each image and the video
     * cover are built with an extra true argument, while every other value is a plain field. A
     * null feedsB still posts, with no fields.
     */
    public void publishFeed(FeedsB feedsB, final DataCallback<GeneralOSSResultP> callback) {
        String url = RuntimeData.getInstance().getURL(FeedApi.feedsPath);
        List<NameValuePair> files = new ArrayList<>();
        if (feedsB != null) {
            if (!TextUtils.isEmpty(feedsB.getContent())) {
                files.add(new NameValuePair("content", feedsB.getContent()));
            }
            if (!TextUtils.isEmpty(feedsB.getLocation())) {
                files.add(new NameValuePair("location", feedsB.getLocation()));
            }
            if (!TextUtils.isEmpty(feedsB.getFeed_topic_id())) {
                files.add(new NameValuePair("feed_topic_id", "" + feedsB.getFeed_topic_id()));
            }
            if(feedsB.getDuration() > 0){
                files.add(new NameValuePair("duration", "" + feedsB.getDuration()));
            }
            if(!TextUtils.isEmpty(feedsB.getVoice_file_url())){
                files.add(new NameValuePair("voice_file", "" + feedsB.getVoice_file_url(), true));
            }
            if (feedsB.getFeed_images() != null && feedsB.getFeed_images().size() > 0) {
                // Images are numbered by their list index, so an empty url leaves a gap. For
                // example, images [a, empty, c] send feed_image0 and feed_image2, each followed by
                // its _size field.
                for (int i = 0; i < feedsB.getFeed_images().size(); i++) {
                    if (!TextUtils.isEmpty(feedsB.getFeed_images().get(i).image_big_url)) {
                        files.add(new NameValuePair("feed_image" + i, feedsB.getFeed_images().get(i).image_big_url, true));
                        // The size is sent as the first and second entries joined by x, so {720,
                        // 1280} gives 720x1280. It is added only when getImageSize returns a
                        // non-empty array.
                        int[] size = CommonUtils.getImageSize(feedsB.getFeed_images().get(i).image_big_url);
                        if (size.length > 0) {
                            files.add(new NameValuePair("feed_image" + i + "_size", size[0] + "x" + size[1]));
                        }
                    }
                }
            }
            if(!TextUtils.isEmpty(feedsB.getFile_type())){
                files.add(new NameValuePair("file_type", feedsB.getFile_type()));
            }
            if(!TextUtils.isEmpty(feedsB.getVideo_image_file_url())){
                files.add(new NameValuePair("video_image_file", "" + feedsB.getVideo_image_file_url(), true));
            }
            if(!TextUtils.isEmpty(feedsB.getVideo_image_size())){
                files.add(new NameValuePair("video_image_size", feedsB.getVideo_image_size()));
            }
            if(feedsB.getVideo_duration() > 0){
                files.add(new NameValuePair("video_duration", "" + feedsB.getVideo_duration()));
            }
        }

        // Wraps the caller's callback so that side effects run before the result is handed back.
        DataCallback calls = new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                onPublishResult((GeneralOSSResultP)object);
            }

            // A null result posts no event and shows no toast; the caller's callback still gets it.
            public void onPublishResult(GeneralOSSResultP p) {
                if (p != null) {
                    // On success, posts eventRefresh so listening screens can reload, then shows a
                    // success toast.
                    if (p.isErrorNone()) {
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setAction(FeedConstants.eventRefresh);
                        EventBus.getDefault().post(messageEvent);

                        Activity activity = RuntimeData.getInstance().getCurrentActivity();
                        // The toast needs the current activity to be a YWBaseActivity; any other
                        // activity, or none, gets no toast.
                        if(activity != null && activity instanceof YWBaseActivity){
                            ((YWBaseActivity)RuntimeData.getInstance().getCurrentActivity()).showToast("发布成功");
                        }
                    } else {
                        // A failure with an empty error reason shows nothing.
                        if (!TextUtils.isEmpty(p.getError_reason())) {
                            Activity activity = RuntimeData.getInstance().getCurrentActivity();
                            if(activity != null && activity instanceof YWBaseActivity){
                                ((YWBaseActivity) RuntimeData.getInstance().getCurrentActivity()).showToast(p.getError_reason());
                            }
                        }
                    }
                }
                // Reached on success, failure and a null result, after any toast.
                callback.dataCallback(p);
            }
        };

        HTTPCaller.Instance().postFile(GeneralOSSResultP.class, url, files, calls);
    }

    /**
     * If userId is empty, the request is still posted, but with no id field.
     */
    public void followUser(String userId, final DataCallback<SimpleResultP> callback){
        String url = RuntimeData.getInstance().getURL(FeedApi.feedsFollowPath);
        List<NameValuePair> files = new ArrayList<>();
        if (!TextUtils.isEmpty(userId)) {
            files.add(new NameValuePair("id", "" + userId));
        }
        HTTPCaller.Instance().post(SimpleResultP.class, url, files, callback);
    }

    /**
     * The id field is sent only when feedId is non-empty; otherwise an empty form is posted.
     */
    public void likeFeed(boolean isLike, String feedId, final DataCallback<SimpleResultP> callback) {
        List<NameValuePair> files = new ArrayList<>();
        String url = isLike ? RuntimeData.getInstance().getURL(FeedApi.feedsLikePath) : RuntimeData.getInstance().getURL(FeedApi.feedsLikeAltPath);
        if (!TextUtils.isEmpty(feedId)) {
            if (!TextUtils.isEmpty(feedId)) {
                files.add(new NameValuePair("id", "" + feedId));
            }
        }
        HTTPCaller.Instance().post(SimpleResultP.class, url, files, callback);
    }

    public void stepFeed(boolean isStep, String feedId, final DataCallback<SimpleResultP> callback) {
        List<NameValuePair> files = new ArrayList<>();
        // isStep true posts to the un_like path and false posts to the step path.
        String url = isStep ? RuntimeData.getInstance().getURL(FeedApi.feedsUnLikePath) : RuntimeData.getInstance().getURL(FeedApi.feedsStepPath);
        if (!TextUtils.isEmpty(feedId)) {
            if (!TextUtils.isEmpty(feedId)) {
                files.add(new NameValuePair("id", "" + feedId));
            }
        }
        HTTPCaller.Instance().post(SimpleResultP.class, url, files, callback);
    }

    /**
     * With an empty id, the bare detail path is requested with no query.
     */
    public void getFeedDetail(String id, final DataCallback<FeedsB> callback) {
        String url = RuntimeData.getInstance().getURL(FeedApi.feedsDetailPath);
        if (!TextUtils.isEmpty(id)) {
            url = url + "?id=" + id;
        }
        HTTPCaller.Instance().get(FeedsB.class, url, callback);
    }

    /**
     * Each of feed_id, content and feed_comment_id is sent only when its argument is non-empty.
     */
    public void postComment(String feedId, String content, String commId, final DataCallback<FeedCommentB> callback) {
        String url = RuntimeData.getInstance().getURL(FeedApi.feedCommentsPath);
        List<NameValuePair> files = new ArrayList<>();
        if (!TextUtils.isEmpty(feedId)) {
            files.add(new NameValuePair("feed_id", feedId));
        }
        if (!TextUtils.isEmpty(content)) {
            files.add(new NameValuePair("content", content));
        }
        if (!TextUtils.isEmpty(commId)) {
            files.add(new NameValuePair("feed_comment_id", commId));
        }
        HTTPCaller.Instance().post(FeedCommentB.class, url, files, callback);
    }

    /**
     * Uses the same next-page rule as loadFeeds; feed_id is added only when non-empty.
     */
    public void loadComments(String feedId, FeedCommentP p, final DataCallback<FeedCommentP> callback) {
        int page = 1;
        if (p != null && p.getCurrent_page() < p.getTotal_page()) {
            page = p.getCurrent_page() + 1;
        }

        String url = RuntimeData.getInstance().getURL(FeedApi.feedCommentsPath);
        url = url + String.format("?page=%d&per_page=%d", page, 10);
        if (!TextUtils.isEmpty(feedId)) {
            url = url + "&feed_id=" + feedId;
        }
        HTTPCaller.Instance().get(FeedCommentP.class, url, callback);
    }

    public void createTopic(String topicStr, final DataCallback<TopicInfoP> callback) {
        String url = RuntimeData.getInstance().getURL(FeedApi.feedTopicsPath);
        List<NameValuePair> files = new ArrayList<>();
        if (!TextUtils.isEmpty(topicStr)) {
            files.add(new NameValuePair("name", topicStr));
        }
        HTTPCaller.Instance().post(TopicInfoP.class, url, files, callback);
    }

    /**
     * The query is passed through Uri.encode, unlike other parameters here, so spaces and
     * non-ASCII topic names survive in the URL.
     */
    public void searchTopics(TopicInfoP p, String query, final DataCallback<TopicInfoP> callback) {
        int page = 1;
        if (p != null && p.getCurrent_page() < p.getTotal_page()) {
            page = p.getCurrent_page() + 1;
        }

        String url = RuntimeData.getInstance().getURL(FeedApi.feedTopicsPath);
        url = url + String.format("?page=%d&per_page=%d", page, 10);
        if (!TextUtils.isEmpty(query)) {
            url = url + "&name=" + Uri.encode(query);
        }
        HTTPCaller.Instance().get(TopicInfoP.class, url, callback);
    }

    /**
     * feedId is appended unconditionally, so a null id becomes id=null.
     */
    public void deleteFeed(String feedId, final DataCallback<SimpleResultP> callback){
        String url = RuntimeData.getInstance().getURL(FeedApi.feedsPath) + "?id=" + feedId;
        // Sends DELETE with an empty body string and RuntimeData's headers passed explicitly.
        HTTPCaller.Instance().delete(SimpleResultP.class, "", url, RuntimeData.getInstance().getHeaders(), callback);
    }

    /**
     * Pages through messages with the shared next-page rule and no filters.
     */
    public void loadMessages(FeedsMessageP p, final DataCallback<FeedsMessageP> callback) {
        int page = 1;
        if (p != null && p.getCurrent_page() < p.getTotal_page()) {
            page = p.getCurrent_page() + 1;
        }

        String url = RuntimeData.getInstance().getURL(FeedApi.feedMessagesPath);
        url = url + String.format("?page=%d&per_page=%d", page, 10);
        HTTPCaller.Instance().get(FeedsMessageP.class, url, callback);
    }

    public void clearMessages(final DataCallback<SimpleResultP> callback) {
        String url = RuntimeData.getInstance().getURL(FeedApi.feedMessagesClearPath);
        // Posts with a null field list rather than an empty one.
        HTTPCaller.Instance().post(SimpleResultP.class, url, null, callback);
    }

    public void likeComment(String commId, final DataCallback<SimpleResultP> callback) {
        String url = RuntimeData.getInstance().getURL(FeedApi.feedCommentsLikePath);
        List<NameValuePair> files = new ArrayList<>();
        // commId is added even when null or empty, unlike the optional fields elsewhere.
        files.add(new NameValuePair("id", commId));
        HTTPCaller.Instance().post(SimpleResultP.class, url, files, callback);
    }

    public void followTopic(String topicId, boolean isFollow, final DataCallback<SimpleResultP> callback){
        String url = isFollow ? RuntimeData.getInstance().getURL(FeedApi.feedTopicsFollowTopicPath) : RuntimeData.getInstance().getURL(FeedApi.feedTopicsCancelFollowPath);
        List<NameValuePair> files = new ArrayList<>();
        // topicId is always sent, whichever path isFollow selects.
        files.add(new NameValuePair("id", topicId));
        HTTPCaller.Instance().post(SimpleResultP.class, url, files, callback);
    }

    /**
     * Pages through the topics the user follows, using the same next-page rule as the other
     * loaders.
     */
    public void loadFollowedTopics(TopicInfoP p, final DataCallback<TopicInfoP> callback) {
        int page = 1;
        if (p != null && p.getCurrent_page() < p.getTotal_page()) {
            page = p.getCurrent_page() + 1;
        }

        String url = RuntimeData.getInstance().getURL(FeedApi.feedTopicsFollowTopicListPath);
        url = url + String.format("?page=%d&per_page=%d", page, 10);
        HTTPCaller.Instance().get(TopicInfoP.class, url, callback);
    }


    /**
     * Applies the next-page rule to feedsP and always appends feed_id, so a null id becomes
     * feed_id=null.
     */
    public void loadVideoList(FeedsP feedsP, String feedId, DataCallback<FeedsP> callback){
        int page = 1;
        if (feedsP != null && feedsP.getCurrent_page() < feedsP.getTotal_page()) {
            page = feedsP.getCurrent_page() + 1;
        }

        String url = RuntimeData.getInstance().getURL(FeedApi.feedsGetVideoListPath);
        url = url + String.format("?page=%d&per_page=%d", page, 10);
        url = url + "&feed_id=" + feedId;
        HTTPCaller.Instance().get(FeedsP.class, url, callback);
    }
}
