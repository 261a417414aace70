/*
 * Shows the user's friends in a paged ListView with note or nickname, avatar, monologue and an
 * in-room icon. Paging requests go to UserLivePresenter through onRefresh and onLoadMore, and the
 * results come back through setData. A row tap opens the friend's profile after an analytics
 * event, an avatar tap opens it directly, and a tap on the in-room icon asks the presenter to
 * enter that friend's room with an empty password and tag. showRoomPasswordDialog wraps a password
 * prompt around the same presenter.enterRoom call.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.view.UserView;
import com.app.yuewangame.chatMessage.presenter.UserLivePresenter;
import com.app.yy.message.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FriendAdapter extends BaseListAdapter<UserSimpleB> implements
		OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private UserLivePresenter presenter;
	private UserView userView;
	private ListView listView;

	public FriendAdapter(Context context, UserView userView,
			UserLivePresenter presenter, ListView listView) {
		super(listView);
		this.context = context;
		this.userView = userView;
		this.listView = listView;
		this.presenter = presenter;
		imageLoader = new ImageLoader(R.drawable.avatar_default_round);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FriendHolder holder;
		if (convertView == null) {
			holder = new FriendHolder();
			convertView = inflater.inflate(R.layout.item_friend_list, parent,
					false);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.friend_user_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.friend_user_name);
			holder.lastMsgView = (TextView) convertView
					.findViewById(R.id.friend_user_lastmsg);
			holder.inHouseView = (ImageView) convertView
					.findViewById(R.id.img_friend_show_inhouse);
			holder.totalView = (TextView) convertView
					.findViewById(R.id.txt_total_nums);
			holder.parentView = convertView
					.findViewById(R.id.ll_parent_id);
			convertView.setTag(holder);
		} else {
			holder = (FriendHolder) convertView.getTag();
		}
		final UserSimpleB user = getItemAt(position);
		// A friend note, when set, replaces the nickname as the shown name; an empty note falls
		// back to the nickname.
		if (!TextUtils.isEmpty(user.getFriend_note())) {
			holder.nameView.setText(user.getFriend_note());
		} else {
			holder.nameView.setText(user.getNickname());
		}
		// The null argument is cast to DataCallback to select the overload that takes a callback.
		imageLoader.displayImageWithCallback(user.getAvatar_small_url(), holder.avatarView,
				R.drawable.img_default_photo, (DataCallback) null);
		holder.avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserForm form = new UserForm();
				form.user_id = user.getId();
				AppController.getInstance().openUserDetail(form);
			}
		});

		holder.lastMsgView.setText(TextUtils.isEmpty(user.getMonologue()) ? ""
				: user.getMonologue());
		// Only a positive room id shows the icon. Otherwise the icon is made INVISIBLE, keeping
		// its layout space, and its listener is removed so a recycled row cannot fire a room entry
		// for a friend who is in no room.
		if (user.getCurrent_room_id() > 0) {
			holder.inHouseView.setVisibility(View.VISIBLE);
			holder.inHouseView.setOnClickListener(this);
		} else {
			holder.inHouseView.setVisibility(View.INVISIBLE);
			holder.inHouseView.setOnClickListener(null);
		}

		// The count footer appears only on the last row and counts the loaded items: with 12
		// friends loaded, position 11 shows "12位好友" and all others hide the footer.
		if (position == getCount() - 1) {
			holder.totalView.setVisibility(View.VISIBLE);
			holder.totalView.setText(getCount() + "位好友");
		} else {
			holder.totalView.setVisibility(View.GONE);
		}

		// The icon stores the position rather than the item; onClick resolves it through getItemAt
		// against the list as it stands at tap time.
		holder.inHouseView.setTag(position);
		holder.parentView.setTag(user);
		holder.parentView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_parent_id) {
			UserSimpleB user = (UserSimpleB) v.getTag();
			UserForm form = new UserForm();
			form.user_id = user.getId();
			Map<String, String> map = new HashMap<>();
			map.put("src", "好友列表");
			MobclickAgent.onEvent(context, "10013", map);
			AppController.getInstance().openUserDetail(form);
		} else if (id == R.id.img_friend_show_inhouse) {
			// The tag was stored as a boxed Integer, so this cast unboxes it.
			int position = (int) v.getTag();
			UserSimpleB user1 = getItemAt(position);
			// Entry from the list passes an empty password and tag.
			presenter.enterRoom(user1.getCurrent_room_id(), user1.getId(),
					"", "");
		}
	}

	private void showRoomPasswordDialog(final int roomId, final int userId,
			final String tag) {
		// A non-null input from the prompt is sent as the password together with roomId, userId
		// and tag; a null input shows a toast instead, and cancel or dismiss do nothing.
		ConfirmDialog.getInstance().showInputDialog(context, "房间已上锁", "密码", "请输入密码", 0,
				"取消", "进入房间", new ConfirmDialog.ConfirmListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onDismiss() {

					}

					@Override
					public void onConfirm(Object obj) {
						if (obj != null) {
							presenter.enterRoom(roomId, userId,
									(String) obj, tag);
						} else {
							userView.showToast("亲，密码不能为空哟!");
						}
					}
				});

	}

	private class FriendHolder {
		private CircleImageView avatarView;
		private TextView nameView;
		private TextView lastMsgView;
		private ImageView inHouseView;
		private TextView totalView;
		private View parentView;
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
	 * Same rule as the CP list: non-empty results are appended, and null or empty results clear
	 * the list and redraw.
	 */
	public void setData(UserP p) {
		if (null != p && null != p.getUsers() && p.getUsers().size() > 0) {
			this.addItems(p.getUsers());
		} else {
			this.clearItems();
			this.notifyDataSetChanged();
		}
	}

}
