package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.model.ViewHolder;
import com.app.model.dao.UserSimpleDao;
import com.app.model.protocol.bean.RManagerB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.ImageLoader;
import com.app.widget.CircleImageView;
import com.app.yuewangame.presenter.RoomManagerPresenter;
import com.yougeng.main.R;

import java.util.List;

/**
 * Managers of a room, read from the caller's list. A manager record carries only the user id, so
 * the name and picture come from the users cached on this phone (looked up once per user until
 * release), or the id is shown. A tapped row opens the user's details; removal is the screen's
 * swipe menu.
 */
public class RoomManagerAdapter extends BaseAdapter {

    private List<RManagerB> managers;
    private Context context;
    private RoomManagerPresenter presenter;
    private int roomId;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    /** Users looked up so far, by id; a looked-up id with no cached user maps to null. */
    private SparseArray<UserSimpleB> users = new SparseArray<>();

    public RoomManagerAdapter(List<RManagerB> managers, Context context, RoomManagerPresenter presenter, int roomId) {
        this.managers = managers;
        this.context = context;
        this.presenter = presenter;
        this.roomId = roomId;
    }

    /**
     * Forgets the users looked up so far, so the next draw reads them again.
     */
    public void release() {
        users.clear();
    }

    private UserSimpleB user(int userId) {
        if (users.indexOfKey(userId) < 0) {
            users.put(userId, UserSimpleDao.instance().findById(userId));
        }
        return users.get(userId);
    }

    @Override
    public int getCount() {
        return managers == null ? 0 : managers.size();
    }

    @Override
    public Object getItem(int position) {
        return managers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_manager, parent, false);
        }
        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_manager_avatar);
        TextView nameText = ViewHolder.get(convertView, R.id.txt_manager_name);
        TextView idText = ViewHolder.get(convertView, R.id.txt_manager_id);

        final RManagerB manager = managers.get(position);
        UserSimpleB user = user(manager.getUser_id());
        if (user != null) {
            imageLoader.displayAvatar(user.getAvatar_small_url(), avatarView);
            nameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
            idText.setText("ID:" + (user.getUid() > 0 ? user.getUid() : manager.getUser_id()));
        } else {
            avatarView.setImageResource(com.app.hx.R.drawable.avatar_default_round);
            nameText.setText("");
            idText.setText("ID:" + manager.getUser_id());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForm form = new UserForm();
                form.user_id = manager.getUser_id();
                AppController.getInstance().openUserDetail(form);
            }
        });
        return convertView;
    }
}
