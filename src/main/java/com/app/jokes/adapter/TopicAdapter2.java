/*
 * Keeps its own copy of the topics and binds each row from it. The screen calls
 * setRefreshing(true) before it requests the first page again, and addTopics then either replaces
 * the list or appends to it. Row clicks look up the listener at click time, so the listener can be
 * set after the adapter is attached.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.imageloader.ImageLoader;
import com.app.jokes.feed2.TopicPresenter;
import com.app.jokes.protocol.model.TopicInfoB;
import com.example.funnyjokeprojects.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选话题页（FeedsTopicActivity）的话题列表：话题图、名称、帖子数和浏览数（行布局和话题集的 item_more_topic 相同，不显示排名），点一行把话题交给 TopicClickListener。
 * 刷新（setRefreshing(true)）之后送来的第一页换掉原有的话题，之后的接在后面
 */
public class TopicAdapter2 extends RecyclerView.Adapter<TopicAdapter2.TopicHolder> {

    /**
     * 选中了一个话题
     */
    public interface TopicClickListener {
        void onTopicClick(String topic_id, String topic_name);
    }

    private Context context;
    /** 这个列表自己的话题（不和别的列表共用） */
    private List<TopicInfoB> topics = new ArrayList<>();
    /**
     * Set by setRefreshing and consumed by the next addTopics only.
     */
    private boolean refreshing = false;
    private TopicClickListener topicClickListener;
    private ImageLoader imageLoader = new ImageLoader(0);

    public TopicAdapter2(Context context, List<TopicInfoB> topics, TopicPresenter presenter) {
        this.context = context;
        if (topics != null) {
            // The passed list is copied, so later changes to it do not reach this adapter.
            this.topics.addAll(topics);
        }
    }

    public void setTopicClickListener(TopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void addTopics(List<TopicInfoB> list) {
        // The list is cleared once per refresh: with 20 topics shown, setRefreshing(true) followed
        // by two pages of 10 gives 10 topics and then 20. A null page after a refresh still
        // clears, which leaves the list empty.
        if (refreshing) {
            topics.clear();
            refreshing = false;
        }
        if (list != null) {
            topics.addAll(list);
        }
        // Redraws the whole list, since a refresh may replace every row.
        notifyDataSetChanged();
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_more_topic, parent, false);
        return new TopicHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        final TopicInfoB topic = topics.get(position);
        // img_base_topic is passed as the default image for the topic icon.
        imageLoader.displayImage(topic.getImage_url(), holder.icon, R.drawable.img_base_topic);
        holder.title.setText(topic.getName());
        // The shared row layout has a rank badge, which is hidden in this list.
        holder.rank.setVisibility(View.GONE);
        holder.info.setText("帖子: " + topic.getFeed_num() + "    浏览次数: " + topic.getBrowse_num());
        // The topic is captured at each bind, so a recycled row always reports the topic it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicClickListener != null) {
                    topicClickListener.onTopicClick(topic.getId(), topic.getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView info;
        ImageView rank;

        TopicHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_topic_icon);
            title = (TextView) itemView.findViewById(R.id.txt_topic_tilte);
            info = (TextView) itemView.findViewById(R.id.txt_topic_info);
            rank = (ImageView) itemView.findViewById(R.id.img_topic_rank);
        }
    }
}
