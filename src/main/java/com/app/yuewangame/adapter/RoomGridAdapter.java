/*
 * Copies the given rooms into its own list, so later changes to the caller's list do not show;
 * addRooms appends pages to that copy. Each cell shows the owner's small avatar, the nickname, the
 * tags joined by spaces, the head count and a lock icon. A tap passes the cell's room to the
 * listener.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.RoomListB;
import com.app.presenter.ImageLoader;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms in a two-column grid: the owner's picture and name, the room's tags, how many are inside
 * and a lock for a locked room. A tapped room goes to the listener.
 */
public class RoomGridAdapter extends BaseAdapter {

    /**
     * Told which room was tapped.
     */
    public interface OnRoomClickListener {
        /**
         * Gets the RoomListB bound to the tapped cell.
         */
        void onClick(RoomListB room);
    }

    private Context context;
    /**
     * Owned by the adapter and never null, so getCount needs no null check.
     */
    private List<RoomListB> rooms = new ArrayList<>();
    private OnRoomClickListener listener;
    private ImageLoader imageLoader = new ImageLoader(R.drawable.img_default_photo);

    public RoomGridAdapter(Context context, List<RoomListB> rooms, OnRoomClickListener listener) {
        this.context = context;
        if (rooms != null) {
            this.rooms.addAll(rooms);
        }
        this.listener = listener;
    }

    /**
     * Appends the next page of rooms.
     */
    public void addRooms(List<RoomListB> more) {
        // A null page appends nothing but still redraws.
        if (more != null) {
            rooms.addAll(more);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_grid, parent, false);
        }
        ImageView coverView = ViewHolder.get(convertView, R.id.img_room_cover);
        TextView nameText = ViewHolder.get(convertView, R.id.txt_room_name);
        TextView tagText = ViewHolder.get(convertView, R.id.txt_room_tag);
        TextView userNumText = ViewHolder.get(convertView, R.id.txt_user_nums);
        ImageView lockIcon = ViewHolder.get(convertView, R.id.img_lock);

        final RoomListB room = rooms.get(position);
        // Uses the owner's 100x100 avatar, with the default photo shown while it loads or when it
        // fails.
        imageLoader.displayImage(room.getAvatar_100x100_url(), coverView, R.drawable.img_default_photo);
        nameText.setText(TextUtils.isEmpty(room.getNickname()) ? "" : room.getNickname());
        // For example, tags ["a", "b"] show as "a b"; null tags show blank.
        tagText.setText(room.getRoom_tag_names() == null ? "" : TextUtils.join(" ", room.getRoom_tag_names()));
        // For example, 12 users show as "12人".
        userNumText.setText(room.getUser_num() + "人");
        // INVISIBLE instead of GONE keeps the icon's space, so locked and unlocked cells keep the
        // same layout.
        lockIcon.setVisibility(room.isCurrent_room_lock() ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (listener != null) {
                    listener.onClick(room);
                }
            }
        });
        return convertView;
    }
}
