/*
 * Shows system notifications in a ListView using two layouts. One is a plain row with an avatar,
 * time and text. The other is a news card with a cover, title, text and time that opens its URL
 * when tapped. Each item's content type picks the layout. The base adapter's refresh callbacks ask
 * ChatController to reload or load more. Pages come in through bindChats, which clears on the
 * first page and appends later ones. It then sorts every item by creation time and sets the scroll
 * position. Creation times are held in seconds and converted to milliseconds for display.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.imageloader.ImageLoader;
import com.app.model.protocol.SysnotifyChatP;
import com.app.model.protocol.bean.SysnotifyChatB;
import com.app.transform.RoundCornerTransform.ImageAlign;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.ChatController;
import com.app.yuewangame.chatMessage.view.SysNotifyView;
import com.app.yy.message.R;
import com.hyphenate.util.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 系统通知adapter
 */
public class SysNotifyAdapter extends BaseListAdapter<SysnotifyChatB> implements View.OnClickListener {


    private Context context;
    private SysNotifyView listener;
    private ChatController controller;
    /**
     * Kept so bindChats can switch the transcript mode and set the selection after each page.
     */
    private final ListView listView;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * The last non-empty page passed to bindChats.
     */
    private SysnotifyChatP chatData;


    public SysNotifyAdapter(Context activity, SysNotifyView view,
                            ChatController controller, ListView listView) {
        super(listView);
        this.context = activity;
        this.listener = view;
        this.controller = controller;
        this.listView = listView;
        imageLoader = new ImageLoader(R.drawable.avatar_default_round);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Empty, plain-text and unrecognised content types all map to 0. Only the news type maps
        // to 1.
        SysnotifyChatB chat = (SysnotifyChatB) getItemData(position);
        if (TextUtils.isEmpty(chat.getContent_type())) {
            return 0;
        } else if (chat.getContent_type().equals(SysnotifyChatB.ContentType.TYPE_TXT_PLAIN.getValue())) {
            return 0;
        }else if (chat.getContent_type().equals(SysnotifyChatB.ContentType.TYPE_TXT_NEWS.getValue())){
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, so that ListView only reuses a
        // view for a row of the same layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type also decides which holder class the reused view's tag holds, so a plain
        // row's view is never cast to a news holder.
        if (getItemViewType(position) == 0) {
            return bindNormalItem(position, convertView, parent);
        } else if (getItemViewType(position) == 1){
            return bindNewsItem(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }

    //排序
    private void sortByCreatedAt(List<SysnotifyChatB> params) {
        // Sorts oldest first. For created_at values 100 and 250, 100 - 250 = -150, so the item
        // with 100 comes first.
        Collections.sort(params, new Comparator() {
            public int compare(Object argument1, Object argument2) {
                SysnotifyChatB user1 = (SysnotifyChatB) argument1;
                SysnotifyChatB user2 = (SysnotifyChatB) argument2;
                return compareByCreatedAt(user1, user2);
            }

            public int compareByCreatedAt(SysnotifyChatB chat1, SysnotifyChatB chat2) {
                return chat1.getCreated_at() - chat2.getCreated_at();
            }
        });
    }

    @Override
    protected void onRefreshStart() {
        // The base list's refresh-start callback asks the controller to reload.
        controller.refreshData();
    }

    @Override
    protected void onRefreshEnd() {
        // The refresh-end callback asks the controller for the next page.
        controller.loadMoreData();
    }

    /**
     * 分析列表
     */
    public void bindChats(SysnotifyChatP data) {
        // A null response or an empty first page clears the list; an empty later page keeps what is loaded.
        if (data == null || data.getChats() == null || data.getChats().size() <= 0) {
            if (data == null || data.getCurrent_page() <= 1) {
                clearData();
            }
            notifyDataSetChanged();
            return;
        }
        //保存获取到的列表  分页来计算是不是要冲listview的top开始
        if (data.getCurrent_page() > 1) {
            // Later page: normal transcript mode leaves the scroll position alone instead of
            // jumping to the last row.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        } else {
            // First page: ALWAYS_SCROLL makes the ListView scroll to its last row when data
            // changes, and after sorting that row is the newest notification. The old rows are
            // cleared first, so oldSize below is the count left after clearing.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            clearData();
        }
        this.chatData = data;
        int oldSize = getCount();
        // Items are appended without any duplicate check, so a page delivered twice shows up
        // twice.
        getDataList().addAll(data.getChats());
        sortByCreatedAt(getDataList());
        notifyDataSetChanged();
        int newSize = getCount();
        // This is the number of rows added. For example, 20 rows plus a page of 10 gives 10. If
        // the new rows sort ahead of the old ones, index 10 is the row that used to be first, so
        // the reader stays in place.
        int selection = newSize - oldSize;
        if (data.getCurrent_page() > 1) {
            listView.setSelection(selection);
        }
    }


    //通知类型和通知消息类型的绑定
    private View bindNormalItem(int position, View convertView, ViewGroup parent) {
        NormalHolder holder;
        if (null == convertView) {
            holder = new NormalHolder();
            convertView = inflater.inflate(R.layout.item_sys_chat_normal, parent, false);
            holder.avatar = ((CircleImageView) convertView.findViewById(R.id.txt_chat_avatar));
            holder.time = ((TextView) convertView.findViewById(R.id.txt_chat_lasttime));
            holder.content = ((TextView) convertView.findViewById(R.id.txt_chat_lastmsg));
            convertView.setTag(holder);
        } else {
            holder = (NormalHolder) convertView.getTag();
        }
        SysnotifyChatB chat = (SysnotifyChatB) getItemData(position);
        //加载头像
        if (!TextUtils.isEmpty(chat.getSystem_avatar_url())) {
            // Without an avatar URL, the fixed system-notification image is shown, replacing
            // whatever a reused row held.
            imageLoader.loadImage(chat.getSystem_avatar_url(), holder.avatar, null);
        } else {
            holder.avatar.setImageResource(R.drawable.img_conversation_sysnotify);
        }
        //吧时间戳转换为时间
        long time = chat.getCreated_at() * 1000L;
        holder.time.setText(DateUtils.getTimestampString(new Date(time)));
        holder.content.setText(TextUtils.isEmpty(chat.getContent()) ? "" : chat.getContent());
        return convertView;
    }


    /**
     * Stores the plain row's views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class NormalHolder {
        private CircleImageView avatar;
        private TextView time;
        private TextView content;
    }

    private View bindNewsItem(int position, View convertView, ViewGroup parent) {
        NewsHolder viewHolder = null;
        final SysnotifyChatB chat = getItemData(position);
        if (convertView == null) {
            viewHolder = new NewsHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_chat_news, parent, false);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.img_cover_pic);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.txt_system_timer);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_msg_title);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (NewsHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(chat.getImage_url())){
            imageLoader.displayRoundImage(chat.getImage_url(),viewHolder.cover, 6, ImageAlign.TOP);
        } else {
            // Cleared when there is no image, so a reused card does not keep the previous item's
            // cover. The text and title below are reset for the same reason.
            viewHolder.cover.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(chat.getContent())){
            viewHolder.content.setText(chat.getContent());
        } else {
            viewHolder.content.setText("");
        }
        if (!TextUtils.isEmpty(chat.getTitle())){
            viewHolder.title.setText(chat.getTitle());
        } else {
            viewHolder.title.setText("");
        }
        long time = chat.getCreated_at() * 1000L;
        viewHolder.time.setText(DateUtils.getTimestampString(new Date(time)));
        // Set on every bind because the view may now show a different item. An empty URL makes the
        // tap do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(chat.getUrl())) {
                    controller.getAppController().getFunctionRouter().openUrl(chat.getUrl());
                }
            }
        });
        return convertView;
    }

    /**
     * The same view caching as NormalHolder, for the news card layout.
     */
    private class NewsHolder {
        private ImageView cover;
        private TextView content;
        private TextView time;
        private TextView title;
    }

}
