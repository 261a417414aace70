package com.app.yuewangame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.PkActionInfoP;
import com.app.widget.BaseListAdapter;
import com.app.yuewangame.presenter.PkHistoryPresenter;
import com.yougeng.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The room's past PKs, one row each: when it started, how long it ran and how it was voted
 * (gift senders or gift amount). refreshData and loadMoreData ask the presenter for the first or
 * the next page, which comes back through addData.
 */
public class PkHistoryAdapter extends BaseListAdapter<PkActionInfoP> {

    private Context context;
    private PkHistoryPresenter presenter;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public PkHistoryAdapter(Context context, PkHistoryPresenter presenter, ListView listView) {
        super(listView);
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    protected void onRefresh() {
        presenter.refreshHistory();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMoreHistory();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pk_history, parent, false);
        }
        TextView timeText = ViewHolder.get(convertView, R.id.txt_pk_time);
        TextView durationText = ViewHolder.get(convertView, R.id.txt_pk_duration);
        TextView typeText = ViewHolder.get(convertView, R.id.txt_pk_type);

        PkActionInfoP pk = getItemAt(position);
        // created_at and expire_at are in seconds.
        timeText.setText(timeFormat.format(new Date(pk.getCreated_at() * 1000L)));
        int minutes = Math.max(0, pk.getExpire_at() - pk.getCreated_at()) / 60;
        durationText.setText(minutes + "分钟");
        typeText.setText(PkActionInfoP.PkType.TYPE_GIFT_AMOUNT.getValue().equals(pk.getPk_type()) ? "礼物价值" : "送礼人数");
        return convertView;
    }
}
