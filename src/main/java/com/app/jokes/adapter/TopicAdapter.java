/*
 * Lists hot topics (TopicInfoB) in a paged ListView through BaseListAdapter, passing refresh and
 * load-more to TopicListPresenter. Each row shows the topic icon and name, a rank badge and title
 * colour for the first three positions, and a line with the post and view counts. Tapping a row
 * puts the topic id and name into an Intent as "feedid" and "feedname" and hands it to
 * presenter.handleIntent.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.imageloader.ImageLoader;
import com.app.jokes.feed2.TopicListPresenter;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.protocol.model.TopicInfoB;
import com.app.model.ViewHolder;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;

/**
 * 热门话题的adapter
 */

public class TopicAdapter extends BaseListAdapter<TopicInfoB> {

    Context context;
    TopicListPresenter presenter;
    private ImageLoader imageLoader = new ImageLoader(0);

    public TopicAdapter(Context context, TopicListPresenter presenter, ListView listView) {
        super(listView);

        this.context = context;
        this.presenter = presenter;
    }

    @Override
    protected void onRefresh() {
        presenter.refresh();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMore();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (null == convertView) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_topic, parent, false);
        }

        CircleImageView topicIcon = ViewHolder.get(convertView, R.id.img_topic_icon);
        ImageView topicRank = ViewHolder.get(convertView, R.id.img_topic_rank);
        TextView topicTilte = ViewHolder.get(convertView, R.id.txt_topic_tilte);
        TextView topicInfo = ViewHolder.get(convertView, R.id.txt_topic_info);


        final TopicInfoB topic = getItemAt(position);

        // A null topic leaves the row as it was, including its earlier click listener.
        if (null != topic) {
            if (!TextUtils.isEmpty(topic.getImage_url())) {
                imageLoader.loadImage(topic.getImage_url(), topicIcon, R.drawable.img_base_topic);
            }
            else
                topicIcon.setImageResource(R.drawable.img_base_topic);

            if (!TextUtils.isEmpty(topic.getName()))
                topicTilte.setText(topic.getName());
            else
                topicTilte.setText("");

            //排名在前3名的需要设置一定的颜色
            if (position > 2) {
                //普通排名
                topicTilte.setTextColor(context.getResources().getColor(R.color.color_topic_title_normal));
                topicRank.setVisibility(View.GONE);
            } else {
                // Positions 0, 1 and 2 get badges 1, 2 and 3 with matching title colours. Position
                // 3 and later take the normal branch, which hides the badge. Rank follows list
                // order only.
                topicRank.setVisibility(View.VISIBLE);

                //顶置排名
                if (position == 0) {
                    topicTilte.setTextColor(context.getResources().getColor(R.color.color_topic_title_rank1));
                    topicRank.setImageResource(R.drawable.img_topic_rank_1);
                } else if (position == 1) {
                    topicTilte.setTextColor(context.getResources().getColor(R.color.color_topic_title_rank2));
                    topicRank.setImageResource(R.drawable.img_topic_rank_2);
                } else {
                    topicTilte.setTextColor(context.getResources().getColor(R.color.color_topic_title_rank3));
                    topicRank.setImageResource(R.drawable.img_topic_rank_3);

                }

            }

            // The line holds the feed count, four spaces, then the browse count. The two labels
            // are always added, so the text is set for every non-null topic.
            StringBuffer buffer = new StringBuffer();
            buffer.append("\u5e16\u5b50: ").append(topic.getFeed_num() + "    ");
            buffer.append("\u6d4f\u89c8\u6b21\u6570: ").append(topic.getBrowse_num());

            if (!TextUtils.isEmpty(buffer)) {
                topicInfo.setText(buffer.toString());
            }


            // A new listener is set on each bind so it carries this row's topic and not one from
            // before recycling.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("feedid", topic.getId());
                    intent.putExtra("feedname", topic.getName());
                    presenter.handleIntent(intent);
                }
            });
        }

        return convertView;
    }


    public void setTopics(TopicInfoP infoP) {
        // A null result or an empty topic list clears the rows and redraws. getFeed_topics() must
        // be non-null whenever infoP is.
        if (null == infoP || infoP.getFeed_topics().size() <= 0) {
            clearData();
            notifyDataSetChanged();
        } else {

            updateData(infoP.getFeed_topics());
        }
    }
}
