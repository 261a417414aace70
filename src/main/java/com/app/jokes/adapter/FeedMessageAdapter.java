/*
 * Shows FeedsMessageB notifications in a RecyclerView. Each row has the commenter's avatar, name
 * and text, a preview of the related feed, a label set by the message type, and the time. Tapping
 * a row opens FeedsDetailsActivity for the message's feed id, or shows a toast when the id is
 * empty. The constructor keeps the caller's list, and setMessages clears and appends to that same
 * list.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.imageloader.ImageLoader;
import com.app.jokes.activity.FeedsDetailsActivity;
import com.app.jokes.feed2.FeedMessagePresenter;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedsMessageB;
import com.app.model.RuntimeData;
import com.app.model.protocol.UserDetailP;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;

import java.util.ArrayList;
import java.util.List;

public class FeedMessageAdapter extends RecyclerView.Adapter<FeedMessageAdapter.MessageViewHolder> {

    Context context;
    /**
     * The constructor replaces this with the caller's list, which setMessages later clears and
     * appends to, so the list passed in must be non-null and mutable.
     */
    private List<FeedsMessageB> messages = new ArrayList<>();
    private FeedMessagePresenter presenter;
    private ImageLoader imageLoader = new ImageLoader(0);

    public FeedMessageAdapter(Context context, List<FeedsMessageB> messageBList, FeedMessagePresenter presenter) {
        this.context = context;
        this.messages = messageBList;
        this.presenter = presenter;
    }

    @Override
    public FeedMessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedMessageAdapter.MessageViewHolder holder, int position) {

        holder.picView.setCornerRadius(5,5);

        final FeedsMessageB message = messages.get(position);


        //头像
        if (!TextUtils.isEmpty(message.getCommenter_avatar_small_url()))
            imageLoader.loadImage(message.getCommenter_avatar_small_url(), holder.avatarView,  R.drawable.avatar_default_round);
        else
            holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_default_round));

        //头像旁边的图片
        if (!TextUtils.isEmpty(message.getFeed_image_small_url())) {
            //有图片
            holder.rightContentView.setText("");
            // The preview is chosen in this order: feed image, then feed text, then video URL,
            // then the sound drawable. A message with both an image and text shows the image and
            // clears the right-hand text.
            imageLoader.loadImage(message.getFeed_image_small_url(), holder.picView);
        }  else if (!TextUtils.isEmpty(message.getFeed_content())) {
            //无图片，显示文字
            holder.picView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_detail_peduncle_bg));
            // Reached only with no image URL; the feed text goes on the right over a fixed
            // background.
            holder.rightContentView.setText(message.getFeed_content());
        } else if (!TextUtils.isEmpty(message.getFeed_video().getVideo_file_url())){
            //视频
            holder.rightContentView.setText("");
            // Reached with neither an image nor text, so getFeed_video() must be non-null for such
            // messages.
            holder.picView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_detail_peduncle_video));

         } else {
            //音频
            holder.rightContentView.setText("");
            holder.picView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_detail_peduncle_sound));
        }

        //用户的名字
        if (!TextUtils.isEmpty(message.getCommenter_nickname()))
            holder.nameView.setText(message.getCommenter_nickname());
        else
            holder.nameView.setText("");

        //用户的评论
        if (!TextUtils.isEmpty(message.getContent()))
            holder.contentView.setText(message.getContent());
        else
            holder.contentView.setText("");

        //评论的类型
        if (message.getType() == 1)
        {
            // Type 1 uses a fixed label and type 2 an empty one. Every other type is a reply,
            // labelled below from reply_user_detail.
            holder.typeView.setText("\u8bc4\u8bba\u4e86\u4f60");
        }
        else if(message.getType() == 2)
        {
            holder.typeView.setText("");
        }
        else {
            // If there is no reply user the label is left unchanged, so a recycled row can keep
            // its earlier text.
            UserDetailP detailP = message.getReply_user_detail();
            if (null != detailP) {
                // A reply to the current user gets a fixed label. Other replies get a prefix
                // followed by the target's nickname, or the prefix alone when the nickname is
                // empty.
                if (detailP.getId() == presenter.getUserDetail().getId()) {
                    holder.typeView.setText("\u56de\u590d\u4e86\u4f60");
                } else {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("\u56de\u590d\u4e86");
                    if (!TextUtils.isEmpty(detailP.getNickname()))
                        buffer.append(detailP.getNickname());

                    holder.typeView.setText(buffer.toString());
                }
            }
        }

        //设置动态的发布的时间
        String  timeStr  = CommonUtils.formatTime(message.getCreated_at());
        // The time is always formatted here; a created_at of 0 is not treated specially.
        holder.timeView.setText(timeStr);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty feed id shows the toast on the current activity, which must be a
                // YWBaseActivity for the cast to succeed.
                if (!TextUtils.isEmpty(message.getFeed_id())) {
                    MessageForm messageForm = new MessageForm();
                    messageForm.setFeedId(message.getFeed_id());
                    AppController.getNavigator().startActivity(FeedsDetailsActivity.class, messageForm);
                } else {

                    ((YWBaseActivity) RuntimeData.getInstance().getCurrentActivity())
                            .showToast("\u8be5\u52a8\u6001\u5df2\u5220\u9664\uff01");

                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The constructor never calls setHasStableIds, so RecyclerView does not use this value.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return messages == null ? 0 : messages.size();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        CircleImageView picView;
        TextView nameView;//用户的名字
        TextView contentView; //用户的评论
        TextView timeView;//时间
        RelativeLayout container;
        TextView rightContentView;//右边的内容
        TextView typeView;//评论的类型

        public MessageViewHolder(View itemView) {

            super(itemView);

            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            picView = (CircleImageView) itemView.findViewById(R.id.civ_message_pic);
            nameView = (TextView) itemView.findViewById(R.id.txt_message_name);
            contentView = (TextView) itemView.findViewById(R.id.txt_message_content);
            timeView = (TextView) itemView.findViewById(R.id.txt_message_time);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_message);
            rightContentView = (TextView) itemView.findViewById(R.id.txt_message_content_right);
            typeView = (TextView) itemView.findViewById(R.id.txt_message_type);
        }
    }

    public void setMessages(List<FeedsMessageB> feedsMessageBList) {
        // When presenter.isLoading() is true the data is replaced, otherwise the new page is
        // appended. With 20 rows shown, a load-more of 10 gives 30 rows, while a reload of 10
        // gives 10.
        if (presenter.isLoading())  //设置为重新加载
            this.messages.clear();

        // feedsMessageBList must be non-null, since addAll is called on it directly.
        this.messages.addAll(feedsMessageBList);
        notifyDataSetChanged();
    }
}
