/*
 * Binds a list of TalentAuthHistoriesB records into rows that show a cover image, a nickname and a
 * satisfied count, and forwards row taps to a TalentView. The isVideo flag, fixed at construction,
 * decides whether the count comes from the video field or the voice field. The list passed in is
 * kept by reference, so addItems appends to the caller's list and then refreshes the rows.
 */
package com.app.yuewangame.talent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.common.ImageLoader;
import com.app.hx.R;
import com.app.model.protocol.bean.TalentAuthHistoriesB;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.talent.view.TalentView;

import java.util.List;

/**
 * 伴伴适配器
 */
public class AccompanyAdapter extends BaseAdapter {

    private List<TalentAuthHistoriesB> items;
    private TalentView listener;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Chosen once per adapter and never changed, so switching between video and voice counts needs
     * a new adapter.
     */
    private boolean isVideo;

    public AccompanyAdapter(List<TalentAuthHistoriesB> items, TalentView listener, Context context, boolean isVideo) {
        this.items = items;
        this.context = context;
        this.imageLoader = new ImageLoader(R.drawable.avatar_default_round);
        this.listener = listener;
        this.isVideo = isVideo;

    }

    public void addItems(List<TalentAuthHistoriesB> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown instead of calling size() on null.
        return CommonUtils.isNull(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public TalentAuthHistoriesB getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccompanyViewHolder holder;
        // A new row builds a holder that inflates the layout and caches its child views. A
        // recycled row reuses the holder stored in its tag.
        if (CommonUtils.isNull(convertView)) {
            holder = new AccompanyViewHolder();
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (AccompanyViewHolder) convertView.getTag();
        }

        final TalentAuthHistoriesB item = getItemAt(position);
        // Rows without a cover URL get the default photo set directly, which also replaces any
        // cover left over from a recycled row.
        if (!CommonUtils.isEmpty(item.getCover_url())) {
            imageLoader.displayImage(item.getCover_url(), holder.avatarView, com.yougeng.main.R.drawable.img_default_photo);
            LogUtil.log("XX测试", item.getAvatar_small_url());
        } else {
            holder.avatarView.setImageDrawable(context.getResources().getDrawable(com.yougeng.main.R.drawable.img_default_photo));
        }

        holder.nameView.setText(item.getNickname());
        if (isVideo) {
            int video_satisfied_num = item.getVideo_satisfied_num();
            // Zero or negative counts hide the count badge. Each branch sets visibility both ways
            // because rows are recycled.
            if (video_satisfied_num <= 0) {
                holder.moreRoomCountView.setVisibility(View.GONE);
            } else {
                holder.moreRoomCountView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(video_satisfied_num));
            }
        } else {
            int voice_satisfied_num = item.getVoice_satisfied_num();
            if (voice_satisfied_num <= 0) {
                holder.moreRoomCountView.setVisibility(View.GONE);
            } else {
                holder.moreRoomCountView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(voice_satisfied_num));
            }
        }
        // The listener captures this row's item, so a tap reports the record bound here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTalentClick(item);
            }
        });
        // Only the last row shows the spacer, for example position 4 when there are 5 items. Other
        // rows hide it, because a recycled former last row may still be showing it.
        if (position == getCount() - 1) {
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class AccompanyViewHolder {
        /**
         * Inflated without a parent when the holder is created. The constructor then looks up each
         * child in this root.
         */
        final View root = LayoutInflater.from(context).inflate(com.yougeng.main.R.layout.item_accompany_list, null);
        final CircleImageView avatarView;
        final TextView nameView;
        final TextView countView;
        final View spaceView;
        final View moreRoomCountView;

        public AccompanyViewHolder() {
            avatarView = (CircleImageView) root.findViewById(com.yougeng.main.R.id.iv_back);
            avatarView.setCornerRadius(5, 5);
            nameView = (TextView) root.findViewById(R.id.tv_name);
            countView = (TextView) root.findViewById(com.yougeng.main.R.id.tv_count);
            spaceView = root.findViewById(com.yougeng.main.R.id.v_space);
            moreRoomCountView = root.findViewById(com.yougeng.main.R.id.item_more_room_count_back);
        }
    }
}
