/*
 * The feed endpoints of the replacement API server (stand-in, see ApiServer): the calls of the app's
 * FeedService (com.app.jokes.feed.FeedApi paths): feed lists, publishing, likes and steps, following
 * an author, details, comments and their likes, topics and following them, feed messages, deleting
 * one's own feed, and the video feeds of the swipe player. The feed tabs (/api/feeds/types) are
 * UserEndpoints'.
 *
 * Tables (seed-feeds.json):
 * - feeds: id, user_id, created_at (seconds), content, location, feed_topic_id, file_type,
 *   voice_file_url, duration (seconds), feed_images ([{image_url, image_big_url, width, height}]),
 *   video ({video_file_url, video_image_file_url, width, height}), video_duration, video_image_size,
 *   like_user_ids, step_user_ids (user ids, each once), like_users_num, step_users_num,
 *   comment_users_num, share_num, browse_num (kept in step with the lists), isTop (pinned at the head
 *   of the newest list), essence (shown in the essence tab).
 * - feed_comments: id, feed_id, user_id, content, reply_comment_id (0 = none), created_at,
 *   like_user_ids, like_users_num.
 * - feed_topics: id, name, image_url, user_id (who made it), created_at, follower_ids, browse_num,
 *   browse_user_ids.
 * - feed_messages: id, user_id (to whom), from_user_id, type (1 comment, 2 like, 3 reply), content,
 *   feed_id, reply_user_id (type 3: whose comment was answered), created_at, is_read. A new one
 *   is pushed to its user on the long connection: {action "unread_message_notice", type
 *   "feed_message", message_num (their unread ones)}.
 * - feed_reads: user_id, last_feed_id (the newest feed the user's newest list has shown).
 * Follows of authors live on the users rows ("follows" / "followers", see UserEndpoints).
 */
package com.yougeng.server;

