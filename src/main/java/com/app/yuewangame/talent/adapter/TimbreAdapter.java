/*
 * Shows a list of text options in a RecyclerView, plus one extra cell at the end that shows either
 * the "+自定义" placeholder or the custom text. The cell whose shown text equals selectedText is
 * highlighted with a tinted background and a check icon. Taps are passed to the listener by
 * adapter position. The setters only store values and do not notify, so the caller must refresh
 * the adapter afterwards.
 */
package com.app.yuewangame.talent.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yougeng.main.R;

import java.util.List;

public class TimbreAdapter extends RecyclerView.Adapter<TimbreAdapter.TimbreViewHolder> {


    /**
     * When empty, the extra last cell shows the "+自定义" placeholder instead of custom text.
     */
    private String customText = "";
    /**
     * Selection is matched by displayed text, not by position, so two cells with the same text
     * would both be highlighted.
     */
    private String selectedText = "";

    private List<String> items;
    private OnTimbreClickListener listener;
    public TimbreAdapter(List<String> items, OnTimbreClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public void setSelectedText(String text) {
        this.selectedText = text;
    }

    public String getSelectedText() {
        return selectedText;
    }

    @Override
    public TimbreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_timbre, parent, false);
        return new TimbreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TimbreViewHolder holder, final int position) {
        // The extra cell's position equals items.size(); with 3 items it is position 3.
        if (position == items.size()) {
            if (TextUtils.isEmpty(customText)) {
                holder.textView.setText("+自定义");
            } else {
                holder.textView.setText(customText);
            }

        } else {
            holder.textView.setText(items.get(position));
        }

        // 是否选中
        if (holder.textView.getText().toString().equals(selectedText)) {
            holder.container.setBackgroundColor(Color.parseColor("#FFEEF4"));
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(Color.parseColor("#FF3D80"));
        } else {
            holder.container.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.selectIcon.setVisibility(View.GONE);
            // The placeholder keeps the pink accent colour even when it is not selected.
            if (holder.textView.getText().toString().equals("+自定义")) {
                holder.textView.setTextColor(Color.parseColor("#FF3D80"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#666666"));
            }
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The extra cell reports items.size(),
                // which the listener must treat as the custom entry.
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the list for the trailing custom cell, so an empty list still shows 1
        // cell.
        return items.size() + 1;
    }

    class TimbreViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RelativeLayout container;
        ImageView selectIcon;

        public TimbreViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_bg);
            textView = (TextView) itemView.findViewById(R.id.tv_timbre);
            selectIcon = (ImageView) itemView.findViewById(R.id.img_select);
        }
    }

    public interface OnTimbreClickListener {
        void onClick(int position);
    }
}
