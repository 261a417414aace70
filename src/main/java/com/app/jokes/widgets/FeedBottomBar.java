/*
 * Binds the like, step-up, comment and share controls and the read count of one feed item's bottom
 * bar, keeping local counts and flags in step with taps. Like and step-up are one-shot and exclude
 * each other: once either flag is set on the FeedsB, both taps do nothing. Network work and
 * navigation are left to subclasses through postAction, onCommentClicked and onSharePopupShown.
 * Each control layout is expected to hold an icon at child 0 and a TextView at child 1.
 */
package com.app.jokes.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.jokes.popup.SharePopup;
import com.app.jokes.protocol.model.FeedsB;
import com.example.funnyjokeprojects.R;

public abstract class FeedBottomBar {
    private Context context;
    private TextView readNumsText;
    private LinearLayout likeLayout;
    private LinearLayout stepLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private SharePopup sharePopup = null;

    /**
     * Binding happens once, here; the feeds object is changed in place by later taps, so its flags
     * and counts carry across rebinds of the same object.
     */
    public FeedBottomBar(final Context context, final FeedsB feeds, View rootView) {
        this.context = context;
        likeLayout = (LinearLayout) rootView.findViewById(R.id.view_bottom_dianzan);
        stepLayout = (LinearLayout) rootView.findViewById(R.id.view_bottom_stepup);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.view_bottom_comment);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.view_bottom_share);
        readNumsText = (TextView) rootView.findViewById(R.id.txt_read_nums);

        bindLike(feeds, likeLayout);
        bindStepUp(feeds, stepLayout);
        readNumsText.setText("" + feeds.getBrowse_num());

        // A zero count shows the word label instead of "0", e.g. 0 comments shows "评论" while 3
        // shows "3"; the share count below follows the same rule.
        if (feeds.getComment_users_num() == 0) {
            ((TextView) commentLayout.getChildAt(1)).setText("评论");
        } else {
            ((TextView) commentLayout.getChildAt(1)).setText(feeds.getComment_users_num() + "");
        }
        if(feeds.getShare_num() == 0){
            ((TextView) shareLayout.getChildAt(1)).setText("分享");
        }else{
            ((TextView) shareLayout.getChildAt(1)).setText(feeds.getShare_num() + "");
        }
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feeds != null) {
                    onCommentClicked();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first share tap and kept for later taps on this bar.
                if (sharePopup == null) {
                    sharePopup = new SharePopup(context, feeds.getId());
                }
                // Resyncs the popup's feed id if it differs from this feed's id.
                if (!sharePopup.getFeedId().equals(feeds.getId())) {
                    sharePopup.setFeedId(feeds.getId());
                }
                // The window is dimmed to 0.7 alpha and the popup is shown from the bottom, but
                // only if it is not already showing.
                if (sharePopup != null && !sharePopup.isShowing()) {
                    sharePopup.setBackgroundAlpha(0.7f);
                    sharePopup.showAtLocation(shareLayout, Gravity.BOTTOM, 0, 0);
                }
                // Called on every share tap, even when the popup was already showing.
                onSharePopupShown();
            }
        });
    }

    /**
     * Lets callers update the read count after binding, e.g. after a view is counted.
     */
    public void setReadNums(int nums) {
        if (readNumsText != null) {
            readNumsText.setText("" + nums);
        }
    }

    /**
     * A tap is ignored if the feed is already stepped on or liked; otherwise it reports "stepUp",
     * sets the flag, bumps the count (0 becomes 1, so "踩" turns into "1") and plays the tap
     * animation.
     */
    private void bindStepUp(final FeedsB feeds, LinearLayout stepUpLayout) {
        final ImageView stepUpIcon = (ImageView) stepUpLayout.getChildAt(0);
        final TextView stepUpText = (TextView) stepUpLayout.getChildAt(1);
        stepUpIcon.setSelected(feeds.isIs_step());
        stepUpText.setText(feeds.getStep_users_num() == 0 ? "踩" : "" + feeds.getStep_users_num());
        stepUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is changed locally right after postAction, without waiting for any result
                // from it.
                if (!feeds.isIs_step() && !feeds.isIs_liked()) {
                    postAction("stepUp", feeds.getId());
                    feeds.setIs_step(true);
                    feeds.setStep_users_num(feeds.getStep_users_num() + 1);
                    stepUpText.setText("" + feeds.getStep_users_num());
                    stepUpIcon.setSelected(true);
                    stepUpIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_dianzan));

                }
            }
        });
    }

    /**
     * Same one-shot rule as bindStepUp, reporting "likeUser"; unlike step-up, no animation plays
     * here.
     */
    private void bindLike(final FeedsB feeds, LinearLayout dianZanUpLayout) {
        final ImageView dianZanUpIcon = (ImageView) dianZanUpLayout.getChildAt(0);
        final TextView dianZanUpText = (TextView) dianZanUpLayout.getChildAt(1);
        dianZanUpIcon.setSelected(feeds.isIs_liked());
        feeds.getLike_users_num();
        dianZanUpText.setText(feeds.getLike_users_num() == 0 ? "赞" : "" + feeds.getLike_users_num());
        dianZanUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!feeds.isIs_liked() && !feeds.isIs_step()) {
                    postAction("likeUser", feeds.getId());
                    feeds.setIs_liked(true);
                    feeds.setLike_users_num(feeds.getLike_users_num() + 1);
                    dianZanUpText.setText("" + feeds.getLike_users_num());
                    dianZanUpIcon.setSelected(true);
                }
            }
        });
    }

    /**
     * Receives "likeUser" or "stepUp" with the feed id; the local like or step-up state is already
     * updated when this is called.
     */
    protected abstract void postAction(final String action, String feedId);

    protected abstract void onCommentClicked();

    protected abstract void onSharePopupShown();
}
