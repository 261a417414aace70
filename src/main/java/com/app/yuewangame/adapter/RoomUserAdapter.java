package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.model.ViewHolder;
import com.app.model.dao.UserSimpleDao;
import com.app.model.protocol.LiveUserP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.LiveUserB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.ImageLoader;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.presenter.RoomUserListPresenter;
import com.yougeng.main.R;

/**
 * Users in a live room. With roomSrc 0 it is the room's user list: a room admin (setAdmin) can ask
 * anyone but the owner and themselves to leave the room. With any other roomSrc it picks someone to
 * bring onto a seat, and each row's button does that. refreshData and loadMoreData ask the
 * presenter for the first or the next page, which comes back through setData. A user record carries
 * the id, the room role, the name and the picture; a user cached on this phone shows as cached.
 */
public class RoomUserAdapter extends BaseListAdapter<LiveUserB> {

    private static final int ROLE_OWNER = 5;
    private static final int ROLE_ADMIN = 10;

    private Context context;
    private RoomUserListPresenter presenter;
    private int roomSrc;
    private boolean admin;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    private SparseArray<UserSimpleB> users = new SparseArray<>();

    public RoomUserAdapter(Context context, ListView listView, RoomUserListPresenter presenter, int roomSrc) {
        super(listView);
        this.context = context;
        this.presenter = presenter;
        this.roomSrc = roomSrc;
    }

    @Override
    protected void onRefresh() {
        presenter.refreshUsers();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMoreUsers();
    }

    /**
     * Whether the current user may ask users to leave.
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
        notifyDataSetChanged();
    }

    /**
     * A page of users. A search result replaces the rows; otherwise the first page after a
     * refresh replaces them and later pages are appended.
     */
    public void setData(LiveUserP page, boolean searching) {
        if (page == null) {
            return;
        }
        if (searching) {
            clearData();
        }
        addItems(page.getUsers());
        if (page.isLastPaged()) {
            stopLoadMore();
        }
    }

    private UserSimpleB user(int userId) {
        if (users.indexOfKey(userId) < 0) {
            users.put(userId, UserSimpleDao.instance().findById(userId));
        }
        return users.get(userId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_user, parent, false);
        }
        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_room_user_avatar);
        TextView nameText = ViewHolder.get(convertView, R.id.txt_room_user_name);
        TextView roleText = ViewHolder.get(convertView, R.id.txt_room_user_role);
        TextView actionButton = ViewHolder.get(convertView, R.id.txt_room_user_action);

        final LiveUserB liveUser = getItemAt(position);
        UserSimpleB user = user(liveUser.getId());
        if (user != null) {
            imageLoader.displayAvatar(user.getAvatar_small_url(), avatarView);
            nameText.setText(TextUtils.isEmpty(user.getNickname()) ? "ID:" + liveUser.getId() : user.getNickname());
        } else if (!TextUtils.isEmpty(liveUser.getNickname())) {
            imageLoader.displayAvatar(liveUser.getAvatar_small_url(), avatarView);
            nameText.setText(liveUser.getNickname());
        } else {
            avatarView.setImageResource(com.app.hx.R.drawable.avatar_default_round);
            nameText.setText("ID:" + liveUser.getId());
        }
        if (liveUser.getUser_role() == ROLE_OWNER) {
            roleText.setVisibility(View.VISIBLE);
            roleText.setText("房主");
        } else if (liveUser.getUser_role() == ROLE_ADMIN) {
            roleText.setVisibility(View.VISIBLE);
            roleText.setText("管理员");
        } else {
            roleText.setVisibility(View.GONE);
        }

        if (roomSrc != 0) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("抱上麦");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.inviteToSeat(liveUser.getId());
                }
            });
        } else if (admin && liveUser.getUser_role() != ROLE_OWNER && liveUser.getId() != currentUserId()) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("请出");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.kickUser(liveUser.getId(), position);
                }
            });
        } else {
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForm form = new UserForm();
                form.user_id = liveUser.getId();
                AppController.getInstance().openUserDetail(form);
            }
        });
        return convertView;
    }

    private int currentUserId() {
        UserDetailP current = UserManager.getInstance().getCurrentUser();
        return current == null ? 0 : current.getId();
    }
}
