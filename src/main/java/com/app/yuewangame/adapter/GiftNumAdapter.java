/*
 * Shows a caller-owned list of GiftNumInfo options, one row each with its count and description,
 * and hands the tapped option object itself to the optional NumSelectListener.
 */
package com.app.yuewangame.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.GiftNumInfo;
import com.app.yuewangame.listener.NumSelectListener;
import com.yougeng.main.R;

import java.util.List;

/**
 * Choices of how many gifts to send, each a count and its wording; a tapped row goes to the
 * listener.
 */
public class GiftNumAdapter extends RecyclerView.Adapter<GiftNumAdapter.NumHolder> {

    private List<GiftNumInfo> options;
    private NumSelectListener listener;

    public GiftNumAdapter(List<GiftNumInfo> options, NumSelectListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public NumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_num, parent, false));
    }

    @Override
    public void onBindViewHolder(NumHolder holder, int position) {
        // The option is captured final so the click handler reports the option bound to this row;
        // rebinding a recycled row replaces the handler.
        final GiftNumInfo info = options.get(position);
        holder.numText.setText(String.valueOf(info.num));
        // A null description is shown as empty text.
        holder.desText.setText(info.des == null ? "" : info.des);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (listener != null) {
                    listener.onNumSelected(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null option list shows no rows.
        return options == null ? 0 : options.size();
    }

    static class NumHolder extends RecyclerView.ViewHolder {
        TextView numText;
        TextView desText;

        NumHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.txt_gift_num);
            desText = (TextView) itemView.findViewById(R.id.txt_gift_num_des);
        }
    }
}