import static com.yougeng.server.UserEndpoints.array;
import static com.yougeng.server.UserEndpoints.bool;
import static com.yougeng.server.UserEndpoints.contains;
import static com.yougeng.server.UserEndpoints.id;
import static com.yougeng.server.UserEndpoints.intOf;
import static com.yougeng.server.UserEndpoints.now;
import static com.yougeng.server.UserEndpoints.pageAnswer;
import static com.yougeng.server.UserEndpoints.pageOf;
import static com.yougeng.server.UserEndpoints.reason;
import static com.yougeng.server.UserEndpoints.removeId;
import static com.yougeng.server.UserEndpoints.timeText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FeedEndpoints {
    static final String FEEDS = "feeds";
    static final String COMMENTS = "feed_comments";
    static final String TOPICS = "feed_topics";
    static final String MESSAGES = "feed_messages";
    static final String READS = "feed_reads";

    static final int TYPE_COMMENT = 1;
    static final int TYPE_LIKE = 2;
    static final int TYPE_REPLY = 3;

    static final int MAX_IMAGES = 9;
    static final int MAX_TOPIC_NAME = 20;
    /** A feed with this many likes counts as essence even when not picked by hand. */
    static final int ESSENCE_LIKES = 3;

    private static final Pattern IMAGE_FIELD = Pattern.compile("feed_image(\\d+)");

    /** The server these endpoints answer for: its address makes upload paths full URLs. */
    private final ApiServer server;

    private FeedEndpoints(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        FeedEndpoints feeds = new FeedEndpoints(server);
        server.route("/api/feeds", feeds::feeds);
        server.route("/api/feeds/like", call -> feeds.mark(call, "like_user_ids", "like_users_num", true));
        server.route("/api/feeds/un_like", call -> feeds.mark(call, "like_user_ids", "like_users_num", false));
        server.route("/api/feeds/step", call -> feeds.mark(call, "step_user_ids", "step_users_num", true));
        server.route("/api/feeds/follow", FeedEndpoints::followAuthor);
        server.route("/api/feeds/detail", feeds::detail);
        server.route("/api/feeds/get_video_list", feeds::videoList);
        server.route("/api/feed_comments", FeedEndpoints::comments);
        server.route("/api/feed_comments/like", FeedEndpoints::likeComment);
        server.route("/api/feed_topics", FeedEndpoints::topics);
        server.route("/api/feed_topics/follow_topic", call -> followTopic(call, true));
        server.route("/api/feed_topics/cancel_follow", call -> followTopic(call, false));
        server.route("/api/feed_topics/follow_topic_list", FeedEndpoints::followedTopics);
        server.route("/api/feed_messages", feeds::messages);
        server.route("/api/feed_messages/clear", FeedEndpoints::clearMessages);
    }

    // ---------------------------------------------------------------- feeds

    /** GET: a page of feeds; POST: publish; DELETE: delete one's own feed. */
    JsonObject feeds(ApiServer.Call call) throws ApiServer.ApiError {
        if ("POST".equals(call.method)) {
            return publish(call);
        }
        if ("DELETE".equals(call.method)) {
            return delete(call);
        }
        return feedList(call);
    }

    /**
     * page, per_page, type (new / essence / follow / video / voice / image / text; other = all),
     * feed_topic_id, user_id (0 = any): FeedsP, newest first. Page 1 of the newest list puts the
     * pinned feeds in top_feeds (and leaves them out of feeds) and counts in increased_feed_num the
     * feeds that came since the viewer's last look. A topic's list counts a browse of the topic
     * and answers its feed_num, browse_num, browse_users_num and whether the viewer follows it.
     */
    JsonObject feedList(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject viewer = call.user();
        String type = call.param("type", "");
        String topicId = call.param("feed_topic_id", "");
        int userId = call.intParam("user_id", 0);
        int page = Math.max(1, call.intParam("page", 1));
        boolean newest = topicId.isEmpty() && userId <= 0 && (type.isEmpty() || type.equals("new"));
        JsonObject topic = null;
        if (!topicId.isEmpty()) {
            topic = requireRow(call.store, TOPICS, topicId, "话题不存在");
        }

        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> pinned = new ArrayList<>();
        for (JsonObject row : newestFirst(call.store.table(FEEDS))) {
            if (userId > 0 && intOf(row, "user_id", 0) != userId) {
                continue;
            }
            if (topic != null && !str(row, "feed_topic_id").equals(str(topic, "id"))) {
                continue;
            }
            if (!ofType(call.store, row, type, viewer)) {
                continue;
            }
            if (newest && bool(row, "isTop")) {
                pinned.add(row);
            } else {
                rows.add(row);
            }
        }

        JsonObject answer = pageAnswer(call, rows.size());
        answer.add("feeds", feedArray(call.store, pageOf(call, rows), viewer));
        JsonArray tops = new JsonArray();
        if (newest && page == 1) {
            for (JsonObject row : pinned) {
                JsonObject feed = feed(call.store, row, viewer);
                feed.addProperty("isTop", true);
                tops.add(feed);
            }
        }
        answer.add("top_feeds", tops);
        answer.addProperty("increased_feed_num", newest && page == 1 && viewer != null ? newSinceLastLook(call.store, viewer) : 0);
        answer.addProperty("feed_num", rows.size() + (newest ? pinned.size() : 0));
        if (topic != null) {
            if (page == 1) {
                topic.addProperty("browse_num", intOf(topic, "browse_num", 0) + 1);
                if (viewer != null && !contains(array(topic, "browse_user_ids"), id(viewer))) {
                    array(topic, "browse_user_ids").add(id(viewer));
                }
            }
            answer.addProperty("browse_num", intOf(topic, "browse_num", 0));
            answer.addProperty("browse_users_num", array(topic, "browse_user_ids").size());
            answer.addProperty("is_follow", viewer != null && contains(array(topic, "follower_ids"), id(viewer)));
        } else if (userId > 0) {
            answer.addProperty("is_follow", viewer != null && contains(array(viewer, "follows"), userId));
        }
        return answer;
    }

    /** Whether a feed belongs in the list of this type, as viewer sees it. */
    static boolean ofType(Store store, JsonObject row, String type, JsonObject viewer) {
        switch (type) {
            case "essence":
                return bool(row, "essence") || array(row, "like_user_ids").size() >= ESSENCE_LIKES;
            case "follow":
                return viewer != null && contains(array(viewer, "follows"), intOf(row, "user_id", 0));
            case "video":
                return hasVideo(row);
            case "voice":
                return !str(row, "voice_file_url").isEmpty();
            case "image":
                return array(row, "feed_images").size() > 0;
            case "text":
                return !hasVideo(row) && str(row, "voice_file_url").isEmpty() && array(row, "feed_images").size() == 0;
            default:
                return true;
        }
    }

    /** Feeds newer than the last one the viewer's newest list showed; the newest now counts as seen. */
    static int newSinceLastLook(Store store, JsonObject viewer) {
        int newestId = 0;
        for (JsonObject row : store.table(FEEDS)) {
            newestId = Math.max(newestId, id(row));
        }
        JsonObject read = null;
        for (JsonObject row : store.table(READS)) {
            if (intOf(row, "user_id", 0) == id(viewer)) {
                read = row;
            }
        }
        if (read == null) {
            read = new JsonObject();
            read.addProperty("user_id", id(viewer));
            read.addProperty("last_feed_id", newestId);
            store.insert(READS, read);
            return 0;
        }
        int last = intOf(read, "last_feed_id", 0);
        int count = 0;
        for (JsonObject row : store.table(FEEDS)) {
            if (id(row) > last) {
                count++;
            }
        }
        read.addProperty("last_feed_id", newestId);
        return count;
    }

    /**
     * Multipart: content, location, feed_topic_id, duration, voice_file, feed_image<i> with
     * feed_image<i>_size ("<w>x<h>"), file_type, video_file, video_image_file, video_image_size,
     * video_duration. Files come as upload URLs (/files/...), or as text when the app had no local
     * file. A feed needs some text, a picture, a voice or a video; the topic must exist.
     */
    JsonObject publish(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject row = new JsonObject();
        row.addProperty("user_id", id(me));
        row.addProperty("created_at", now());
        String content = call.param("content", "").trim();
        row.addProperty("content", content);
        row.addProperty("location", call.param("location", ""));
        String topicId = call.param("feed_topic_id", "");
        if (!topicId.isEmpty()) {
            requireRow(call.store, TOPICS, topicId, "话题不存在");
        }
        row.addProperty("feed_topic_id", topicId);

        String voice = call.param("voice_file", "");
        int duration = Math.max(0, call.intParam("duration", 0));
        if (!voice.isEmpty() && duration == 0) {
            throw new ApiServer.ApiError(-1, "语音的时长不对");
        }
        row.addProperty("voice_file_url", voice);
        row.addProperty("duration", voice.isEmpty() ? 0 : duration);

        Map<Integer, String> imageFields = new TreeMap<>();
        for (String key : call.params.keySet()) {
            Matcher m = IMAGE_FIELD.matcher(key);
            if (m.matches() && !call.param(key, "").isEmpty()) {
                imageFields.put(Integer.parseInt(m.group(1)), key);
            }
        }
        if (imageFields.size() > MAX_IMAGES) {
            throw new ApiServer.ApiError(-1, "最多发" + MAX_IMAGES + "张图片");
        }
        JsonArray images = new JsonArray();
        for (String key : imageFields.values()) {
            int[] size = size(call.param(key + "_size", ""));
            JsonObject image = new JsonObject();
            image.addProperty("image_url", call.param(key));
            image.addProperty("image_big_url", call.param(key));
            image.addProperty("width", size[0]);
            image.addProperty("height", size[1]);
            images.add(image);
        }
        row.add("feed_images", images);

        String videoFile = call.param("video_file", "");
        String videoCover = call.param("video_image_file", "");
        if (!videoFile.isEmpty()) {
            int[] size = size(call.param("video_image_size", ""));
            JsonObject video = new JsonObject();
            video.addProperty("video_file_url", videoFile);
            video.addProperty("video_image_file_url", videoCover);
            video.addProperty("width", size[0]);
            video.addProperty("height", size[1]);
            row.add("video", video);
            row.addProperty("video_duration", Math.max(0, call.intParam("video_duration", 0)));
            row.addProperty("video_image_size", call.param("video_image_size", ""));
        }

        if (content.isEmpty() && images.size() == 0 && voice.isEmpty() && videoFile.isEmpty()) {
            throw new ApiServer.ApiError(-1, "动态的内容不能为空");
        }
        String fileType = call.param("file_type", "");
        if (fileType.isEmpty()) {
            fileType = !videoFile.isEmpty() ? "video" : !voice.isEmpty() ? "voice" : images.size() > 0 ? "image" : "text";
        }
        row.addProperty("file_type", fileType);
        row.add("like_user_ids", new JsonArray());
        row.add("step_user_ids", new JsonArray());
        row.addProperty("like_users_num", 0);
        row.addProperty("step_users_num", 0);
        row.addProperty("comment_users_num", 0);
        row.addProperty("share_num", 0);
        row.addProperty("browse_num", 0);
        row.addProperty("isTop", false);
        row.addProperty("essence", false);
        call.store.insert(FEEDS, row);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", str(row, "id"));
        return answer;
    }

    /** id: the current user's feed is deleted with its comments and messages; others' are refused. */
    JsonObject delete(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject feed = requireRow(call.store, FEEDS, call.param("id", ""), "动态不存在");
        if (intOf(feed, "user_id", 0) != id(me)) {
            throw new ApiServer.ApiError(-1, "不能删除别人的动态");
        }
        call.store.remove(FEEDS, id(feed));
        call.store.table(COMMENTS).removeIf(row -> intOf(row, "feed_id", 0) == id(feed));
        call.store.table(MESSAGES).removeIf(row -> intOf(row, "feed_id", 0) == id(feed));
        return reason("删除成功");
    }

    /**
     * id: the current user likes (or steps on) the feed, once; on = false takes the like back. The
     * author hears of a like in the feed messages.
     */
    JsonObject mark(ApiServer.Call call, String listKey, String countKey, boolean on) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject feed = requireRow(call.store, FEEDS, call.param("id", ""), "动态不存在");
        JsonArray users = array(feed, listKey);
        boolean like = listKey.equals("like_user_ids");
        if (on) {
            if (contains(users, id(me))) {
                throw new ApiServer.ApiError(-1, like ? "已经赞过了" : "已经踩过了");
            }
            users.add(id(me));
            if (like) {
                message(call.store, intOf(feed, "user_id", 0), me, TYPE_LIKE, "赞了这条动态", id(feed), 0);
            }
        } else {
            if (!contains(users, id(me))) {
                throw new ApiServer.ApiError(-1, "还没有赞过");
            }
            removeId(users, id(me));
        }
        feed.addProperty(countKey, users.size());
        JsonObject answer = reason("");
        answer.addProperty(countKey, users.size());
        return answer;
    }

    /** id: the current user follows the user with this id (the author of a feed). */
    static JsonObject followAuthor(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        int userId = call.intParam("id", 0);
        JsonObject user = call.store.find("users", userId);
        if (user == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        if (userId == id(me)) {
            throw new ApiServer.ApiError(-1, "不能关注自己");
        }
        if (contains(array(me, "follows"), userId)) {
            throw new ApiServer.ApiError(-1, "已经关注过了");
        }
        array(me, "follows").add(userId);
        array(user, "followers").add(id(me));
        user.addProperty("new_follower_num", intOf(user, "new_follower_num", 0) + 1);
        return reason(contains(array(user, "follows"), id(me)) ? "关注成功，你们已成为好友" : "关注成功");
    }

    /** id: the feed as FeedsB; each look counts a browse. */
    JsonObject detail(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject feed = requireRow(call.store, FEEDS, call.param("id", ""), "动态已删除");
        feed.addProperty("browse_num", intOf(feed, "browse_num", 0) + 1);
        return feed(call.store, feed, call.user());
    }

    /** page, per_page, feed_id: the video feeds, newest first (the player skips the one it shows). */
    JsonObject videoList(ApiServer.Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : newestFirst(call.store.table(FEEDS))) {
            if (hasVideo(row)) {
                rows.add(row);
            }
        }
        JsonObject answer = pageAnswer(call, rows.size());
        answer.add("feeds", feedArray(call.store, pageOf(call, rows), call.user()));
        return answer;
    }

    // ---------------------------------------------------------------- comments

    /** GET feed_id, page, per_page: the feed's comments, oldest first; POST: comment. */
    static JsonObject comments(ApiServer.Call call) throws ApiServer.ApiError {
        if ("POST".equals(call.method)) {
            return postComment(call);
        }
        JsonObject feed = requireRow(call.store, FEEDS, call.param("feed_id", ""), "动态已删除");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.store.table(COMMENTS)) {
            if (intOf(row, "feed_id", 0) == id(feed)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt(UserEndpoints::id));
        JsonObject viewer = call.user();
        JsonArray list = new JsonArray();
        for (JsonObject row : pageOf(call, rows)) {
            list.add(comment(call.store, row, viewer));
        }
        JsonObject answer = pageAnswer(call, rows.size());
        answer.add("feed_comments", list);
        return answer;
    }

    /**
     * feed_id, content, feed_comment_id (opt, the comment answered): the new comment as
     * FeedCommentB. The author of the feed hears of it, and the author of the answered comment hears
     * of the reply.
     */
    static JsonObject postComment(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject feed = requireRow(call.store, FEEDS, call.param("feed_id", ""), "动态已删除");
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiServer.ApiError(-1, "评论的内容不能为空");
        }
        JsonObject answered = null;
        String answeredId = call.param("feed_comment_id", "");
        if (!answeredId.isEmpty()) {
            answered = requireRow(call.store, COMMENTS, answeredId, "要回复的评论不存在");
            if (intOf(answered, "feed_id", 0) != id(feed)) {
                throw new ApiServer.ApiError(-1, "要回复的评论不在这条动态下");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("feed_id", id(feed));
        row.addProperty("user_id", id(me));
        row.addProperty("content", content);
        row.addProperty("reply_comment_id", answered == null ? 0 : id(answered));
        row.addProperty("created_at", now());
        row.add("like_user_ids", new JsonArray());
        row.addProperty("like_users_num", 0);
        call.store.insert(COMMENTS, row);
        feed.addProperty("comment_users_num", intOf(feed, "comment_users_num", 0) + 1);

        int author = intOf(feed, "user_id", 0);
        int answeredUser = answered == null ? 0 : intOf(answered, "user_id", 0);
        if (answeredUser > 0) {
            message(call.store, answeredUser, me, TYPE_REPLY, content, id(feed), answeredUser);
        }
        if (author != answeredUser) {
            message(call.store, author, me, TYPE_COMMENT, content, id(feed), 0);
        }
        return comment(call.store, row, me);
    }

    /** id: the current user likes the comment, once. */
    static JsonObject likeComment(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject comment = requireRow(call.store, COMMENTS, call.param("id", ""), "评论不存在");
        JsonArray users = array(comment, "like_user_ids");
        if (contains(users, id(me))) {
            throw new ApiServer.ApiError(-1, "已经赞过了");
        }
        users.add(id(me));
        comment.addProperty("like_users_num", users.size());
        JsonObject answer = reason("");
        answer.addProperty("like_users_num", users.size());
        return answer;
    }

    /** A comments row as FeedCommentB, as viewer sees it. */
    static JsonObject comment(Store store, JsonObject row, JsonObject viewer) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(row, "id"));
        JsonObject user = store.find("users", intOf(row, "user_id", 0));
        out.addProperty("user_id", intOf(row, "user_id", 0));
        out.addProperty("nickname", user == null ? "" : str(user, "nickname"));
        out.addProperty("avatar_small_url", user == null ? "" : avatarOf(user));
        out.addProperty("sex", user == null ? 0 : intOf(user, "sex", 0));
        out.addProperty("age", user == null ? 0 : intOf(user, "age", 0));
        out.addProperty("content", str(row, "content"));
        out.addProperty("created_at", intOf(row, "created_at", 0));
        out.addProperty("like_users_num", array(row, "like_user_ids").size());
        out.addProperty("is_liked", viewer != null && contains(array(row, "like_user_ids"), id(viewer)));
        JsonObject answered = store.find(COMMENTS, intOf(row, "reply_comment_id", 0));
        if (answered != null) {
            JsonObject answeredUser = store.find("users", intOf(answered, "user_id", 0));
            if (answeredUser != null) {
                out.add("reply_feed_comment_user", replyUser(answeredUser));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- topics

    /** GET page, per_page, name (opt): topics whose name holds name, most feeds first; POST name: make one. */
    static JsonObject topics(ApiServer.Call call) throws ApiServer.ApiError {
        if ("POST".equals(call.method)) {
            return createTopic(call);
        }
        String name = call.param("name", "").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.store.table(TOPICS)) {
            if (name.isEmpty() || str(row, "name").contains(name)) {
                rows.add(row);
            }
        }
        final Store store = call.store;
        rows.sort((a, b) -> {
            int byFeeds = Integer.compare(feedCount(store, b), feedCount(store, a));
            return byFeeds != 0 ? byFeeds : Integer.compare(id(a), id(b));
        });
        return topicPage(call, rows);
    }

    /**
     * name ("#" around it is dropped): the topic of that name, made now unless it exists, as the
     * only entry of feed_topics.
     */
    static JsonObject createTopic(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        String name = call.param("name", "").replace("#", "").trim();
        if (name.isEmpty()) {
            throw new ApiServer.ApiError(-1, "话题名称不能为空");
        }
        if (name.length() > MAX_TOPIC_NAME) {
            throw new ApiServer.ApiError(-1, "话题名称不能超过" + MAX_TOPIC_NAME + "个字");
        }
        JsonObject topic = null;
        for (JsonObject row : call.store.table(TOPICS)) {
            if (str(row, "name").equals(name)) {
                topic = row;
            }
        }
        if (topic == null) {
            topic = new JsonObject();
            topic.addProperty("name", name);
            topic.addProperty("image_url", "");
            topic.addProperty("user_id", id(me));
            topic.addProperty("created_at", now());
            topic.add("follower_ids", new JsonArray());
            topic.addProperty("browse_num", 0);
            topic.add("browse_user_ids", new JsonArray());
            call.store.insert(TOPICS, topic);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("current_page", 1);
        answer.addProperty("total_page", 1);
        answer.addProperty("total_entries", 1);
        JsonArray list = new JsonArray();
        list.add(topic(call.store, topic));
        answer.add("feed_topics", list);
        return answer;
    }

    /** id: the current user follows the topic (on) or stops following it. */
    static JsonObject followTopic(ApiServer.Call call, boolean on) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        JsonObject topic = requireRow(call.store, TOPICS, call.param("id", ""), "话题不存在");
        JsonArray followers = array(topic, "follower_ids");
        if (on) {
            if (contains(followers, id(me))) {
                throw new ApiServer.ApiError(-1, "已经关注过了");
            }
            followers.add(id(me));
            return reason("关注成功");
        }
        if (!contains(followers, id(me))) {
            throw new ApiServer.ApiError(-1, "还没有关注这个话题");
        }
        removeId(followers, id(me));
        return reason("已取消关注");
    }

    /** page, per_page: the topics the current user follows. */
    static JsonObject followedTopics(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.store.table(TOPICS)) {
            if (contains(array(row, "follower_ids"), id(me))) {
                rows.add(row);
            }
        }
        return topicPage(call, rows);
    }

    static JsonObject topicPage(ApiServer.Call call, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : pageOf(call, rows)) {
            list.add(topic(call.store, row));
        }
        JsonObject answer = pageAnswer(call, rows.size());
        answer.add("feed_topics", list);
        return answer;
    }

    /** A topics row as TopicInfoB. */
    static JsonObject topic(Store store, JsonObject row) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(row, "id"));
        out.addProperty("name", str(row, "name"));
        out.addProperty("image_url", str(row, "image_url"));
        out.addProperty("feed_num", feedCount(store, row));
        out.addProperty("browse_num", intOf(row, "browse_num", 0));
        return out;
    }

    static int feedCount(Store store, JsonObject topic) {
        int n = 0;
        for (JsonObject feed : store.table(FEEDS)) {
            if (str(feed, "feed_topic_id").equals(str(topic, "id"))) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- feed messages

    /** page, per_page: the current user's feed messages, newest first; those shown count as read. */
    JsonObject messages(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : newestFirst(call.store.table(MESSAGES))) {
            if (intOf(row, "user_id", 0) == id(me)) {
                rows.add(row);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : pageOf(call, rows)) {
            row.addProperty("is_read", true);
            list.add(feedMessage(call.store, row));
        }
        JsonObject answer = pageAnswer(call, rows.size());
        answer.add("feed_messages", list);
        return answer;
    }

    /** All of the current user's feed messages are removed. */
    static JsonObject clearMessages(ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = call.requireUser();
        call.store.table(MESSAGES).removeIf(row -> intOf(row, "user_id", 0) == id(me));
        return reason("已清空");
    }

    /** Tells user toId that from did something to feed feedId (nothing when toId is from). */
    static void message(Store store, int toId, JsonObject from, int type, String content, int feedId, int replyUserId) {
        if (toId <= 0 || toId == id(from)) {
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", toId);
        row.addProperty("from_user_id", id(from));
        row.addProperty("type", type);
        row.addProperty("content", content);
        row.addProperty("feed_id", feedId);
        row.addProperty("reply_user_id", replyUserId);
        row.addProperty("created_at", now());
        row.addProperty("is_read", false);
        store.insert(MESSAGES, row);
        // the long connection tells the user how many are unread; the home screen raises its dot
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "unread_message_notice");
        notice.addProperty("type", "feed_message");
        notice.addProperty("message_num", UserEndpoints.unreadFeedMessages(store, toId));
        Push.send(store, toId, notice);
    }

    /** A feed_messages row as FeedsMessageB: who did it, and what the feed shows (picture, text, video). */
    JsonObject feedMessage(Store store, JsonObject row) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(row, "id"));
        out.addProperty("type", intOf(row, "type", 0));
        JsonObject from = store.find("users", intOf(row, "from_user_id", 0));
        out.addProperty("commenter_nickname", from == null ? "" : str(from, "nickname"));
        out.addProperty("commenter_avatar_small_url", from == null ? "" : avatarOf(from));
        out.addProperty("content", str(row, "content"));
        out.addProperty("created_at", intOf(row, "created_at", 0));
        JsonObject feed = store.find(FEEDS, intOf(row, "feed_id", 0));
        out.addProperty("feed_id", feed == null ? "" : str(feed, "id"));
        String image = "";
        if (feed != null && array(feed, "feed_images").size() > 0) {
            image = str(array(feed, "feed_images").get(0).getAsJsonObject(), "image_url");
        } else if (feed != null && hasVideo(feed)) {
            image = str(feed.getAsJsonObject("video"), "video_image_file_url");
        }
        out.addProperty("feed_image_small_url", url(image));
        out.addProperty("feed_content", feed == null ? "" : str(feed, "content"));
        JsonObject video = new JsonObject();
        video.addProperty("video_file_url", feed != null && hasVideo(feed) ? url(str(feed.getAsJsonObject("video"), "video_file_url")) : "");
        out.add("feed_video", video);
        JsonObject replied = store.find("users", intOf(row, "reply_user_id", 0));
        if (replied != null) {
            out.add("reply_user_detail", replyUser(replied));
        }
        return out;
    }

    // ---------------------------------------------------------------- how feeds are shown

    /** A feeds row as FeedsB, as viewer (may be null) sees it. */
    JsonObject feed(Store store, JsonObject row, JsonObject viewer) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(row, "id"));
        int authorId = intOf(row, "user_id", 0);
        JsonObject author = store.find("users", authorId);
        out.addProperty("user_id", authorId);
        out.addProperty("nickname", author == null ? "" : str(author, "nickname"));
        out.addProperty("sex", author == null ? 0 : intOf(author, "sex", 0));
        out.addProperty("age", author == null ? 0 : intOf(author, "age", 0));
        out.addProperty("avatar_url", author == null ? "" : avatarOf(author));
        out.addProperty("avatar_small_url", author == null ? "" : avatarOf(author));
        out.addProperty("current_room_id", author == null ? 0 : intOf(author, "current_room_id", 0));
        out.addProperty("is_follow", viewer != null && contains(array(viewer, "follows"), authorId));
        int createdAt = intOf(row, "created_at", 0);
        out.addProperty("created_at", createdAt);
        out.addProperty("created_at_text", timeText(createdAt));
        for (String key : new String[]{"content", "location", "file_type", "video_image_size"}) {
            out.addProperty(key, str(row, key));
        }
        out.addProperty("voice_file_url", url(str(row, "voice_file_url")));
        out.addProperty("duration", intOf(row, "duration", 0));
        out.addProperty("video_duration", intOf(row, "video_duration", 0));
        JsonArray images = new JsonArray();
        for (JsonElement element : array(row, "feed_images")) {
            JsonObject image = element.getAsJsonObject().deepCopy();
            image.addProperty("image_url", url(str(image, "image_url")));
            image.addProperty("image_big_url", url(str(image, "image_big_url")));
            images.add(image);
        }
        out.add("feed_images", images);
        if (hasVideo(row)) {
            JsonObject video = row.getAsJsonObject("video").deepCopy();
            video.addProperty("video_file_url", url(str(video, "video_file_url")));
            video.addProperty("video_image_file_url", url(str(video, "video_image_file_url")));
            out.add("video", video);
            out.addProperty("video_file_url", str(video, "video_file_url"));
            out.addProperty("video_image_file_url", str(video, "video_image_file_url"));
        }
        JsonObject topic = store.find(TOPICS, intOf(row, "feed_topic_id", 0));
        out.addProperty("feed_topic_id", topic == null ? "" : str(topic, "id"));
        out.addProperty("feed_topic_name", topic == null ? "" : str(topic, "name"));
        out.addProperty("like_users_num", array(row, "like_user_ids").size());
        out.addProperty("step_users_num", array(row, "step_user_ids").size());
        out.addProperty("is_liked", viewer != null && contains(array(row, "like_user_ids"), id(viewer)));
        out.addProperty("is_step", viewer != null && contains(array(row, "step_user_ids"), id(viewer)));
        out.addProperty("comment_users_num", intOf(row, "comment_users_num", 0));
        out.addProperty("share_num", intOf(row, "share_num", 0));
        out.addProperty("share_users_num", intOf(row, "share_num", 0));
        out.addProperty("browse_num", intOf(row, "browse_num", 0));
        out.addProperty("isTop", false);
        return out;
    }

    JsonArray feedArray(Store store, List<JsonObject> rows, JsonObject viewer) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(feed(store, row, viewer));
        }
        return list;
    }

    static boolean hasVideo(JsonObject row) {
        return row.has("video") && row.get("video").isJsonObject()
                && !str(row.getAsJsonObject("video"), "video_file_url").isEmpty();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * An upload path (/files/...) as a full URL of this server, as the app's players need it (the
     * swipe player hands a feed's video URL to the media player as it is); other text stays.
     */
    String url(String path) {
        return path.startsWith("/") ? server.baseUrl() + path : path;
    }

    /** The row of table whose id is the text id, or the refusal reason. */
    static JsonObject requireRow(Store store, String table, String id, String reason) throws ApiServer.ApiError {
        JsonObject row = null;
        try {
            row = store.find(table, Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (row == null) {
            throw new ApiServer.ApiError(-1, reason);
        }
        return row;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt(UserEndpoints::id));
        Collections.reverse(sorted);
        return sorted;
    }

    /** "<w>x<h>" as {w, h}; {0, 0} when it can't be read. */
    static int[] size(String text) {
        String[] parts = text.toLowerCase().split("x");
        try {
            return parts.length == 2 ? new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())} : new int[]{0, 0};
        } catch (NumberFormatException e) {
            return new int[]{0, 0};
        }
    }

    /** The user whose comment was answered: id, nickname, avatar_small_url. */
    static JsonObject replyUser(JsonObject user) {
        JsonObject brief = new JsonObject();
        brief.addProperty("id", id(user));
        brief.addProperty("nickname", str(user, "nickname"));
        brief.addProperty("avatar_small_url", avatarOf(user));
        return brief;
    }

    static String avatarOf(JsonObject user) {
        return !str(user, "avatar_small_url").isEmpty() ? str(user, "avatar_small_url") : str(user, "avatar_url");
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }
}
