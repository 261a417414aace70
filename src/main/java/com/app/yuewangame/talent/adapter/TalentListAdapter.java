/*
 * Supplies four fixed rows from one layout and reports a tap on a row's update control to
 * TalentSelectListener with that row's position. No data list backs the rows, so getItem has
 * nothing to return.
 */
package com.app.yuewangame.talent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.app.yuewangame.talent.listener.TalentSelectListener;
import com.yougeng.main.R;

public class TalentListAdapter extends BaseAdapter {

    private Context context;
    private TalentSelectListener listener;

    public TalentListAdapter(Context context, TalentSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count is fixed at four, regardless of any data.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TalentItemViewHolder holder;
        // Each holder inflates and looks up its views once, and recycled rows get their holder
        // back from the tag.
        if (CommonUtils.isNull(convertView)) {
            holder = new TalentItemViewHolder();
            convertView = holder.root;
            convertView.setTag(holder);
        }else {
            holder = (TalentItemViewHolder) convertView.getTag();
        }

        // The listener is bound again on every call, so a recycled row reports its new position
        // and not the one it was created for.
        holder.updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpdateClick(position);
            }
        });
        return convertView;
    }

    private class TalentItemViewHolder{
        final View root = LayoutInflater.from(context).inflate(R.layout.item_talent_lv,null);
        final View checkView;
        final TextView talentNameView;
        final TextView descriptionView;
        final View updateView;

        public TalentItemViewHolder(){
            checkView = root.findViewById(R.id.v_sing_check);
            talentNameView = (TextView) root.findViewById(R.id.tv_talent);
            descriptionView = (TextView) root.findViewById(R.id.tv_description);
            updateView = root.findViewById(R.id.tv_talent_update);
        }
    }
}
