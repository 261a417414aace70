/*
 * Fills the rows of a paged ListView with followed users and handles taps on them. Pages arrive
 * through updateFollowers, which appends their users through the base adapter or clears the list
 * when a page is empty. Pull-to-refresh and load-more from the base class are handed to the
 * presenter. Each row shows a name, avatar, monologue and an icon when the user is in a room. The
 * adapter is itself the click listener for the row body and the room icon; it tells them apart by
 * view id and reads the FollowerB stored in the view's tag.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.model.protocol.FollowerP;
import com.app.model.protocol.bean.FollowerB;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.presenter.FollowerPresenter;
import com.app.yuewangame.chatMessage.view.FollowerView;
import com.app.yy.message.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FollowAdapter extends BaseListAdapter<FollowerB> implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader avatarLoader;
    private FollowerView view;
    private FollowerPresenter presenter;
    /**
     * Holds the follow total from the latest non-empty page. An empty page clears the rows but
     * leaves this value as it was.
     */
    private int followNum;
    private final ListView listView;

    public FollowAdapter(final Context context, final FollowerView view, final FollowerPresenter presenter, ListView listView) {
        super(listView);
        this.context = context;
        this.view = view;
        this.presenter = presenter;
        this.listView = listView;
        this.avatarLoader = new ImageLoader(R.drawable.avatar_default_round);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowHolder holder = null;
        // Child views are looked up once, when the row is inflated, and kept in the tag. A reused
        // row takes them back from the tag instead of searching again.
        if (convertView == null) {
            holder = new FollowHolder();
            convertView = inflater.inflate(R.layout.item_follow_list, parent, false);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.follow_user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.follow_user_name);
            holder.monologue = (TextView) convertView.findViewById(R.id.follow_user_lastmsg);
            holder.inHouseIcon = (ImageView) convertView.findViewById(R.id.img_follow_show_inhouse);
            holder.totalNums = (TextView) convertView.findViewById(R.id.txt_total_nums);
            holder.parentLayout = convertView.findViewById(R.id.ll_parent_id);
            convertView.setTag(holder);
        } else {
            holder = (FollowHolder) convertView.getTag();
        }
        final FollowerB follower = (FollowerB) getItemAt(position);
        // A friend note, when present, is shown in place of the nickname.
        if (!TextUtils.isEmpty(follower.getFriend_note())) {

            holder.name.setText(follower.getFriend_note());
        } else {
            holder.name.setText(follower.getNickname());
        }
        avatarLoader.loadImage(follower.getAvatar_small_url(),
                holder.avatar, R.drawable.img_default_photo, (DataCallback) null);
        // A new listener is attached on each bind and captures this row's follower, so a reused
        // row opens the user it now shows.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserForm form = new UserForm();
                form.user_id = follower.getId();
                AppController.getInstance().openUserDetail(form);
            }
        });
        holder.monologue.setText(TextUtils.isEmpty(follower.getMonologue()) ? "" :
                follower.getMonologue());
        // A room id above zero means the user is in a room. Otherwise the icon is hidden and its
        // listener cleared, so a reused row does not keep the previous follower's handler.
        if (follower.getCurrent_room_id() > 0) {
            holder.inHouseIcon.setVisibility(View.VISIBLE);
            holder.inHouseIcon.setTag(follower);
            holder.inHouseIcon.setOnClickListener(this);
        } else {
            holder.inHouseIcon.setVisibility(View.INVISIBLE);
            holder.inHouseIcon.setOnClickListener(null);
        }
        // Only the last row can show the total. With 20 items, position 19 shows "关注" + followNum
        // + "个人" when the presenter's type is "follow". Every other row hides the view, because a
        // reused row may have shown it before.
        if (position == getCount() - 1) {
            if (presenter.getFollowType() == null || !"follow".equals(presenter.getFollowType())) {
                holder.totalNums.setVisibility(View.GONE);
            } else {
                holder.totalNums.setVisibility(View.VISIBLE);
                holder.totalNums.setText("关注" + followNum + "个人");
            }
        } else {
            holder.totalNums.setVisibility(View.GONE);
        }
        holder.parentLayout.setTag(follower);
        holder.parentLayout.setOnClickListener(this);
        return convertView;
    }

    /**
     * A tap on the row body records an analytics event tagged with the follow-list source and then
     * opens the user's detail. A tap on the room icon enters that user's room with an empty
     * password and an empty source.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_parent_id) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("src", "关注列表");
            MobclickAgent.onEvent(context, "10013", map);
            FollowerB bean = (FollowerB) v.getTag();
            UserForm form = new UserForm();
            form.user_id = bean.getId();
            AppController.getInstance().openUserDetail(form);
        } else if (id == R.id.img_follow_show_inhouse) {
            FollowerB bean = (FollowerB) v.getTag();
            presenter.enterRoom(bean.getCurrent_room_id(), bean.getId(),
                    "", "");
        }
    }


    /**
     * Opens an input dialog for a locked room. Non-null input calls enterRoom again with that
     * input as the password and the given source. Null input shows a toast instead, and confirm
     * and cancel do nothing.
     */
    private void showPasswordDialog(final int roomId, final int userId, final String source) {
        ConfirmDialog.getInstance().showInputDialog(context, "房间已上锁", "密码", "请输入密码", 0, "取消", "进入房间", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onInput(Object e) {
                if (e != null) {
                    presenter.enterRoom(roomId, userId, (String) e, source);
                } else {
                    view.showToast("亲，密码不能为空哟!");
                }
            }
        });
    }


    @Override
    protected void onRefresh() {
        presenter.refresh();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMore();
    }

    /**
     * 更新数据
     */
    public void updateFollowers(FollowerP p) {
        // A null page, a null user list or zero users all clear the rows and redraw. Any other
        // page keeps its follow total and appends its users.
        if (p == null || p.getUsers() == null || p.getUsers().size() <= 0) {
            clearData();
            notifyDataSetChanged();
        } else {
            this.followNum = p.getFollow_num();
            addData(p.getUsers());
        }
    }

    /**
     * Holds the views of one row and is stored in the row's tag when it is inflated.
     */
    private class FollowHolder {
        private CircleImageView avatar;
        private TextView name;
        private TextView monologue;
        private ImageView inHouseIcon;
        private TextView totalNums;
        private View parentLayout;
    }
}
