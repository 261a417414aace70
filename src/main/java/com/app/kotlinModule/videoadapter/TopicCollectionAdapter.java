/*
 * Renders topic rows for a ListView and forwards paging and taps to a TopicPresenter.
 * BaseListAdapter calls onRefresh and onLoadMore; the page later passes the presenter's results to
 * setData. Each row shows the topic's image, or a default drawable, together with its name and
 * counts. A tap builds an intent from the topic and gives it to presenter.toViewItemFeed.
 */
package com.app.kotlinModule.videoadapter;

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
import com.app.jokes.protocol.model.TopicInfoB;
import com.app.kotlinModule.presenter.TopicPresenter;
import com.app.model.ViewHolder;
import com.app.widget.BaseListAdapter;
import com.example.funnyjokeprojects.R;

import java.util.List;

/**
 * 话题集 / 我关注的话题的列表：话题图、名称、帖子数和浏览数。刷新、加载更多交给 TopicPresenter 的
 * firstPageData / nextPageData，点一个话题把它的 id 和名称（"feedid"、"feedname"）交回页面
 */
public class TopicCollectionAdapter extends BaseListAdapter<TopicInfoB> {

    private Context context;
    private TopicPresenter presenter;
    private ImageLoader imageLoader = new ImageLoader(0);

    public TopicCollectionAdapter(Context context, TopicPresenter presenter, ListView listView) {
        super(listView);
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    protected void onRefresh() {
        presenter.firstPageData();
    }

    @Override
    protected void onLoadMore() {
        presenter.nextPageData();
    }

    /**
     * 一页话题：刷新之后的第一页换掉原有的，之后的接在后面
     */
    public void setData(List<TopicInfoB> topics) {
        addItems(topics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, and ViewHolder caches the child lookups on the row's tag,
        // so findViewById runs once for each row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_topic, parent, false);
        }
        ImageView icon = ViewHolder.get(convertView, R.id.img_topic_icon);
        ImageView rank = ViewHolder.get(convertView, R.id.img_topic_rank);
        TextView title = ViewHolder.get(convertView, R.id.txt_topic_tilte);
        TextView info = ViewHolder.get(convertView, R.id.txt_topic_info);
        final TopicInfoB topic = getItemAt(position);
        // For a null item the row is returned as it was inflated or as last filled, including any
        // click listener it already had.
        if (topic != null) {
            // An empty URL sets the default image directly, which also replaces a previous topic's
            // image in a recycled row.
            if (!TextUtils.isEmpty(topic.getImage_url())) {
                imageLoader.loadImage(topic.getImage_url(), icon, R.drawable.img_base_topic);
            } else {
                icon.setImageResource(R.drawable.img_base_topic);
            }
            // The rank badge is hidden on every row of this list.
            rank.setVisibility(View.GONE);
            title.setText(topic.getName());
            // Example: feed_num 12 and browse_num 340 give "帖子: 12    浏览次数: 340".
            info.setText("帖子: " + topic.getFeed_num() + "    浏览次数: " + topic.getBrowse_num());
            // The listener is replaced on every bind, so a recycled row reports the topic now at
            // its position; topic is final so the listener can capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("feedid", topic.getId());
                    intent.putExtra("feedname", topic.getName());
                    presenter.toViewItemFeed(intent);
                }
            });
        }
        return convertView;
    }
}
