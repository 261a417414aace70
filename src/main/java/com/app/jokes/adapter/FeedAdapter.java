/*
 * Displays a scrolling feed of user posts in a ListView, mixes native ad rows in at fixed
 * intervals, and plays at most one post's voice clip at a time. getView picks a row type per item:
 * feed rows are filled from FeedsB data through a cached ViewHolder2, and ad rows are filled with
 * NativeExpressADView instances that insertNativeAds placed. Ad placement is tracked in
 * nativeAdInfos, index-matched to adList, so each placeholder item can be paired back to its ad
 * view. Audio state is shared by playingPosition, playingHolders, audioTimer and each item's
 * countdown fields: startAudioPlayback starts playback, while stopAudio and the timer's finish
 * reset it. Subclasses supply navigation, deletion, topic messages and server actions through the
 * abstract methods.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.jokes.Form.SimpleForm;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.feed2.FeedPresenter;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.NativeADInfo;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.protocol.model.FeedsImageInfo;
import com.app.jokes.widgets.ClickableTopicSpan;
import com.app.jokes.widgets.CopyContentPopup;
import com.app.jokes.widgets.FeedBottomBar;
import com.app.kotlinModule.activity.DouYinVideoActivity;
import com.app.service.AudioPlayManager;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.widget.NoScrollGridView;
import com.example.funnyjokeprojects.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Items are FeedsB objects held by BaseListAdapter; every position lookup here goes through its
 * getItemAt, so a position counts ad placeholders as well as posts.
 */
public abstract class FeedAdapter extends BaseListAdapter<FeedsB> implements AudioPlayManager.AudioLinstener {

    Context context;
    private ListView listView;
    /**
     * The presenter is used to reload lists, to get the current user for the avatar check, and its
     * isFlag() chooses between expandable text and long-press copy.
     */
    private FeedPresenter listener;

    /**
     * adList and nativeAdInfos are paired by index: entry i of nativeAdInfos records the list
     * position and insert flag for ad view i of adList.
     */
    private List<NativeExpressADView> adList;
    private List<NativeADInfo> nativeAdInfos;
    //显示的行数
    private final int collapsedLines = 6;

    /**
     * Sentinel written to playingPosition when no clip is playing, matching its initial -1.
     */
    private final int noPosition = -1;

    /**
     * These three values are stored per feed id in expandStates; STATE_SHORT means the text fits
     * within collapsedLines, so no toggle is shown.
     */
    private final int STATE_SHORT = 1;    //短文

    private final int STATE_COLLAPSED = 2; //收缩的

    private final int STATE_EXPANDED = 3;  //展开的

    private HashMap<String, Boolean> followFlags = new HashMap<>();

    /**
     * Maps the playing position to the holder of the row showing it, so a click on another row, or
     * stopAudio, can reset that row's icon, label and animation.
     */
    private HashMap<Integer, ViewHolder2> playingHolders;

    private ImageLoader imageLoader = new ImageLoader(0);

    /**
     * Keyed by feed id rather than position, so a post keeps its collapsed or expanded state when
     * rows are recycled or ad placeholders shift positions.
     */
    private HashMap<String, Integer> expandStates = new HashMap<>();

    /**
     * Adapter position of the item whose clip is playing, or -1 when none.
     */
    private int playingPosition = -1;

    /**
     * When true, the info line shows only the location, without the separator or the creation
     * time.
     */
    private boolean compact = false;

    /**
     * Gap between ad slots; with 10 the slots are list positions 10, 20, 30 and so on.
     */
    private int adInterval=10;//默认是每10条插入一条广告

    /**
     * Set by onResume so the next insertNativeAds call takes the re-insert branch instead of only
     * placing pending ads.
     */
    private boolean isResumed=false;//判断是否从后台切换到前台

    /**
     * The ListView is kept as well as passed to the base, because getFeedView reads its visible
     * range to decide whether the playing row has scrolled away.
     */
    public FeedAdapter(Context context, FeedPresenter listener, ListView listView) {
        super(listView);
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        playingHolders = new HashMap<>();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty action marks a post row (type 0); any other action, such as the "nativeAd"
        // placeholders, gets an ad row (type 1).
        return getItemAt(position).action.equals("") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay 2 because getItemViewType only returns 0 or 1, and ListView requires every
        // type to be below this count.
        return 2;
    }

    public List<NativeExpressADView> getAdList() {
        return adList;
    }

