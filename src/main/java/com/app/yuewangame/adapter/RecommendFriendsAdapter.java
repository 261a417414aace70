package com.app.yuewangame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.RecommendFriendsB;
import com.app.presenter.ImageLoader;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Grid of recommended friends for a new user, each cell with the avatar and nickname. Every friend starts checked; a tap on a cell goes
 * to the listener with the cell's check mark, which the listener flips. The adapter keeps which
 * friends are unchecked so a redrawn cell shows its mark again.
 */
public class RecommendFriendsAdapter extends BaseAdapter {

    /**
     * Told that the friend at position was tapped; checkView is the cell's check mark.
     */
    public interface OnFriendCheckListener {
        void onFriendChecked(View checkView, int position, RecommendFriendsB friend);
    }

    private Context context;
    private List<RecommendFriendsB> friends = new ArrayList<>();
    private OnFriendCheckListener listener;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    private Set<RecommendFriendsB> unchecked = Collections.newSetFromMap(new IdentityHashMap<RecommendFriendsB, Boolean>());

    public RecommendFriendsAdapter(Context context, List<RecommendFriendsB> friends, OnFriendCheckListener listener) {
        this.context = context;
        if (friends != null) {
            this.friends.addAll(friends);
        }
        this.listener = listener;
    }

    /**
     * Appends the next page of friends, checked.
     */
    public void addData(List<RecommendFriendsB> more) {
        if (more != null) {
            friends.addAll(more);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_friend, parent, false);
        }
        final View checkView = ViewHolder.get(convertView, R.id.v_recommend_check);
        final RecommendFriendsB friend = friends.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.txt_recommend_name)).setText(friend.getNickname());
        imageLoader.displayImage(friend.getAvatar_url(), (ImageView) ViewHolder.get(convertView, R.id.img_recommend_avatar));
        checkView.setBackgroundResource(unchecked.contains(friend)
                ? R.drawable.img_recommend_friend_uncheck : R.drawable.img_recommend_friend_checked);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!unchecked.remove(friend)) {
                    unchecked.add(friend);
                }
                if (listener != null) {
                    listener.onFriendChecked(checkView, position, friend);
                }
            }
        });
        return convertView;
    }
}
