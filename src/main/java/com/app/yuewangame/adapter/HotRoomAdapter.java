/*
 * Holds the hot rooms shown in a list and refreshes them through HotRoomPresenter. Both load
 * methods set the loading flag and pass roomsCallback, which replaces the whole row list with the
 * result and redraws. The flag is cleared only by stopLoading, so every later load is dropped
 * until the screen calls it. Each row shows avatar, name, tags, user count and lock, and a tap
 * enters that room through the presenter.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.HotRoomListP;
import com.app.model.protocol.bean.RoomListB;
import com.app.presenter.ImageLoader;
import com.app.widget.CircleImageView;
import com.app.yuewangame.presenter.HotRoomPresenter;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot room rows. loadFirstPage and loadNextPage ask the presenter for the hot rooms, which come as
 * one list (the hot list has no further pages, so the next page reloads it); while a request runs
 * further requests are dropped, and the screen calls stopLoading when the presenter reports the
 * request done. A tapped room is entered through the presenter.
 */
public class HotRoomAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private HotRoomPresenter presenter;
    private ImageLoader imageLoader;
    /**
     * Set to true when a request is sent, and new requests are refused while it stays true.
     */
    private boolean loading;
    /**
     * Rows as last received; the list starts empty.
     */
    private List<RoomListB> rooms = new ArrayList<>();

    public HotRoomAdapter(Context context, ListView listView, HotRoomPresenter presenter) {
        this.context = context;
        this.listView = listView;
        this.presenter = presenter;
        this.imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    }

    public void loadFirstPage() {
        if (loading) {
            return;
        }
        loading = true;
        presenter.loadHotRooms(roomsCallback);
    }

    public void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        // This sends the same request as the first page. Because the callback replaces the list,
        // the next page shows the reloaded rooms rather than appended ones.
        presenter.loadHotRooms(roomsCallback);
    }

    /**
     * The list is cleared before adding, so a null result, or one without hot_rooms, leaves no
     * rows instead of keeping the old ones. The callback does not reset loading.
     */
    private DataCallback<HotRoomListP> roomsCallback = new DataCallback<HotRoomListP>() {
        @Override
        public void dataCallback(HotRoomListP result) {
            rooms.clear();
            if (result != null && result.getHot_rooms() != null) {
                rooms.addAll(result.getHot_rooms());
            }
            notifyDataSetChanged();
        }
    };

    /**
     * The request has ended: new requests are taken again.
     */
    public void stopLoading() {
        loading = false;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_room, parent, false);
        }
        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_avatar);
        TextView nameText = ViewHolder.get(convertView, R.id.txt_room_name);
        TextView tagText = ViewHolder.get(convertView, R.id.txt_room_tag);
        TextView userNumText = ViewHolder.get(convertView, R.id.txt_user_nums);
        ImageView lockIcon = ViewHolder.get(convertView, R.id.img_lock);

        final RoomListB room = rooms.get(position);
        imageLoader.displayImage(room.getAvatar_100x100_url(), avatarView, com.app.hx.R.drawable.avatar_default_round);
        nameText.setText(TextUtils.isEmpty(room.getNickname()) ? "" : room.getNickname());
        // Tag names are joined by single spaces, so tags A and B show as "A B"; with no tags the
        // text is empty.
        tagText.setText(room.getRoom_tag_names() == null ? "" : TextUtils.join(" ", room.getRoom_tag_names()));
        userNumText.setText(room.getUser_num() + "人");
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // room is locked.
        lockIcon.setVisibility(room.isCurrent_room_lock() ? View.VISIBLE : View.INVISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room's id and its row position, as bound, are passed on.
                presenter.enterRoom(room.getId(), position);
            }
        });
        return convertView;
    }
}