    /**
     * 插入广告
     *
     * @param adList
     */
    public void insertNativeAds(List<NativeExpressADView> adList) {

        List<FeedsB> feedsBeans;
        // Only the first non-empty list is copied; later calls keep that first copy, and an empty
        // list with no earlier copy leaves the method doing nothing.
        if (this.adList == null && adList.size() > 0) {
            this.adList = new ArrayList<>();
            this.adList.addAll(adList);
        }

        if (this.adList != null && this.adList.size() > 0) {
            feedsBeans = getItems();
            // First placement: one NativeADInfo is created per ad, whether or not its slot already
            // fits in the list.
            if (nativeAdInfos == null) {
                if (nativeAdInfos == null) {
                    nativeAdInfos = new ArrayList<>();
                }
                // Slots are computed as absolute positions in ascending order, so earlier
                // placeholders are already counted; with 25 posts and 3 ads, position 10 is filled
                // (size 26), then 20 (size 27), while 30 exceeds 27 and stays pending.
                for (int i = 0; i < adList.size(); i++) {
                    //确定位置
                    int position = i * adInterval + 10;

                    NativeADInfo nativeADInfo = new NativeADInfo();
                    nativeADInfo.position = position;
                    nativeADInfo.isInsert = false;
                    nativeAdInfos.add(nativeADInfo);
                    // Using <= lets a placeholder be appended exactly at the end of the list.
                    if (position <= feedsBeans.size()) {
                        FeedsB feedsBean = new FeedsB();
                        feedsBeans.add(position, feedsBean);
                        feedsBean.action = "nativeAd";
                        nativeADInfo.isInsert = true;
                    }
                }
            } else if (isResumed){  //从后台切换到前台强制刷新广告位置
                for (int i = 0; i < nativeAdInfos.size(); i++) {
                    NativeADInfo nativeADInfo = nativeAdInfos.get(i);
                    if (nativeADInfo.isInsert) {
                        nativeADInfo.isInsert = false;
                        // If the list is now shorter than the slot, the flag stays false, so the
                        // next non-resumed call places this ad once enough posts exist.
                        if (nativeADInfo.position <= feedsBeans.size()) {
                            FeedsB feedsBean = new FeedsB();
                            feedsBeans.add(nativeADInfo.position, feedsBean);
                            feedsBean.action = "nativeAd";
                            nativeADInfo.isInsert = true;
                        }
                        nativeAdInfos.set(i, nativeADInfo);
                    }
                }
                // Cleared so that only the first insertion after a resume re-adds placeholders;
                // later calls only fill pending slots.
                isResumed = false;
            } else{  //插入尚未插入的广告
                for (NativeADInfo nativeADInfo : nativeAdInfos) {
                    if (!nativeADInfo.isInsert) {
                        if (nativeADInfo.position <= feedsBeans.size()) {
                            FeedsB feedsBean = new FeedsB();
                            feedsBeans.add(nativeADInfo.position, feedsBean);
                            feedsBean.action = "nativeAd";
                            nativeADInfo.isInsert = true;
                        }
                    }
                }
            }
            // Only reached when there is at least one ad, so a call with no ads does not refresh
            // the list.
            notifyDataSetChanged();
        }
    }


    /**
     * 加载动态
     *
     * @param feedsBeans
     */
    public void addFeeds(List<FeedsB> feedsBeans) {
        // New posts are appended first, then insertNativeAds runs so any pending ad slot the
        // longer list now reaches gets its placeholder.
        if (feedsBeans != null && feedsBeans.size() > 0) {
            addItems(feedsBeans);

            //插入广告
            if (adList != null && adList.size() > 0)
                insertNativeAds(adList);
        } else {//停止更新
            // A null or empty page signals the end of the feed; paging stops and the list is
            // refreshed.
            stopLoadMore();
            notifyDataSetChanged();
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    protected void onResume() {
        // The flag is set before asking the presenter to reload, so the following ad insertion
        // takes the resume branch.
        isResumed=true;
        listener.loadList();
    }

    @Override
    protected void onPause() {
        // Clears the resume flag so a later insertion does not re-add placeholders.
        isResumed=false;
        listener.loadMoreList();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * When true, rows show a delete button instead of the follow icon.
     */
    private boolean editMode;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //注意顺序先判断Type
        int type = getItemViewType(position);
        // Checks the type first because recycled convertViews only match their own type, and an ad
        // row's tag is a NativeAdViewHolder, not a ViewHolder2.
        return type == 0 ? getFeedView(position, convertView, parent) : getNativeAdView(position, convertView, parent);
    }


    private View getNativeAdView(int position, View convertView, ViewGroup parent) {
        NativeAdViewHolder holder;

        // A new ad row is inflated only when nothing is recycled; otherwise its container is
        // reused and may still hold a previous ad view.
        if (convertView == null) {
            holder = new NativeAdViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_native_ad, parent, false);

            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.layout_native_ad);

            convertView.setTag(holder);

        } else
            holder = (NativeAdViewHolder) convertView.getTag();
        LogUtil.log("FeedAdapter", "getNativeAdView:position=" + position);
        if (nativeAdInfos != null && nativeAdInfos.size() > 0) {
            // Searches for the ad whose recorded slot equals this position and is marked inserted;
            // the loop index i is used to take the matching view from adList.
            for (int i = 0; i < nativeAdInfos.size() && null != this.adList; i++) {

                NativeADInfo nativeADInfo = nativeAdInfos.get(i);

                if (position == nativeADInfo.position && nativeADInfo.isInsert) {

                    NativeExpressADView nativeExpressADView = this.adList.get(i);
                    // When the bound data reports pattern type 2, the loop stops and the container
                    // keeps whatever it already held.
                    if (2 == nativeExpressADView.getBoundData().getAdPatternType()) {
                        break;
                    }
                    // Stops early when this ad view is already the container's first child, so the
                    // same ad is not removed, re-added and rendered again.
                    if (holder.adContainer.getChildCount() > 0 && holder.adContainer.getChildAt(0) == nativeExpressADView) {
                        break;
                    }
                    if (holder.adContainer.getChildCount() > 0) {
                        holder.adContainer.removeAllViews();
                    }
                    // The container is cleared before adding, so a recycled row never shows two
                    // ads; render() is called on each newly attached view.
                    holder.adContainer.addView(nativeExpressADView);
                    nativeExpressADView.render();
                }
            }
        }
        return convertView;
    }

