/*
 * Shows a feed item's comments in a paged ListView through BaseListAdapter, with refresh and
 * load-more passed to FeedPresenter. Items whose isHas() is true become full comment rows; any
 * other item becomes a separate placeholder layout. A comment row shows author, age, time and like
 * count, and a reply gets a clickable nickname span. Tapping the like area updates the item in
 * place and calls presenter.subscribeTopic. Tapping another user's text calls the subclass's
 * replyTo. The more button opens a single report popup kept by the adapter, and the popup reports
 * whichever comment id was set when it was last shown.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.imageloader.ImageLoader;
import com.app.jokes.feed2.FeedPresenter;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.widgets.ClickableTopicSpan;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;

import java.util.List;

public abstract class CommentAdapter  extends BaseListAdapter<FeedCommentB> {

    Context context;
    FeedPresenter presenter;
    private ImageLoader imageLoader = new ImageLoader(0);

    /**
     * Called with the tapped comment's id and author nickname, only for a non-empty id on a
     * comment not written by the current user.
     */
    protected abstract void replyTo(String commentId, String nickname);

    public CommentAdapter(Context context, ListView listView, FeedPresenter presenter) {
        super(listView);
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Two view types make ListView recycle placeholder and comment views separately. Without this,
     * getCommentView could receive an untagged placeholder view and cast its null tag to
     * CommentViewHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is a real comment (isHas true), type 1 the placeholder; getView switches on these
     * same values.
     */
    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).isHas() ? 0 : 1;
    }

    public class CommentViewHolder{
        CircleImageView avatarView;
        TextView nameView;//评论用户的名称
        TextView allCountView;//全部的评论
        ImageView sexIcon;
        TextView ageView;
        TextView contentView;
        TextView timeView;
        ImageView statusIcon;
        TextView likeCountView;
        View placeholderView;
        View allPageView;
        LinearLayout sexBackground;
        View commentView;
        View likeLayout;
        private ImageView moreButton;//更多操作按钮
    }

    /**
     * Uses the holder pattern: a new row inflates item_feed_comment, looks up its views once and
     * stores the holder as the tag, while a recycled row reads the holder back. The bind steps
     * below set most views in both branches because the row may still show an earlier comment.
     */
    private View getCommentView(int position, View convertView, final ViewGroup parent) {

        CommentViewHolder vh;

        if (null == convertView) {
            vh = new CommentViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_comment, parent, false);

            vh.avatarView = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            vh.nameView = (TextView) convertView.findViewById(R.id.txt_comment_name);
            vh.allCountView = (TextView) convertView.findViewById(R.id.txt_comment_all);
            vh.sexIcon = (ImageView) convertView.findViewById(R.id.iv_comment_sex);
            vh.ageView = (TextView) convertView.findViewById(R.id.txt_comment_age);
            vh.contentView = (TextView) convertView.findViewById(R.id.txt_comment_content);
            vh.timeView = (TextView) convertView.findViewById(R.id.txt_comment_timer);
            vh.statusIcon = (ImageView) convertView.findViewById(R.id.img_comment_status);
            vh.likeCountView = (TextView) convertView.findViewById(R.id.txt_comment_nums);
            vh.allPageView = convertView.findViewById(R.id.view_all_page);
            vh.sexBackground = (LinearLayout) convertView.findViewById(R.id.layout_sex_bg);
            vh.commentView = convertView.findViewById(R.id.view_feed_comment);
            vh.likeLayout = convertView.findViewById(R.id.layout_like_comment);
            vh.moreButton = (ImageView)convertView.findViewById(R.id.img_more_report);

            convertView.setTag(vh);
        } else {
            vh = (CommentViewHolder) convertView.getTag();
        }

        final FeedCommentB comment = getItemAt(position);
        // Only the first row shows the "all comments" header. The count is every item the adapter
        // holds, so five items show "(5)".
        if(0 == position)
        {
            vh.allPageView.setVisibility(View.VISIBLE);
            vh.allCountView.setText("(" + getCount() + ")");
        }
        else
            vh.allPageView.setVisibility(View.GONE);

        // When there is no avatar URL the click listener is also cleared, so a recycled row cannot
        // open the previous author's profile.
        if (!TextUtils.isEmpty(comment.getAvatar_small_url())) {
            vh.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserForm userForm = new UserForm();
                    userForm.user_id = comment.getUser_id();

                    AppController.getFunctionRouter().openUserDetail(userForm);
                }
            });
            imageLoader.loadImage(comment.getAvatar_small_url(), vh.avatarView,R.drawable.avatar_default_round);
        } else {
            vh.avatarView.setOnClickListener(null);
            vh.avatarView.setImageResource(R.drawable.avatar_default_round);
        }

        vh.nameView.setText(!TextUtils.isEmpty(comment.getNickname()) ? comment.getNickname() : "");

        // A sex value of 0 selects one background and icon pair, and any other value selects the
        // other.
        if (0 == comment.getSex())//女性
        {
            vh.sexBackground.setBackgroundResource(R.drawable.shape_feed_boy);
            vh.sexIcon.setImageResource(R.drawable.img_sex_girl);
        }else{
            vh.sexBackground.setBackgroundResource(R.drawable.shape_feed_girl);
            vh.sexIcon.setImageResource(R.drawable.img_sex_boy);
        }


        // Age 0 or below shows an empty label instead of a number.
        vh.ageView.setText((comment.getAge() > 0) ? ("" + comment.getAge()) : "");

        if (comment.getReply_feed_comment_user() == null)
        {
            vh.contentView.setText("" + comment.getContent());
        }
        else
        {
            // The reply target's nickname must be non-null here. The span starts after the
            // two-character prefix and ends at 2 plus the nickname length. For nickname "Tom",
            // userNameLenth is 4 and the span covers indices 2 to 5 exclusive, which is exactly
            // "Tom" and stops before the ':'.
            int userNameLenth = comment.getReply_feed_comment_user().getNickname().length() + 1;
            String commentStr = "\u56de\u590d" + comment.getReply_feed_comment_user().getNickname() + ":" + comment.getContent() ;

            SpannableString spanText = new SpannableString(commentStr);

            // 回复对象的昵称可点击
            ClickableTopicSpan cs = new ClickableTopicSpan(itemClickListener, buildReplyForm(comment));
            // itemClickListener reads the clicked view's tag as a MessageForm, so the form built
            // by buildReplyForm is handed to the span together with that listener.
            spanText.setSpan(cs, 2, userNameLenth + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            vh.contentView.setText(spanText);
            // LinkMovementMethod is what routes touches on the text to the clickable span; without
            // it the nickname would not respond.
            vh.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        // A created_at of 0 is treated as "no time" and hides the label.
        if (0 == comment.getCreated_at()) {
            vh.timeView.setVisibility(View.GONE);
        } else {
            vh.timeView.setVisibility(View.VISIBLE);
            vh.timeView.setText(CommonUtils.formatTime(comment.getCreated_at()));
        }

        vh.likeCountView.setText(comment.getLike_users_num() + "");

        // Already-liked comments lose the like listener. The handler checks isIs_liked again, so a
        // second tap before the list redraws cannot count twice. A count of 7 becomes 8, and
        // notifyDataSetChanged then redraws the row with the selected icon and no listener.
        if (comment.isIs_liked()) {
            vh.statusIcon.setSelected(true);
            vh.commentView.setOnClickListener(null);
        } else {
            vh.statusIcon.setSelected(false);

            vh.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!comment.isIs_liked()) {
                        comment.setIs_liked(true);
                        int count = comment.getLike_users_num();
                        comment.setLike_users_num(count + 1);

                        presenter.subscribeTopic(
                                comment.getId()
                        );
                        notifyDataSetChanged();
                    }
                }
            });

        }

        //当前用户
        if(comment.getUser_id() == presenter.getUserDetail().getId())
        {
            // The current user's own comments hide the report button. Other comments show it,
            // bound to that comment's id.
            vh.moreButton.setVisibility(View.GONE);
        }
        else
        {
            //显示举报的view
            vh.moreButton.setVisibility(View.VISIBLE);
            vh.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportPopup(comment.getId(),v);
                }
            });
        }

        //进行回复评论
        if (comment.getUser_id() != presenter.getUserDetail().getId()) {
            // Only other users' comments open a reply on tap. For own comments the listener is
            // cleared so a recycled row does not keep the earlier handler.
            vh.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(comment.getId())) {

                        replyTo(comment.getId(),comment.getNickname());
                    }
                }
            });
        } else {
            vh.contentView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Opens the profile of the user in the span's MessageForm, but not when that user is the
     * current user. Views without a tag are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                MessageForm form = (MessageForm)view.getTag();
                int userId = form.getUser_id();
                if (userId != presenter.getUserDetail().getId()) {
                    UserForm userForm = new UserForm();
                    userForm.user_id = userId;

                    AppController.getFunctionRouter().openUserDetail(userForm);
                }
            }
        }
    };

    /**
     * user_id is set only when the reply target exists and has an id above 0; otherwise the form
     * keeps MessageForm's default value.
     */
    private MessageForm buildReplyForm(FeedCommentB comment) {
        MessageForm form = new MessageForm();
        if (comment.getReply_feed_comment_user() != null && comment.getReply_feed_comment_user().getId() > 0) {
            form.setUser_id(comment.getReply_feed_comment_user().getId());
        }
        return form;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);

        if (type == 0) {
            // The placeholder branch inflates a fresh layout on every call and does not reuse
            // convertView.
            return getCommentView(position, convertView, parent);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.layotu_feed_deatails_null,
                    parent, false);
        }
    }


    /**
     * Created on the first report tap and reused for every later one.
     */
    private PopupWindow reportPopup = null;

    // 当前要举报的评论id
    private String reportCommentId;

    /**
     * 显示举报的弹出框
     */
    private void showReportPopup(final String commentId, View view) {

        if (reportPopup == null) {
            View contentView = View.inflate(context, R.layout.layout_report_view, null);

            reportPopup = new PopupWindow(contentView);
            // The popup fills the screen, has a background drawable set and allows outside
            // touches. Tapping the full-area pop_total view or the quit label dismisses it.
            reportPopup.setWidth(ScreenUtil.getScreenWidth(context));
            reportPopup.setHeight(ScreenUtil.getScreenHeight(context));
            reportPopup.setBackgroundDrawable(new BitmapDrawable());
            reportPopup.setOutsideTouchable(true);

            TextView report = (TextView) contentView.findViewById(R.id.txt_more_report);
            TextView quit = (TextView) contentView.findViewById(R.id.txt_more_quit);

            View popTotal = contentView.findViewById(R.id.pop_total);
            popTotal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportPopup.dismiss();
                }
            });

            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the reportCommentId field, not the commentId parameter, because this
                    // listener is built only once, on the first show.
                    AppController.getInstance().getWebRouter().openWebPage("/m/complaints?feed_comment_id=" + reportCommentId, true);
                    reportPopup.dismiss();
                }
            });

            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportPopup.dismiss();
                }
            });
        }
        // Updated before every show so the shared report listener sends the comment that was just
        // tapped.
        reportCommentId = commentId;
        reportPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onRefresh() {
        this.presenter.loadList();
    }

    @Override
    protected void onLoadMore() {
        this.presenter.loadMoreList();
    }

    public void setComments(List<FeedCommentB> comments) {
        // A null or empty list clears the rows and redraws. Anything else is handed to updateData.
        if (null == comments || comments.size() <= 0) {
            clearData();
            notifyDataSetChanged();
        } else {
            updateData(comments);
        }
    }

    //添加新的评论
    public void addComment(FeedCommentB comment)
    {
        // Drops the non-comment row at index 0 before appending. An empty list is appended to
        // directly.
        List<FeedCommentB> comments = getDataList();
        if(!comments.isEmpty() && !comments.get(0).isHas())
            comments.remove(0);
        // The redraw also refreshes the header count shown on the first row.
        getDataList().add(comment);
        notifyDataSetChanged();
    }
}
