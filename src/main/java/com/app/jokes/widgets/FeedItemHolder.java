/*
 * Fills one feed list row from a FeedsB: author header, info line, optional voice clip, text with
 * a clickable topic prefix, either a video cover or an image grid, the follow icon and the bottom
 * action bar. The constructor finds every child view and then calls bindFeed, which sets up all
 * the click handling. Likes, step-ups and follows are applied to the feed object at once and
 * reported through onFeedAction, while topic and image taps go to abstract hooks. Voice playback
 * state lives in audioPlaying and audioTimer, which the play icon's toggle and playAudio keep in
 * step.
 */
package com.app.jokes.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.jokes.Form.SimpleForm;
import com.app.jokes.adapter.ImageGridAdapter;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.protocol.model.FeedsImageInfo;
import com.app.kotlinModule.activity.DouYinVideoActivity;
import com.app.model.RuntimeData;
import com.app.service.AudioPlayManager;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.NoScrollGridView;
import com.example.funnyjokeprojects.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedItemHolder {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView infoView;
    private TextView sexView;
    private ImageView followIcon;
    private NoScrollGridView imageGrid;
    private View contentLayout;
    private TextView contentText;
    private Context context;
    private ImageLoader imageLoader = new ImageLoader(0);
    private TextView expandText;
    private FeedsB feed;
    /**
     * Non-null only while a clip is counting down; playAudio starts nothing while it is set.
     */
    private CountDownTimer audioTimer;
    private View audioLayout;
    private View removeButton;

    private ImageView voiceBg;
    private TextView audioTimerText;
    private ImageView playIcon;
    private AnimationDrawable voiceAnimation;
    /**
     * Flipped by each play-icon tap and reset to false when the countdown ends.
     */
    private boolean audioPlaying = false;
    private View videoLayout;
    private ImageView videoCover;
    private ImageView topIcon;
    private View roomStatusView;
    private LinearLayout likeLayout;
    private LinearLayout stepLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private View bottomBar;
    private ViewGroup bannerContainer;
    private View bannerTotalLayout;
    private TextView highQualityView;

    /**
     * Every id looked up here must exist in convertView, because bindFeed uses the views without
     * null checks.
     */
    public FeedItemHolder(Context context, View convertView, FeedsB feed) {
        this.feed = feed;
        this.context = context;
        avatarView = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
        nameView = (TextView) convertView.findViewById(R.id.txt_name);
        highQualityView = (TextView) convertView.findViewById(R.id.txt_high_quality);
        infoView = (TextView) convertView.findViewById(R.id.txt_info);
        sexView = (TextView) convertView.findViewById(R.id.txt_sex);
        followIcon = (ImageView) convertView.findViewById(R.id.img_follow);
        imageGrid = (NoScrollGridView) convertView.findViewById(R.id.grid_view);
        likeLayout = (LinearLayout) convertView.findViewById(R.id.view_bottom_dianzan);
        stepLayout = (LinearLayout) convertView.findViewById(R.id.view_bottom_stepup);
        commentLayout = (LinearLayout) convertView.findViewById(R.id.view_bottom_comment);
        shareLayout = (LinearLayout) convertView.findViewById(R.id.view_bottom_share);
        audioLayout = convertView.findViewById(R.id.layout_audio);
        contentLayout = convertView.findViewById(R.id.layout_content);
        contentText = (TextView) convertView.findViewById(R.id.expand_text_view);
        expandText = (TextView) convertView.findViewById(R.id.tv_expand);
        removeButton = (View) convertView.findViewById(R.id.img_remove);
        voiceBg = (ImageView) convertView.findViewById(R.id.img_voice_bg);
        audioTimerText = (TextView) convertView.findViewById(R.id.txt_audio_timer);
        playIcon = (ImageView) convertView.findViewById(R.id.icon_play_audio);
        // The voice background must be an AnimationDrawable or this cast fails; bindFeed reads the
        // same background into its own local.
        voiceAnimation = (AnimationDrawable) voiceBg.getBackground();
        playIcon = (ImageView) convertView.findViewById(R.id.icon_play_audio);
        videoLayout = (View) convertView.findViewById(R.id.layout_play_video);
        videoCover = (ImageView) convertView.findViewById(R.id.img_video_url);
        topIcon = (ImageView) convertView.findViewById(R.id.img_topic_top);
        roomStatusView = convertView.findViewById(R.id.layout_room_status);
        bottomBar = convertView.findViewById(R.id.item_feed_bottom);
        bannerContainer = (ViewGroup) convertView.findViewById(R.id.layout_banner);
        bannerTotalLayout = convertView.findViewById(R.id.layout_banner_total);
        bindFeed();
    }

    private void bindFeed() {
        // With no avatar URL nothing is loaded, so the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(feed.getAvatar_small_url())) {
            imageLoader.displayImage(feed.getAvatar_small_url(), avatarView);
        }
        nameView.setText(!TextUtils.isEmpty(feed.getNickname()) ? feed.getNickname() : "");
        // The age shows only when positive; the drawable padding is 5 with text and 0 without, so
        // the icon does not sit beside an empty gap.
        if (feed.getAge() > 0) {
            sexView.setText("" + feed.getAge());
            sexView.setCompoundDrawablePadding(5);
        } else {
            sexView.setText("");
            sexView.setCompoundDrawablePadding(0);
        }

        // Sex 0 picks the female background and icon; any other value gets the male ones.
        if (feed.getSex() == 0) {
            sexView.setBackground(loadDrawable(R.drawable.shape_details_woman));
            sexView.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(R.drawable.icon_room_gril), null, null, null);
        } else {
            sexView.setBackground(loadDrawable(R.drawable.shape_details_man));
            sexView.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(R.drawable.icon_room_boy), null, null, null);
        }
        // Builds "location | time", e.g. a location and a timestamp give "<location> | <formatted
        // time>". The time part depends on created_at_text being non-empty but formats created_at.
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(feed.getLocation())) {
            buffer.append("" + feed.getLocation());
            buffer.append(" | ");
        }
        if (!TextUtils.isEmpty(feed.getCreated_at_text())) {
            buffer.append("" + CommonUtils.formatTime((long) feed.getCreated_at()));
        }
        // If both parts are empty, infoView is not touched and keeps its earlier text.
        if (!TextUtils.isEmpty(buffer)) {
            infoView.setText(buffer.toString());
        }
        final AnimationDrawable animation = (AnimationDrawable) voiceBg.getBackground();
        // The voice row needs both a URL and a positive duration; nothing here hides audioLayout
        // when they are missing.
        if (!TextUtils.isEmpty(feed.getVoice_file_url()) && feed.getDuration() > 0) {
            audioLayout.setVisibility(View.VISIBLE);
            audioTimerText.setText("" + CommonUtils.formatDuration(feed.getDuration()));
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting converts seconds to milliseconds for the countdown, e.g. 15 becomes
                    // 15000. Stopping halts the player, cancels the timer, stops the animation and
                    // restores the full duration text.
                    if (!audioPlaying) {
                        playAudio(feed.getDuration() * 1000);
                    } else {
                        if (AudioPlayManager.instance().isPlaying()) {
                            AudioPlayManager.instance().stop();
                        }
                        if (audioTimer != null) {
                            audioTimer.cancel();
                            audioTimer = null;
                        }
                        if (animation != null && animation.isRunning()) {
                            animation.stop();
                        }
                        playIcon.setSelected(false);
                        audioTimerText.setText("" + CommonUtils.formatDuration(feed.getDuration()));
                    }
                    // The flag flips after either branch, so the next tap does the opposite.
                    audioPlaying = !audioPlaying;
                }
            });
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForm form = new UserForm();
                form.user_id = feed.getUser_id();
                form.src = "feeds";
                AppController.getNavigator()
                        .openUserDetail(form);
            }
        });

        // The bar is not kept in a field; its click listeners hold it. Like and step-up reports
        // are forwarded to onFeedAction, and comment and share callbacks do nothing here.
        new FeedBottomBar(context, feed, bottomBar) {
            @Override
            protected void postAction(String action, String feedId) {
                FeedItemHolder.this.onFeedAction(action, feedId);
            }

            @Override
            protected void onCommentClicked() {
            }

            @Override
            protected void onSharePopupShown() {
            }
        };
        removeButton.setVisibility(View.GONE);
        // The follow icon is hidden for the current user's own feeds and for authors already
        // followed. Otherwise the feed is stored as the icon's tag so the shared
        // followClickListener can read it.
        if (AppController.getUserController().getCurrentUser().getId() == feed.getUser_id()) {
            followIcon.setVisibility(View.GONE);
        } else {
            if (feed.isIs_follow()) {
                followIcon.setVisibility(View.GONE);
            } else {
                followIcon.setVisibility(View.VISIBLE);
            }
            if (!feed.isIs_follow()) {
                followIcon.setTag(feed);
                followIcon.setOnClickListener(followClickListener);

            }
        }

        if (!TextUtils.isEmpty(feed.getContent())) {
            contentLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(feed.getFeed_topic_name())) {
                // Counts the leading space plus "#topic#", e.g. topic "abc" gives 5 + 1 = 6, so
                // the span covers " #abc#" at the start of " #abc# body".
                int length = ("#" + feed.getFeed_topic_name() + "#").length() + 1;
                String content = " #" + feed.getFeed_topic_name() + "# " + feed.getContent();
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ClickableTopicSpan(topicClickListener, buildTopicForm(feed)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(spannableString);
                // LinkMovementMethod is needed for the ClickableTopicSpan to receive taps.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                contentText.setText(feed.getContent());
            }
            // The copy popup gets the raw content without the topic prefix. Returning false leaves
            // the long press unconsumed.
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new CopyContentPopup(context, feed.getContent(), v);
                    return false;
                }
            });
        }
        expandText.setVisibility(View.GONE);
        // Video is chosen only when both the video URL and the cover URL are present; the image
        // grid is hidden in that case and bound in the other.
        if (feed.getVideo() != null && (!TextUtils.isEmpty(feed.getVideo().getVideo_file_url()) && !TextUtils.isEmpty(feed.getVideo().getVideo_image_file_url()))) {
            videoLayout.setVisibility(View.VISIBLE);
            sizeVideoView(feed.getVideo().getWidth(), feed.getVideo().getHeight(), videoLayout);
            imageGrid.setVisibility(View.GONE);
            imageLoader.displayImage(feed.getVideo().getVideo_image_file_url(), videoCover);
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleForm simpleForm = new SimpleForm();
                    simpleForm.setFeedsB(feed);
                    AppController.getActivityController().startActivity(DouYinVideoActivity.class, simpleForm);
                }
            });
        } else {
            videoLayout.setVisibility(View.GONE);
            bindImages(feed, feed.getFeed_images(), imageGrid);
        }
        topIcon.setVisibility(feed.isTop() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the video area from the screen width W. Landscape gives W by 0.6W, square gives W by W
     * and portrait gives 0.6W by W; on a 1080-pixel screen that is 1080x648, 1080x1080 or
     * 648x1080. A width or height of zero or less leaves the current layout.
     */
    private void sizeVideoView(int width, int height, View videoLayout) {
        if (width <= 0 || height <= 0) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = null;
        if (width > height) {
            layoutParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), (int) (ScreenUtil.getScreenWidth(context) * 0.6));
        } else if (width == height) {
            layoutParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenWidth(context));
        } else {
            layoutParams = new FrameLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(context) * 0.6), ScreenUtil.getScreenWidth(context));
        }
        videoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Shared by all follow icons. It reads the FeedsB from the tag and reports "followUser" with
     * the author's user id as a string. It then marks the feed followed and hides the icon at
     * once.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedsB form = (FeedsB) v.getTag();
            onFeedAction("followUser", String.valueOf(form.getUser_id()));
            form.setIs_follow(true);
            v.setVisibility(View.GONE);
        }
    };


    /**
     * Actions are "likeUser" and "stepUp" with a feed id, or "followUser" with a user id.
     */
    protected abstract void onFeedAction(String action, String params);

    /**
     * Carries the topic name and id that ClickableTopicSpan puts on the view tag.
     */
    private MessageForm buildTopicForm(FeedsB feeds) {
        MessageForm form = new MessageForm();
        form.setTopicName(feeds.getFeed_topic_name());
        form.setTopicId(feeds.getFeed_topic_id());
        return form == null ? null : form;
    }


    /**
     * Only acts when no countdown is running. It starts the voice animation and playback, then
     * counts down in 1-second ticks showing whole seconds left, e.g. 9500 ms remaining shows 9.
     */
    private void playAudio(int duration) {
        if (audioTimer == null) {
            if (voiceAnimation != null) {
                voiceAnimation.start();
            }
            playIcon.setSelected(true);
            AudioPlayManager.instance().play(feed.getVoice_file_url());
            audioTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    audioTimerText.setText("" + CommonUtils.formatDuration((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the timer, text, icon, player, animation and
                    // audioPlaying are all reset, so the next tap starts a fresh play.
                    audioTimer.cancel();
                    audioTimer = null;
                    audioTimerText.setText("" + CommonUtils.formatDuration(feed.getDuration()));
                    playIcon.setSelected(false);
                    AudioPlayManager.instance().stop();
                    voiceAnimation.stop();
                    audioPlaying = false;
                }
            };
            audioTimer.start();
        }

    }

    /**
     * Same one-shot rule as the bottom bar: a tap is ignored if the feed is already stepped on or
     * liked; otherwise it reports "stepUp", bumps the count and animates.
     */
    private void bindStepUp(LinearLayout stepLayout) {
        final ImageView stepUpIcon = (ImageView) stepLayout.getChildAt(0);
        final TextView stepUpText = (TextView) stepLayout.getChildAt(1);
        stepUpIcon.setSelected(feed.isIs_step());
        feed.getStep_users_num();
        stepUpText.setText(feed.getStep_users_num() == 0 ? "踩" : "" + feed.getStep_users_num());
        stepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!feed.isIs_step() && !feed.isIs_liked()) {
                    onFeedAction("stepUp", feed.getId());
                    feed.setIs_step(true);
                    feed.setStep_users_num(feed.getStep_users_num() + 1);
                    stepUpText.setText("" + feed.getStep_users_num());
                    stepUpIcon.setSelected(true);
                    stepUpIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_dianzan));

                }
            }
        });
    }

    /**
     * Like counterpart of bindStepUp, also blocked by an existing like or step-up, and also
     * animated.
     */
    private void bindLike(LinearLayout likeLayout) {
        final ImageView dianZanUpIcon = (ImageView) likeLayout.getChildAt(0);
        final TextView dianZanUpText = (TextView) likeLayout.getChildAt(1);
        dianZanUpIcon.setSelected(feed.isIs_liked());
        feed.getLike_users_num();
        dianZanUpText.setText(feed.getLike_users_num() == 0 ? "赞" : "" + feed.getLike_users_num());
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!feed.isIs_liked() && !feed.isIs_step()) {
                    onFeedAction("likeUser", feed.getId());
                    feed.setIs_liked(true);
                    feed.setLike_users_num(feed.getLike_users_num() + 1);
                    dianZanUpText.setText("" + feed.getLike_users_num());
                    dianZanUpIcon.setSelected(true);
                    dianZanUpIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_dianzan));
                }
            }
        });
    }


    /**
     * Picks columns from the image count: 1 gives 1 column, 2 or 4 give 2, and any other count
     * gives 3, e.g. 3 images use 3 columns and 4 images a 2x2 grid. A null or empty list hides the
     * grid.
     */
    private void bindImages(final FeedsB feed, final List<FeedsImageInfo> images, NoScrollGridView gridView) {
        if (images != null && images.size() != 0) {
            gridView.setVisibility(View.VISIBLE);
            if (images.size() == 1) {
                gridView.setNumColumns(1);
            } else if (images.size() == 2 || images.size() == 4) {
                gridView.setNumColumns(2);
            } else {
                gridView.setNumColumns(3);
            }
            ImageGridAdapter adapter = new ImageGridAdapter(context, images);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Entries with an empty URL are skipped; each kept item's type records its
                    // index in the original list. The hook fires only if at least one item
                    // remains.
                    ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
                    for (int i = 0; i < images.size(); i++) {
                        if (!TextUtils.isEmpty(images.get(i).image_url)) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.setPath(images.get(i).image_url);
                            imageItem.setHeight(images.get(i).height);
                            imageItem.setWidth(images.get(i).width);
                            imageItem.setType(i);
                            imageItems.add(imageItem);
                        }
                    }
                    if (imageItems != null && imageItems.size() > 0) {
                        onImagesClicked(feed, imageItems, position);
                    }
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Resources come from the app-wide context in RuntimeData, not from the holder's context
     * field.
     */
    private Drawable loadDrawable(int id) {
        return RuntimeData.getInstance().getContext().getResources().getDrawable(id);
    }


    protected abstract void onTopicClicked(MessageForm form);

    private View.OnClickListener topicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The form arrives on the tag because ClickableTopicSpan sets it just before calling
            // this listener.
            if (v.getTag() != null) {
                onTopicClicked((MessageForm) v.getTag());
            }
        }
    };

    protected abstract void onImagesClicked(FeedsB feed, ArrayList<ImageItem> imageItems, int position);

    /**
     * Shows the banner section and appends the ad view; each call adds another view to
     * bannerContainer.
     */
    public void addBanner(BannerView ad) {
        if (ad != null && bannerTotalLayout != null && bannerContainer != null) {
            bannerTotalLayout.setVisibility(View.VISIBLE);
            bannerContainer.addView(ad);
        }
    }
}