    public class NativeAdViewHolder {
        FrameLayout adContainer;
    }

    /**
     * Binds one post: header fields, voice clip, playback restore, follow or delete button,
     * topic-prefixed text, video cover or image grid, and the row click. Listeners are replaced on
     * every bind because the holder may be recycled from another post.
     */
    public View getFeedView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_content, parent, false);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.txt_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.txt_info);
            holder.sexView = (TextView) convertView.findViewById(R.id.txt_sex);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.img_follow);
            holder.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.grid_view);
            holder.audioLayout = convertView.findViewById(R.id.layout_audio);
            holder.contentLayout = convertView.findViewById(R.id.layout_content);
            holder.contentText = (TextView) convertView.findViewById(R.id.expand_text_view);
            holder.expandView = (TextView) convertView.findViewById(R.id.tv_expand);
            holder.removeView = convertView.findViewById(R.id.img_remove);
            holder.voiceBg = (ImageView) convertView.findViewById(R.id.img_voice_bg);
            holder.audioTimeText = (TextView) convertView.findViewById(R.id.txt_audio_timer);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.icon_play_audio);
            holder.videoLayout = convertView.findViewById(R.id.layout_play_video);
            holder.videoCover = (ImageView) convertView.findViewById(R.id.img_video_url);
            holder.topTag = (ImageView) convertView.findViewById(R.id.img_topic_top);
            holder.feedView = convertView.findViewById(R.id.view_feed);
            holder.bottomBar = convertView.findViewById(R.id.item_feed_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // A null item leaves the recycled view as it was and returns it unchanged.
        final FeedsB feed = getItemAt(position);
        if (feed != null) {
            if (!TextUtils.isEmpty(feed.getAvatar_small_url())) {
                imageLoader.displayImage(feed.getAvatar_small_url(), holder.avatar, R.drawable.avatar_default_round);
            } else {
                holder.avatar.setImageResource(R.drawable.avatar_default_round);
            }

            holder.nickname.setText(!TextUtils.isEmpty(feed.getNickname()) ? feed.getNickname() : "");

            // The age text appears only for positive ages; the drawable padding is set to 0
            // otherwise so the icon sits without a gap.
            if (feed.getAge() > 0) {
                holder.sexView.setText(feed.getAge() + "");
                holder.sexView.setCompoundDrawablePadding(5);
            } else {
                holder.sexView.setText("");
                holder.sexView.setCompoundDrawablePadding(0);
            }

            // Sex 0 gets the woman background and icon; every other value gets the man style.
            if (feed.getSex() == 0) {   //女生
                holder.sexView.setBackground(loadDrawable(R.drawable.shape_details_woman));
                holder.sexView.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(R.drawable.icon_room_gril), null, null, null);
            } else {   // 男
                holder.sexView.setBackground(loadDrawable(R.drawable.shape_details_man));
                holder.sexView.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(R.drawable.icon_room_boy), null, null, null);
            }

            StringBuffer info = new StringBuffer();
            // Locations containing "null" are skipped; with location "X" and compact false the
            // line becomes "X  |  " followed by the time formatted from getCreated_at.
            if (!TextUtils.isEmpty(feed.getLocation()) && !feed.getLocation().contains("null")) {
                info.append(feed.getLocation() + "");
                if (!compact) {
                    info.append("  |  ");
                }
            }
            if (!TextUtils.isEmpty(feed.getCreated_at_text()) && !compact) {
                info.append(CommonUtils.formatCreatedAt((long) feed.getCreated_at()) + "");
            }
            if (!TextUtils.isEmpty(info)) {
                holder.infoText.setText(info.toString());
            } else {
                holder.infoText.setText("");
            }

            //声音
            final AnimationDrawable animation = (AnimationDrawable) holder.voiceBg.getBackground();

            // The voice block appears only with both a URL and a positive duration; otherwise it
            // is hidden, though the visibility and rebind checks below still run.
            if (!TextUtils.isEmpty(feed.getVoice_file_url()) && feed.getDuration() > 0) {
                holder.audioLayout.setVisibility(View.VISIBLE);
                holder.audioTimeText.setText(CommonUtils.formatDuration(feed.getDuration()) + "");
                final ViewHolder2 finalHolder = holder;
                // Tapping stops any clip already playing: playback, timer, that item's countdown
                // and that row's UI are reset. Tapping the playing row again ends there, so it
                // works as a stop toggle; tapping another row then starts this post's clip.
                holder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //停止其他的播放
                        if (playingPosition > -1) {
                            if (AudioPlayManager.instance().isPlaying()) {
                                AudioPlayManager.instance().stop();
                            }
                            if (null != animation && animation.isRunning()) {
                                animation.stop();
                            }
                            if (audioTimer != null) {
                                audioTimer.cancel();
                                audioTimer = null;
                            }
                            // Clearing the countdown keeps the earlier row from restarting
                            // playback when it is bound again.
                            if (getItemAt(playingPosition).isCountDown()) {
                                getItemAt(playingPosition).setRemin_duration(0);
                                getItemAt(playingPosition).setCountDown(false);
                            }
                            if (playingHolders != null && playingHolders.containsKey(playingPosition)) {
                                ViewHolder2 holder = playingHolders.get(playingPosition);
                                TextView audioTimeText = holder.audioTimeText;
                                ImageView playLogo = holder.playIcon;
                                ImageView bgView = holder.voiceBg;
                                audioTimeText.setText(CommonUtils.formatDuration(getItemAt(playingPosition).getDuration()) + "");
                                playLogo.setSelected(false);
                                AnimationDrawable animation = (AnimationDrawable) bgView.getBackground();
                                if (null != animation && animation.isRunning()) {
                                    animation.selectDrawable(0);
                                    animation.stop();
                                }
                                playingHolders.remove(playingPosition);
                                playingHolders.clear();
                            }
                            finalHolder.playIcon.setSelected(false);
                            finalHolder.audioTimeText.setText(CommonUtils.formatDuration(getItemAt(playingPosition).getDuration()) + "");
                            // Same row tapped: playingPosition returns to -1 and nothing new
                            // starts.
                            if (playingPosition == position) {
                                playingPosition = -1;
                                return;
                            }
                        }

                        // The countdown field holds the end time in epoch seconds; at time 1000 s
                        // with a 15 s clip it stores 1015, which the rebind check below compares
                        // against the clock.
                        final long remainDuration = (System.currentTimeMillis() / 1000 + feed.getDuration());  //当前时间+语音时长=播放结束时间
                        feed.setRemin_duration(remainDuration);
                        feed.setCountDown(true);
                        playingPosition = position;
                        playingHolders.put(position, finalHolder);
                        // The first play uses the whole duration in milliseconds, for example
                        // 15000 for a 15 s clip.
                        startAudioPlayback(getItemAt(position).getVoice_file_url(), animation, finalHolder.audioTimeText, finalHolder.playIcon, feed.getDuration() * 1000);
                    }
                });
            } else {
                holder.audioLayout.setVisibility(View.GONE);
            }

            // 这个周期内存在可见的
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            // When the playing position lies outside the range tested against the visible rows,
            // the shared timer is cancelled and this row's running animation is reset to its first
            // frame.
            if (playingPosition > -1 && (playingPosition < listView.getFirstVisiblePosition() - 1 || playingPosition > listView.getLastVisiblePosition() - 1)) {
                if (audioTimer != null) {
                    audioTimer.cancel();
                    audioTimer = null;
                }
                if (null != animation && animation.isRunning()) {
                    animation.selectDrawable(0);
                    animation.stop();
                    holder.playIcon.setSelected(false);
                    holder.audioTimeText.setText(CommonUtils.formatDuration(getItemAt(position).getDuration()) + "");
                }

            }
            // Restores playback on the row being bound when it is the playing item and its
            // countdown end is still ahead; an end time in the past does nothing.
            if (position == playingPosition && getItemAt(playingPosition).isCountDown() && getItemAt(position).getRemin_duration() > 0) {
                long timeNow = System.currentTimeMillis() / 1000; //当前时间
                if (getItemAt(position).getRemin_duration() > timeNow) {   //正常播放
                    if (audioTimer != null) {
                        audioTimer.cancel();
                        audioTimer = null;
                    }
                    // Remaining time in milliseconds; with end 1015 and now 1008 it is 7000, and
                    // startAudioPlayback issues play for the URL again with a fresh 7000 ms timer.
                    long remainTime = (int) (getItemAt(position).getRemin_duration() - timeNow) * 1000; //秒转毫秒
                    startAudioPlayback(getItemAt(position).getVoice_file_url(), animation, holder.audioTimeText, holder.playIcon, remainTime);
                }
            }


            // Only other users' avatars open a profile; for the current user's own post the
            // listener is removed so a recycled listener cannot fire.
            if (feed.getUser_id() != listener.getCurrentUser().getId()) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserForm userForm = new UserForm();
                        userForm.user_id = feed.getUser_id();
                        userForm.src = "feeds";
                        AppController.getRouter().openUserDetails(userForm);
                    }
                });
            } else holder.avatar.setOnClickListener(null);


            // A new bottom bar is made on each bind; comment taps open the feed details and its
            // actions are sent through requestAction.
            final FeedBottomBar bottomBar = new FeedBottomBar(context, feed, holder.bottomBar) {


                @Override
                protected void onSharePopupShown() {

                }

                @Override
                protected void onCommentClicked() {
                    FeedNavigator.getInstance().openFeedDetails(feed);
                }

                @Override
                protected void postAction(String action, String feedId) {
                    requestAction(action, feedId);
                }
            };

            //编辑，删除
            if (editMode) {
                // Edit mode hides the follow icon and lets the remove button ask for confirmation
                // before deleteFeed is called with this id and position.
                holder.removeView.setVisibility(View.VISIBLE);
                holder.followIcon.setVisibility(View.GONE);
                holder.removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirm(feed.getId(), position);
                    }
                });
            } else {
                holder.removeView.setVisibility(View.GONE);
                // No follow icon on the current user's own posts or on authors already followed.
                if (AppController.getInstance().getCurrentUser().getId() == feed.getUser_id()) {
                    holder.followIcon.setVisibility(View.GONE);
                } else {
                    if (feed.isIs_follow()) {
                        holder.followIcon.setVisibility(View.GONE);
                    } else {
                        holder.followIcon.setVisibility(View.VISIBLE);
                    }
                    // The shared followClickListener reads the post from the icon's tag, so the
                    // tag is set with the listener.
                    if (!feed.isIs_follow()) {
                        holder.followIcon.setTag(feed);
                        holder.followIcon.setOnClickListener(followClickListener);
                    }
                }
            }

            //动态内容
            //？ #话题话题# 话题内容?
            if (!TextUtils.isEmpty(feed.getContent())) {
                if (!TextUtils.isEmpty(feed.getFeed_topic_name())) {
                    // The span covers the leading space plus "#topic#"; for topic "abc" the length
                    // is 5 + 1 = 6, so in " #abc# hi" characters 0 to 5 are clickable and the
                    // content follows.
                    int conTentStartLen = ("#" + feed.getFeed_topic_name() + "#").length() + 1; //1为空格
                    String topicAndContent = " #" + feed.getFeed_topic_name() + "# " + feed.getContent();

                    SpannableString contentString = new SpannableString(topicAndContent);
                    contentString.setSpan(new ClickableTopicSpan(topicClickListener, this.buildMessageForm(feed)), 0, conTentStartLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.contentText.setText(contentString);
                    // LinkMovementMethod is needed for the ClickableTopicSpan to receive taps.
                    holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.contentText.setText(feed.getContent());
                }

                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                // A post with only a topic still shows the content area, holding just the
                // clickable topic text.
                if (!TextUtils.isEmpty(feed.getFeed_topic_name())) {

                    holder.contentLayout.setVisibility(View.VISIBLE);
                    int len = ("#" + feed.getFeed_topic_name() + "#").length() + 1;  //第一处空格
                    String topicAndContent = " #" + feed.getFeed_topic_name() + "# ";

                    SpannableString contentString = new SpannableString(topicAndContent);
                    contentString.setSpan(new ClickableTopicSpan(topicClickListener, this.buildMessageForm(feed)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentText.setText(contentString);
                    holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                }
            }

            // Expand or copy handling is set up only when the text view holds something besides
            // whitespace.
            if (!TextUtils.isEmpty(holder.contentText.getText().toString().trim())) {

                // When the presenter's isFlag() is false, long text gets the collapse toggle;
                // otherwise a long press builds a copy popup over the raw content.
                if (!listener.isFlag()) {
                    setupExpandText(holder.contentText, holder.expandView, holder, feed);
                } else {
                    holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long press unconsumed, so other handling
                            // of the event still runs.
                            CopyContentPopup copyPopup = new CopyContentPopup(context, feed.getContent(), v);
                            return false;
                        }
                    });
                }
            }

            // Video needs both a file URL and a cover URL; it replaces the image grid, and without
            // either the grid is bound instead.
            if (feed.getVideo() != null && !TextUtils.isEmpty(feed.getVideo().getVideo_file_url()) && !TextUtils.isEmpty(feed.getVideo().getVideo_image_file_url())) {

                holder.videoLayout.setVisibility(View.VISIBLE);
                // The frame is resized before the cover loads; see resizeVideoView for the sizes
                // used.
                resizeVideoView(feed.getVideo().getWidth(), feed.getVideo().getHeight(), holder.videoLayout);
                holder.imageGrid.setVisibility(View.GONE);
                imageLoader.displayImage(feed.getVideo().getVideo_image_file_url(), holder.videoCover, R.drawable.img_video_default);
                holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopAudio();
                        // Audio stops on any tap, but the player opens only when both dimensions
                        // are positive.
                        if (feed.getVideo().getHeight() > 0 && feed.getVideo().getWidth() > 0) {  //高度大于0才播放
                            SimpleForm simpleForm = new SimpleForm();
                            simpleForm.setFeedsB(feed);
                            //进入视频播放页
                            AppController.getActivityController().startActivity(DouYinVideoActivity.class, simpleForm);
                        }
                    }
                });
            } else {
                holder.videoLayout.setVisibility(View.GONE);
                setupImageGrid(feed, feed.getFeed_images(), holder.imageGrid);
            }

            holder.topTag.setVisibility(feed.isTop() ? View.VISIBLE : View.GONE);

            // Opening a post stops audio and bumps the browse count locally, so the bottom bar
            // shows the new number before the details open.
            holder.feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    if (null != bottomBar) {
                        feed.setBrowse_num((feed.getBrowse_num() + 1));
                        bottomBar.setReadNums(feed.getBrowse_num());
                    }
                    openFeedDetail(feed);
                }
            });

        }
        return convertView;
    }


    /**
     * This acts only while a position is recorded and a holder is stored. It resets that row's
     * icon, label and animation. playingPosition and the item's countdown fields are cleared as
     * well.
     */
    void stopAudio() {
        if (playingHolders != null && playingHolders.size() > 0 && playingPosition >= 0) {
            if (AudioPlayManager.instance().isPlaying() || AudioPlayManager.instance().isPaused()) {
                AudioPlayManager.instance().stop();
            }
            if (audioTimer != null) {
                audioTimer.cancel();
                audioTimer = null;
            }
            ViewHolder2 lastHolder = playingHolders.get(playingPosition);
            if (lastHolder != null) {
                TextView timeText = lastHolder.audioTimeText;
                ImageView bgView = lastHolder.voiceBg;
                ImageView logoView = lastHolder.playIcon;
                logoView.setSelected(false);
                AnimationDrawable animation = (AnimationDrawable) bgView.getBackground();
                timeText.setText(CommonUtils.formatDuration(getItemAt(playingPosition).getDuration()) + "");
                if (null != animation && animation.isRunning()) {
                    animation.stop();
                    animation.selectDrawable(0);
                }
            }
            // The countdown is cleared so that binding this row again does not restart playback
            // through the check in getFeedView.
            getItemAt(playingPosition).setRemin_duration(0);
            getItemAt(playingPosition).setCountDown(false);
            playingHolders.clear();
            playingPosition = noPosition;
        }
    }

    /**
     * Carries topic id, topic name, feed id and top flag to the topic span.
     */
    public MessageForm buildMessageForm(FeedsB feed) {
        MessageForm messageForm = new MessageForm();
        messageForm.setTopicId(feed.getFeed_topic_id());
        messageForm.setTopicName(feed.getFeed_topic_name());
        messageForm.setFeedId(feed.getId());
        messageForm.setTop(feed.isTop());
        return messageForm;
    }


    /**
     * Sizes come from the screen width: at 1080 px wide a landscape video gets 1080 by 648, a
     * square one 1080 by 1080, and a portrait one 648 by 1080. Zero or negative dimensions leave
     * the view's current layout parameters unchanged.
     */
    private void resizeVideoView(int width, int height, View areaView) {
        if (width > 0 && height > 0) {
            if (width > height) {   //宽屏幕

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), (int) (ScreenUtil.getScreenWidth(context) * 0.6));
                areaView.setLayoutParams(layoutParams);

            } else if (width == height) {   //正常屏幕

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenWidth(context));
                areaView.setLayoutParams(layoutParams);
            } else {   //竖屏幕

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(context) * 0.6), ScreenUtil.getScreenWidth(context));
                areaView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The AudioLinstener callbacks take no action; the countdown timer drives the row's playback
     * UI.
     */
    @Override
    public void onStartPlay(String audioUri) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(int error) {

    }


    public CountDownTimer getAudioTimer() {
        return audioTimer;
    }

    /**
     * Views looked up once per inflated post row and reused on every bind through the convertView
     * tag.
     */
    public class ViewHolder2 {
        private CircleImageView avatar;
        private TextView nickname;
        private TextView infoText;
        private ImageView followIcon;
        private TextView sexView;
        private NoScrollGridView imageGrid;
        private View audioLayout;
        private View contentLayout;
        private TextView contentText;
        private TextView expandView;
        private View removeView;
        private ImageView voiceBg;
        private ImageView playIcon;
        private TextView audioTimeText;
        private View videoLayout;
        private ImageView videoCover;
        private ImageView topTag;

        private View feedView;
        private View bottomBar;
    }

    /**
     * One listener serves every row: it sends "followUser" with the author's id, marks the post as
     * followed so later binds hide the icon, and hides the icon at once.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedsB feed = (FeedsB) v.getTag();

            requestAction("followUser", feed.getUser_id() + "");
            feed.setIs_follow(true);
            v.setVisibility(View.GONE);
        }
    };

    // 点击话题
    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the MessageForm found in the clicked view's tag to sendMessage; a view
            // without a tag is ignored.
            if (v.getTag() != null) {
                sendMessage((MessageForm) v.getTag());
            }
        }
    };

    /**
     * Hooks for subclasses: topic messages, feed details, image preview, deletion after
     * confirmation, and server actions such as follow.
     */
    public abstract void sendMessage(MessageForm msgform);

    public abstract void openFeedDetail(FeedsB feed);

    public abstract void openImagePreview(FeedsB feed, ArrayList<ImageItem> fImages, int pos);

    public abstract void deleteFeed(String feedId, int position);

    public abstract void requestAction(String action, String id);

    /**
     * Shared by every row; a non-null value means a countdown is running, and startAudioPlayback
     * will not start another.
     */
    private CountDownTimer audioTimer;

    /**
     * Starts animation, icon state, playback and a one-second countdown together.
     */
    synchronized void startAudioPlayback(String voiceFileUrl, final AnimationDrawable animation, final TextView audioTimeText, final ImageView playLogo, final long remainTime) {

        // When a timer already exists the whole call is ignored, which is why every caller cancels
        // and nulls audioTimer first.
        if (audioTimer == null) {
            if (null != animation) {
                animation.start();
            }

            playLogo.setSelected(true);
            AudioPlayManager.instance().play(voiceFileUrl);
            audioTimer = new CountDownTimer(remainTime, 1000) {
                @Override
                public void onTick(long time) {

                    // Whole seconds left, truncated; 6900 ms shows as 6.
                    int seconds = (int) (time / 1000);
                    audioTimeText.setText(CommonUtils.formatDuration(seconds) + "");
                }

                @Override
                public void onFinish() {
                    // On finish the playing item's countdown and playingPosition are reset and the
                    // label shows the full duration again; the label, icon and animation used are
                    // the ones captured when playback started.
                    audioTimer.cancel();
                    audioTimer = null;
                    getItemAt(playingPosition).setRemin_duration(0);
                    getItemAt(playingPosition).setCountDown(false);
                    audioTimeText.setText(CommonUtils.formatDuration(getItemAt(playingPosition).getDuration()) + "");
                    Log.i("FeedAdapter", "text:" + CommonUtils.formatDuration(getItemAt(playingPosition).getDuration()));
                    playingPosition = noPosition;
                    playLogo.setSelected(false);
                    AudioPlayManager.instance().stop();
                    animation.selectDrawable(0);
                    animation.stop();
                }
            }.start();
        }
    }


    /**
     * Only the confirm button calls deleteFeed; cancelling does nothing.
     */
    void showDeleteConfirm(final String feedId, final int position) {

        ConfirmDialog.getInstance().show(context, "确认删除", "删除后就不能找回来了!", "取消", "删除", "", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteFeed(feedId, position);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Object obj) {

            }
        });
    }

    /**
     * Loads drawables through the context's resources.
     */
    private Drawable loadDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * 内容超过6行时折叠，可展开/收起
     *
     * @param contentText
     * @param expandButton
     * @param holder
     */
    private void setupExpandText(final TextView contentText, final TextView expandButton, ViewHolder2 holder, final FeedsB feed) {
        // State is looked up by feed id; -1 means this post has not been measured yet.
        int state = -1;
        if (expandStates.containsKey(feed.getId())) {
            state = expandStates.get(feed.getId());
        }
        if (state == -1) {
            // The line count is only known after layout, so a one-shot pre-draw listener measures
            // it before the first frame.
            holder.contentText.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // Removed at once so the check runs a single time per bind, not on
                            // every redraw.
                            contentText.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            // Over 6 lines the text is clamped and marked collapsed; 6 or fewer
                            // marks it short and hides the toggle. Returning true lets this frame
                            // draw.
                            if (contentText.getLineCount() > collapsedLines) {  // getLineCount() 6行

                                // 设置默认显示行数为6
                                contentText.setMaxLines(collapsedLines);

                                expandButton.setVisibility(View.VISIBLE);
                                expandButton.setText("全文");
                                //收缩
                                expandStates.put(feed.getId(), STATE_COLLAPSED);

                            } else {
                                expandButton.setVisibility(View.GONE);
                                expandStates.put(feed.getId(), STATE_SHORT);
                            }
                            return true;
                        }
                    });

            // Unlimited lines before measuring, so a recycled view clamped to 6 reports the full
            // count.
            contentText.setMaxLines(Integer.MAX_VALUE);
        } else {
            // Already measured posts restore their saved state without waiting for a redraw.
            switch (state) {
                case STATE_SHORT:
                    holder.expandView.setVisibility(View.GONE);
                    break;
                case STATE_COLLAPSED:  //收缩的
                    holder.contentText.setMaxLines(collapsedLines);
                    holder.expandView.setVisibility(View.VISIBLE);
                    holder.expandView.setText("全文");
                    break;
                case STATE_EXPANDED:   // 展开的
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                    holder.expandView.setVisibility(View.VISIBLE);
                    holder.expandView.setText("收起");
                    break;
            }
        }


        holder.expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Short posts match neither branch, so a click on them changes nothing.
                int state = expandStates.get(feed.getId());

                if (state == STATE_COLLAPSED) {    //收起转展开
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setText("收起");
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, loadDrawable(R.drawable.img_close_fulltext), null);

                    expandStates.put(feed.getId(), STATE_EXPANDED);
                } else if (state == STATE_EXPANDED) {  //展开转收起
                    contentText.setMaxLines(collapsedLines);
                    expandButton.setText("全文");
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, loadDrawable(R.drawable.img_open_fulltext), null);
                    expandStates.put(feed.getId(), STATE_COLLAPSED);
                }
            }
        });
    }

    /**
     * An empty or null list hides the grid, so a recycled row does not keep another post's images.
     */
    private void setupImageGrid(FeedsB feed, final List<FeedsImageInfo> images, final NoScrollGridView imageGrid) {
        if (images == null || images.size() == 0) {
            imageGrid.setVisibility(View.GONE);
            return;
        }

        imageGrid.setVisibility(View.VISIBLE);
        // Column count follows the image count: 1 gives one column, 2 or 4 give a 2-column square,
        // and any other count uses 3.
        if (images.size() == 1) {
            imageGrid.setNumColumns(1);
        } else if (images.size() == 2 || images.size() == 4) {
            imageGrid.setNumColumns(2);
        } else {
            imageGrid.setNumColumns(3);
        }

        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, images);
        imageGrid.setAdapter(imageGridAdapter);


        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Builds the preview list from images with a non-empty URL, keeping each original
                // index in setType, and passes the grid's clicked index unchanged.
                ArrayList<ImageItem> imgList = new ArrayList<>();
                for (int j = 0; j < images.size(); j++) {
                    if (!TextUtils.isEmpty(images.get(j).image_url)) {
                        ImageItem img = new ImageItem();
                        img.setPath(images.get(j).image_url);
                        img.setHeight(images.get(j).height);
                        img.setWidth(images.get(j).width);
                        img.setType(j);
                        imgList.add(img);
                    }
                }
                if (imgList != null && imgList.size() > 0) {
                    openImagePreview(feed, imgList, i);
                }
            }
        });
    }

}
