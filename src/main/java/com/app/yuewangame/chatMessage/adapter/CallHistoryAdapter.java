/*
 * Binds paged call-history rows, each with avatar, nickname, formatted time, and an icon chosen by
 * call type and status. A successful call shows its duration and any other status shows its status
 * text. BaseListAdapter's refresh and load-more hooks forward to CallHistoryPresenter. setData
 * appends a returned page, or clears the list when the page is null or empty. Tapping a row opens
 * that user's detail screen through AppController.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.CallHistoriesB;
import com.app.model.protocol.bean.CallHistoriesP;
import com.app.util.ScreenUtil;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.CallHistoryPresenter;
import com.app.yy.message.R;

public class CallHistoryAdapter extends BaseListAdapter<CallHistoriesB> {

    private Context context;
    private ImageLoader imageLoader = null;
    private CallHistoryPresenter presenter;

    public CallHistoryAdapter(Context context, CallHistoryPresenter presenter, ListView lv) {
        super(lv);
        this.context = context;
        this.presenter = presenter;
        // Avatars show the default round avatar as their placeholder.
        imageLoader = new ImageLoader(R.drawable.avatar_default_round);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallHistoriesB history = getItemData(position);
        CallHistoryHolder holder;
        // Inflates and caches the five child views only for new rows; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new CallHistoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_history,
                    parent, false);
            holder.a = (CircleImageView) convertView.findViewById(R.id.img_call_history);
            holder.b = (TextView) convertView.findViewById(R.id.txt_call_history_name);
            holder.c = (ImageView) convertView.findViewById(R.id.img_call_history_state);
            holder.d = (TextView) convertView.findViewById(R.id.txt_tonghua_long);
            holder.e = (TextView) convertView.findViewById(R.id.txt_call_time);
            convertView.setTag(holder);
        } else {
            holder = (CallHistoryHolder) convertView.getTag();
        }
        imageLoader.displayImage(history.getAvatar_url(), holder.a, null);
        holder.b.setText(history.getNickname());
        holder.e.setText(ScreenUtil.formatTime(history.getCreated_at()));
        // Call type 1 uses the video icons and type 2 the voice icons; any other type leaves the
        // icon and text from the row this view last showed.
        if (history.getCall_type() == 1) {
            // Status 1 counts as a completed call and shows "通话" plus the duration; every other
            // status shows the server's status text.
            if (history.getStatus() == 1) {
                holder.c.setImageResource(R.drawable.call_histories_video_success);
                holder.d.setText("通话" + formatDuration(history.getDuration()));
            } else {
                holder.c.setImageResource(R.drawable.call_histories_video_error);
                holder.d.setText(history.getStatus_text());
            }
        } else if (history.getCall_type() == 2) {
            if (history.getStatus() == 1) {
                holder.c.setImageResource(R.drawable.call_histories_voice_success);
                holder.d.setText("通话" + formatDuration(history.getDuration()));
            } else {
                holder.c.setImageResource(R.drawable.call_histories_voice_error);
                holder.d.setText(history.getStatus_text());
            }
        }
        // The listener is replaced on each bind so that it captures this position's history, not
        // that of a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForm form = new UserForm();
                form.user_id = history.getUser_id();
                AppController.getInstance().showUserDetail(form);
            }
        });

        return convertView;
    }


    class CallHistoryHolder {
        CircleImageView a;
        TextView b;
        ImageView c;
        TextView d;
        TextView e;
    }

    /**
     * The input is treated as seconds: 3725 gives second 5, minute 62 % 60 = 2 and hour 1, which
     * is "1小时2分5秒". Zero parts are skipped, so 3600 gives "1小时" and 0 gives "", leaving the label
     * as "通话" alone.
     */
    private String formatDuration(int mseconds){
        int second = mseconds % 60;
        int minute = (mseconds / 60) % 60;
        int hour = mseconds / 3600;
        String ret="";
        if (hour>0){
            ret = hour + "小时";

        }
        if (minute>0){
            ret =ret + minute + "分";

        }
        if (second>0){
            ret=ret + second +"秒";
        }
        return ret;
    }

    @Override
    protected void onRefresh() {
        presenter.refresh();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadNextPage();
    }

    public void setData(CallHistoriesP p){
        // A non-empty page is appended. A null or empty result from any request, refresh or
        // load-more, clears every item.
        if (p!=null && p.getCall_histories()!=null && p.getCall_histories().size()>0){
            addItems(p.getCall_histories());
        } else{
            clearItems();
            notifyDataSetChanged();
        }
    }
}
