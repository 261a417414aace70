/*
 * Presenter for a feed screen that, depending on mode, pages either the main feed list or one
 * feed's comments. It also handles follows, likes, comments, banners and a related-video list
 * through the shared FeedService. Each list keeps its last response as paging state: the first
 * load passes null and builds a fresh callback, and later loads pass the stored response and reuse
 * that callback. When the stored page is the last one, finishHandler ends loading instead of
 * sending a request. Results go back to the FeedsDetailsView, to a toast on the current activity,
 * to a VideoViewAdapter or, for banners, to an EventBus event.
 */
package com.app.jokes.feed2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.activity.CoreActivity;
import com.app.activity.YWBaseActivity;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.FeedCommentP;
import com.app.jokes.protocol.FeedsP;
import com.app.jokes.protocol.MessageEvent;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.SimpleResultP;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.protocol.model.FeedsNamesValue;
import com.app.jokes.view.FeedsDetailsView;
import com.app.kotlinModule.videoadapter.VideoViewAdapter;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.BannerP;
import com.app.util.SharedPrefs;
import com.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedPresenter extends BasePresenter {

    FeedsDetailsView view;
    private FeedService feedRepository;
    /**
     * Last page of main feeds and the paging state for loadMoreMainFeeds; the view constructor
     * starts it as an empty FeedsP.
     */
    private FeedsP feeds;
    /**
     * Last page of comments, used the same way by loadMoreComments.
     */
    private FeedCommentP comments;
    /**
     * Query filters sent with every main-feed request; only the view constructor creates it, so
     * the setters below need that constructor.
     */
    private FeedsNamesValue requestParams;

    private String feedId = "";
    /**
     * Either "main" or "comment" selects what loadList and loadMoreList fetch; any other value,
     * including the empty default, makes both do nothing.
     */
    private String mode = "";
    private boolean flag = false;


    private DataCallback<FeedsP> feedsCallback;
    private DataCallback<FeedCommentP> commentsCallback;
    private DataCallback<FeedCommentB> commentResultCallback;
    private DataCallback<SimpleResultP> likeCallback;
    private DataCallback<FeedsP> relatedCallback;
    private DataCallback<FeedsB> feedDetailCallback;
    private DataCallback<BannerP> bannerCallback;

    /**
     * Public follow state, set from the empty-page branch of the feed callback and from a
     * successful updateFollowState.
     */
    public boolean selected = false;

    /**
     * Posting message 0 ends the view's loading on a later looper turn when a list has no more
     * pages, so no request is made.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                view.requestDataFinish();
            }
        }
    };

    private UserDetailP userDetail;

    /**
     * Related-video state set by startRelatedVideos: the adapter that receives results, the last
     * related page for paging, and the id of the feed whose video is playing, which is left out of
     * the results.
     */
    private VideoViewAdapter videoView = null;
    private FeedsP relatedFeeds = null;
    private String videoFeedId = "";

    /**
     * Constructor for the related-video path only: it leaves view, requestParams, feeds, comments
     * and userDetail null, so the list, comment and filter methods need the other constructor.
     */
    public FeedPresenter() {
        feedRepository = FeedService.getInstance();
        this.relatedFeeds = new FeedsP();
    }

    public FeedPresenter(FeedsDetailsView view) {
        this.view = view;
        feedRepository = FeedService.getInstance();
        feeds = new FeedsP();
        comments = new FeedCommentP();
        requestParams = new FeedsNamesValue();
        // Snapshot of the current user taken once at construction; followUser updates its
        // is_follow flag in place.
        userDetail = UserManager.getInstance().getCurrentUser();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public UserDetailP getUserDetail() {
        return userDetail;
    }

    public void setUserId(int user_id) {
        requestParams.user_id = user_id;
    }

    public void setType(String type) {
        requestParams.type = type;
    }

    public String getType() {
        return requestParams.type;
    }

    public void setFeedTopicId(String feed_topic_id) {
        requestParams.feed_topic_id = feed_topic_id;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public BaseView getBaseView() {
        return view;
    }

    public void loadList() {
        if (mode.equals("main")) {
            loadMainFeeds();
        } else if (mode.equals("comment")) {
            loadComments();
        }
    }

    /**
     * Builds a new callback for this fresh load, which loadMoreMainFeeds then reuses; the
     * previous-page argument is null here and the stored page there.
     */
    void loadMainFeeds() {
        initFeedsCallback();
        feedRepository.loadFeeds(requestParams, null, feedsCallback);
    }

    void loadMoreMainFeeds() {
        // Example: current_page 5 with total_page 5 stops here and only ends loading, while
        // current_page 2 with total_page 5 requests again with the stored page. A null feeds skips
        // the check and requests.
        if (feeds != null && feeds.getCurrent_page() >= feeds.getTotal_page()) {
            finishHandler.sendEmptyMessage(0);
        } else {
            feedRepository.loadFeeds(requestParams, feeds, feedsCallback);
        }
    }

    private void initFeedsCallback() {
        feedsCallback = new DataCallback<FeedsP>() {
            @Override
            public void dataCallback(FeedsP object) {
                onResult(object);
            }

            public void onResult(FeedsP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        if (p.getFeeds() != null
                                && p.getFeeds().size() > 0) {
                            // Stores the page before the pinned feeds are added, and since the
                            // same list is changed below, the stored page's feed list also holds
                            // them.
                            feeds = p;
                            // pinned feeds are placed at the head of the first page
                            if (p.getCurrent_page() == 1
                                    && p.getTop_feeds() != null
                                    && p.getTop_feeds().size() > 0) {
                                // Example: page 1 with feeds [a, b, c] and top feeds [x, y]
                                // inserts x at 0 and y at 1, giving [x, y, a, b, c] with x and y
                                // flagged as top. The list from getFeeds must accept add.
                                List<FeedsB> tops = p.getTop_feeds();
                                for (int i = 0; i < tops.size(); i++) {
                                    tops.get(i).setTop(true);
                                    p.getFeeds().add(i, tops.get(i));
                                }
                            }
                            view.showFeeds(p);
                        } else {
                            // An empty page does not replace the stored feeds; it records the
                            // follow flag it carries and tells the view the request is finished.
                            selected = p.isIs_follow();
                            view.finishRequest();
                        }
                    }
                    // Reached for any response that checkCallbackData accepts, including error
                    // replies; a rejected response skips it.
                    view.requestDataFinish();
                }
            }
        };
    }

    public void loadMoreList() {
        if (mode.equals("main")) {
            loadMoreMainFeeds();
        } else if (mode.equals("comment")) {
            loadMoreComments();
        }
    }

    public void followUser(String user_id) {
        // Integer.valueOf throws NumberFormatException if user_id is not a decimal integer, before
        // any request is sent.
        feedRepository.followUser(Integer.valueOf(user_id),
                new DataCallback<GeneralResultP>() {
                    @Override
                    public void dataCallback(GeneralResultP object) {
                        onResult(object);
                    }

                    public void onResult(GeneralResultP p) {
                        if (checkCallbackData(p, false)) {
                            if (p.isErrorNone()) {
                                // A successful reply may still carry text in error_reason; it is
                                // shown as a toast, which needs the current activity to be a
                                // CoreActivity.
                                if (!TextUtils.isEmpty(p.getError_reason())) {
                                    ((CoreActivity) RuntimeData.getInstance()
                                            .getCurrentActivity()).showToast(
                                            p.getError_reason());
                                }
                                // Updates the cached user object so later reads of getUserDetail
                                // see the follow without a reload.
                                if (userDetail != null) {
                                    userDetail.setIs_follow(true);
                                }
                            }
                        }
                    }
                });
    }

    public void likeFeed(boolean is_listener, String feed_id) {
        feedRepository.likeFeed(is_listener, feed_id,
                new DataCallback<SimpleResultP>() {
                    @Override
                    public void dataCallback(SimpleResultP object) {
                        onResult(object);
                    }

                    public void onResult(SimpleResultP p) {
                        if (checkCallbackData(p, false)) {
                            if (p.isErrorNone()) {
                                // The null check matters because the no-argument constructor
                                // leaves view unset.
                                if (view != null) {
                                    view.hideLoading();
                                }
                            }
                        }
                    }
                });
    }

    public void dislikeFeed(boolean is_listener, String feed_id) {
        feedRepository.stepFeed(is_listener, feed_id,
                new DataCallback<SimpleResultP>() {
                    @Override
                    public void dataCallback(SimpleResultP object) {
                        onResult(object);
                    }

                    public void onResult(SimpleResultP p) {
                    }
                });
    }

    /**
     * Fetches one feed; its callback only checks the result for null, without checkCallbackData,
     * before showing the detail.
     */
    public void loadFeedDetail(String bussiness_id) {
        initFeedDetailCallback();
        feedRepository.getFeedDetail(bussiness_id, feedDetailCallback);
    }

    private void initFeedDetailCallback() {
        feedDetailCallback = new DataCallback<FeedsB>() {
            @Override
            public void dataCallback(FeedsB object) {
                onResult(object);
            }

            public void onResult(FeedsB p) {
                if (p != null) {
                    view.showFeedsDetail(p);
                }
            }
        };
    }

    public void loadComments() {
        initCommentsCallback();
        // Starts the comment list for the id given by setFeedId; if that was never called, the id
        // stays the empty string.
        feedRepository.loadComments(feedId, null, commentsCallback);
    }

    private void initCommentsCallback() {
        commentsCallback = new DataCallback<FeedCommentP>() {
            @Override
            public void dataCallback(FeedCommentP object) {
                onResult(object);
            }

            public void onResult(FeedCommentP p) {
                if (checkCallbackData(p, false)) {
                    if (p != null) {
                        if (p.isErrorNone()) {
                            comments = p;
                            view.showComments(p);
                        }
                    }
                }
                // Unlike the main feed callback, loading ends after every comment response,
                // including ones checkCallbackData rejects.
                view.requestDataFinish();
            }
        };
    }

    /**
     * Same last-page rule as loadMoreMainFeeds, applied to the stored comment page; needs
     * loadComments first so that commentsCallback exists.
     */
    public void loadMoreComments() {
        if (comments != null
                && comments.getCurrent_page() >= comments.getTotal_page()) {
            finishHandler.sendEmptyMessage(0);
        } else {
            feedRepository.loadComments(feedId, comments, commentsCallback);
        }
    }

    public void postComment(String note, String topid, String reply_id) {
        initCommentCallback();
        feedRepository.postComment(note, topid, reply_id, commentResultCallback);
    }

    private void initCommentCallback() {
        commentResultCallback = new DataCallback<FeedCommentB>() {
            @Override
            public void dataCallback(FeedCommentB object) {
                onResult(object);
            }

            public void onResult(FeedCommentB p) {
                if (p != null) {
                    // An error_code of 0 counts as success and adds the new comment to the view;
                    // the toast below shows error_reason when it has text and a fixed message
                    // otherwise.
                    if (p.getError_code() == 0) {
                        if (view != null) {
                            view.showComment(p);
                        }
                    }
                    if (TextUtils.isEmpty(p.getError_reason())) {
                        ((CoreActivity) RuntimeData.getInstance()
                                .getCurrentActivity()).showToast("评论成功!");
                    } else {
                        ((CoreActivity) RuntimeData.getInstance()
                                .getCurrentActivity()).showToast(p
                                .getError_reason());
                    }
                }
            }
        };
    }

    /**
     * A null context falls back to the one from RuntimeData. The type decides the action:
     * "followUser" follows, "likeUser" calls openFlower when the context is a YWBaseActivity and
     * then likes, and any other value dislikes. A null type throws NullPointerException.
     */
    public void handleAction(Context context, String type, String feed_id) {
        if (context == null) {
            context = RuntimeData.getInstance().getContext();
        }
        if (type.equals("followUser")) {
            followUser(feed_id);
        } else if (type.equals("likeUser")) {
            if (context != null && context instanceof YWBaseActivity) {
                ((YWBaseActivity) context).openFlower();
            }
            likeFeed(false, feed_id);
        } else {
            dislikeFeed(false, feed_id);
        }
    }


    public void likeComment(String feed_mod_id, int status) {
        // The status is captured by the callback and handed to view.setAdStatus once the request
        // succeeds.
        initLikeCallback(status);
        feedRepository.deleteFeed(feed_mod_id, likeCallback);
    }

    private void initLikeCallback(final int status) {
        likeCallback = new DataCallback<SimpleResultP>() {
            @Override
            public void dataCallback(SimpleResultP object) {
                onResult(object);
            }

            public void onResult(SimpleResultP p) {
                if (checkCallbackData(p, false)) {
                    if (p != null) {
                        if (p.isErrorNone()) {
                            // Any text in error_reason on a successful reply goes to
                            // requestDataFail before the status is applied.
                            if (!TextUtils.isEmpty(p.getError_reason())) {
                                view.requestDataFail(p.getError_reason());
                            }
                            view.setAdStatus(status);
                        }

                    }
                }
            }
        };
    }

    public void subscribeTopic(String keyword) {
        feedRepository.likeComment(keyword, new DataCallback<SimpleResultP>() {
            @Override
            public void dataCallback(SimpleResultP object) {
                onResult(object);
            }

            public void onResult(SimpleResultP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        // Text on a successful reply is passed on through requestDataFail, while a
                        // reply that is not error-free shows nothing here.
                        if (!TextUtils.isEmpty(p.getError_reason())) {
                            view.requestDataFail(p.getError_reason());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each link in the chain is checked for null, so the timer is cancelled only when the
        // view, its comment presenter and the timer all exist.
        if (view != null && view.getCommentPresenter() != null && view.getCommentPresenter().getAudioTimer() != null) {
            view.getCommentPresenter().getAudioTimer().cancel();
        }
    }

    /**
     * Throttles banner requests by the time saved under banner_timer: a stored 0 always fetches,
     * and otherwise CommonUtils.hasElapsed compares it with now using 10. The local flag hides the
     * field of the same name, which stays untouched.
     */
    public void loadBanners() {
        long startTime = SharedPrefs.getInstance().getLong("banner_timer");
        boolean flag = false;
        if (startTime == 0) {
            flag = true;
        } else {
            flag = CommonUtils.hasElapsed(startTime, System.currentTimeMillis(), 10);
        }
        if (flag) {
            initBannerCallback();
            feedRepository.getBanners(2, bannerCallback);
        }
    }

    void initBannerCallback() {
        bannerCallback = new DataCallback<BannerP>() {
            @Override
            public void dataCallback(BannerP object) {
                onResult(object);
            }

            public void onResult(BannerP p) {
                if (checkCallbackData(p, false)) {
                    if (p != null) {
                        if (p.isErrorNone()) {
                            if (p.getFeed_banners() != null
                                    && p.getFeed_banners().size() > 0) {
                                // The timestamp is saved only when banners arrive, so an empty,
                                // failed or rejected reply leaves the throttle open and the next
                                // loadBanners call fetches again.
                                SharedPrefs.getInstance().putLong("banner_timer",
                                        System.currentTimeMillis());
                                MessageForm form = new MessageForm();
                                form.setListBanners(p.getFeed_banners());
                                form.setMessage("banner_update");
                                // Delivers the banners through an EventBus post with the message
                                // "banner_update" rather than through the view, so subscribers to
                                // MessageEvent on the default bus receive them.
                                EventBus.getDefault().post(
                                        new MessageEvent(form));
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Both arguments must be non-null or nothing happens; the adapter and the playing feed's id
     * are stored before loadRelated, because its request and its callback need them.
     */
    public void startRelatedVideos(VideoViewAdapter currentViewAdapter, FeedsB item) {
        if (currentViewAdapter != null && item != null) {
            videoView = currentViewAdapter;
            videoFeedId = item.getId();
            loadRelated();
        }
    }

    public void updateFollowState(String favorite_type, final boolean state,
                                  final ImageView imageView) {
        feedRepository.followTopic(favorite_type, state,
                new DataCallback<SimpleResultP>() {
                    @Override
                    public void dataCallback(SimpleResultP object) {
                        onResult(object);
                    }

                    public void onResult(SimpleResultP p) {
                        if (checkCallbackData(p, false)) {
                            if (p.isErrorNone()) {
                                // The button state changes only after the server confirms, so a
                                // failed request leaves the ImageView as it was.
                                selected = state;
                                imageView.setSelected(selected);
                                if (!TextUtils.isEmpty(p.getError_reason())) {
                                    view.requestDataFail(p.getError_reason());
                                }
                            }
                        }
                    }
                });
    }


    private void initRelatedCallback() {
        relatedCallback = new DataCallback<FeedsP>() {
            @Override
            public void dataCallback(FeedsP object) {
                onResult(object);
            }

            public void onResult(FeedsP p) {
                if (checkCallbackData(p, false)) {
                    if (p != null) {
                        if (p.isErrorNone()) {
                            if (p.getFeeds() != null
                                    && p.getFeeds().size() > 0 && videoView != null) {
                                // Stored before filtering, so paging follows the server's pages
                                // even when no item in this page survives the filter.
                                relatedFeeds = p;
                                // keep only other feeds that carry a playable video
                                List<FeedsB> tempList = new ArrayList<>();
                                for (FeedsB b : p.getFeeds()) {
                                    // Example: with videoFeedId "12", feeds 12 and 15 that have
                                    // video URLs and feed 20 without a video, only 15 is passed
                                    // on; an empty videoFeedId passes nothing.
                                    if (b.getVideo() != null && !TextUtils.isEmpty(b.getVideo().getVideo_file_url())
                                            && !TextUtils.isEmpty(videoFeedId)
                                            && !videoFeedId.equals(b.getId())) {
                                        tempList.add(b);
                                    }
                                }
                                if (tempList != null && tempList.size() > 0) {
                                    videoView.onItemsLoaded(tempList);
                                }
                            }

                        }
                    }
                }
            }
        };
    }

    public void loadMoreRelated() {
        // Loads the next related page only while current_page is below total_page, using the id
        // set by startRelatedVideos; on the last page it does nothing and posts no finish message.
        if (relatedFeeds != null && relatedFeeds.getCurrent_page() < relatedFeeds.getTotal_page()) {
            feedRepository.loadVideoList(relatedFeeds, videoFeedId, relatedCallback);
        }
    }
    /**
     * Rebuilds the related callback and passes null as the previous page, starting the related
     * list over for videoFeedId.
     */
    public void loadRelated() {
        initRelatedCallback();
        feedRepository.loadVideoList(null, videoFeedId, relatedCallback);
    }
}
