/*
 * Shows a paged list of CP history records, each row pairing two users with avatars, names, a date
 * and a room icon. BaseListAdapter drives paging through onRefresh and onLoadMore, which hand off
 * to the presenter, and the presenter's results come back through setData, which appends them or
 * empties the list. getView decides which side is the current user by comparing the record's first
 * nickname with presenter.getCurrentNickname(). A row tap opens a one-to-one chat with the other
 * side, while avatar and room-icon taps reach the shared onClick through the record stored in each
 * view's tag.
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
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.model.protocol.CpHistoriesP;
import com.app.model.protocol.bean.CpHistoriesB;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.chatMessage.view.CpHistoryView;
import com.app.yuewangame.chatMessage.presenter.CpHistoryPresenter;
import com.app.yy.message.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CpHistoryAdapter extends BaseListAdapter<CpHistoriesB> implements
		OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private CpHistoryPresenter presenter;
	private CpHistoryView view;
	/**
	 * Overwritten by every getView call with the other party's id for the row bound last, or 0
	 * when a nickname is missing, so it never holds a per-row value.
	 */
	private int userId = 0;
	private final ListView listView;

	public CpHistoryAdapter(Context context, CpHistoryView view,
			CpHistoryPresenter presenter, ListView listView) {
		super(listView);
		this.context = context;
		this.view = view;
		this.presenter = presenter;
		this.listView = listView;
		imageLoader = new ImageLoader(R.drawable.avatar_default_round);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CpHolder holder;
		// A fresh row is inflated and its child views are cached in a CpHolder kept in the view's
		// tag, so recycled rows skip the findViewById calls.
		if (convertView == null) {
			holder = new CpHolder();
			convertView = inflater.inflate(R.layout.item_mycp_list, parent,
					false);
			holder.rightAvatar = (CircleImageView) convertView
					.findViewById(R.id.iv_user_avatar_right);
			holder.leftAvatar = (CircleImageView) convertView
					.findViewById(R.id.iv_user_avatar_left);
			holder.leftName = (TextView) convertView
					.findViewById(R.id.txt_my_cp_left);
			holder.rightName = (TextView) convertView
					.findViewById(R.id.txt_my_cp_right);
			holder.roomIcon = (ImageView) convertView
					.findViewById(R.id.icon_my_cp_room);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.txt_cp_date);
			convertView.setTag(holder);
		} else {
			holder = (CpHolder) convertView.getTag();
		}
		final CpHistoriesB cp = getItemAt(position);
		// Both nicknames must be present; otherwise the else branch resets names and avatars,
		// which a recycled row would otherwise keep from its previous record.
		if (!TextUtils.isEmpty(cp.getUser_nickname())
				&& !TextUtils.isEmpty(cp.getOther_user_nickname())) {
			if (!TextUtils.isEmpty(cp.getUser_avatar_url())
					&& !TextUtils.isEmpty(cp.getOther_user_avatar_url())) {
				// Avatars stay in record order, the user on the left and the other user on the
				// right, in both branches.
				if (cp.getUser_nickname().equals(
						presenter.getCurrentNickname())) {
					imageLoader.displayImage(cp.getUser_avatar_url(),
							holder.leftAvatar,R.drawable.avatar_default_round);
					imageLoader.displayImage(cp.getOther_user_avatar_url(),
							holder.rightAvatar,R.drawable.avatar_default_round);
				} else {
					imageLoader.displayImage(cp.getUser_avatar_url(),
							holder.leftAvatar,R.drawable.avatar_default_round);
					imageLoader.displayImage(cp.getOther_user_avatar_url(),
							holder.rightAvatar,R.drawable.avatar_default_round);
				}
			} else {
				holder.leftAvatar.setImageResource(R.drawable.avatar_default_round);
				holder.rightAvatar.setImageResource(R.drawable.avatar_default_round);
			}
			// Example: with current nickname "A" and a record of user "A" and other user "B", left
			// reads "我" and right reads "B"; with current nickname "B", right reads "我" and left
			// reads "A".
			if (cp.getUser_nickname().equals(presenter.getCurrentNickname())) {
				holder.leftName.setText("我");
				holder.rightName.setText(cp.getOther_user_nickname());
				userId = cp.getOther_user_id();
			} else {
				holder.rightName.setText("我");
				holder.leftName.setText(cp.getUser_nickname());
				userId = cp.getUser_id();
			}
		} else {
			holder.leftName.setText("");
			holder.rightName.setText("");
			holder.leftAvatar.setImageResource(R.drawable.avatar_default_round);
			holder.rightAvatar.setImageResource(R.drawable.avatar_default_round);
			userId = 0;
		}
		// The date is cleared when empty.
		if (!TextUtils.isEmpty(cp.getCp_time_text())) {
			holder.dateView.setText(cp.getCp_time_text());
		} else {
			holder.dateView.setText("");
		}
		// Each clickable view carries the whole record in its tag, so onClick needs no position
		// lookup; listeners are reset on every bind because the views are recycled.
		holder.rightAvatar.setTag(cp);
		holder.rightAvatar.setOnClickListener(this);
		holder.leftAvatar.setTag(cp);
		holder.leftAvatar.setOnClickListener(this);
		holder.roomIcon.setTag(cp);
		holder.roomIcon.setOnClickListener(this);
		// A new listener per bind captures this row's final cp. Example: user "A" (id 3), other
		// user "B" (id 7) and current nickname "A" give toUserId "7". A tap on a record missing
		// either nickname does nothing.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageChatForm form = new MessageChatForm();
				if (!TextUtils.isEmpty(cp.getUser_nickname())
						&& !TextUtils.isEmpty(cp.getOther_user_nickname())) {
					if (cp.getUser_nickname().equals(
							presenter.getCurrentNickname())) {
						form.toUserId = cp.getOther_user_id() + "";
						form.toNickName = cp.getOther_user_nickname();
						form.toUserAvatar = cp.getOther_user_avatar_url();
					} else {
						form.toUserId = cp.getUser_id() + "";
						form.toNickName = cp.getUser_nickname();
						form.toUserAvatar = cp.getUser_avatar_url();
					}
					form.setChatType("user");
					AppController.getInstance().openActivity(ChatActivity.class, form);
				}
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The left avatar always opens the record's user_id and the right avatar always opens
		// other_user_id, whichever side is the current user; both log an analytics event tagged
		// with the list as its source first.
		int id = v.getId();
		if (id == R.id.iv_user_avatar_left) {
			Map<String, String> map = new HashMap<>();
			map.put("src", "cp列表");
			MobclickAgent.onEvent(context, "10013",map);
			CpHistoriesB cpHistroy = (CpHistoriesB) v.getTag();
			UserForm form = new UserForm();
			form.user_id = cpHistroy.getUser_id();
			AppController.getInstance().openUserDetail(form);
		} else if (id == R.id.iv_user_avatar_right) {
			Map<String, String> map2 = new HashMap<>();
			map2.put("src", "cp列表");
			MobclickAgent.onEvent(context, "10013",map2);
			CpHistoriesB cpHistroy_ = (CpHistoriesB) v.getTag();
			UserForm form_ = new UserForm();
			form_.user_id = cpHistroy_.getOther_user_id();
			AppController.getInstance().openUserDetail(form_);
		} else if (id == R.id.icon_my_cp_room) {
			CpHistoriesB cpHistroy__ = (CpHistoriesB) v.getTag();
			UserForm form__ = new UserForm();
			form__.room_id = cpHistroy__.getRoom_id();
			AppController.getInstance().enterRoom(form__);
		}
	}

	/**
	 * Child views of one row, looked up once at inflation and reused while the row view is
	 * recycled.
	 */
	private class CpHolder {
		private CircleImageView rightAvatar;
		private CircleImageView leftAvatar;
		private TextView leftName;
		private TextView rightName;
		private ImageView roomIcon;
		private TextView dateView;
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
	 * A non-empty response is appended through addItems; a null response, a null list or an empty
	 * list clears every row and redraws, so an empty result leaves a blank screen.
	 */
	public void setData(CpHistoriesP p) {
		if (null != p && null != p.getCp_histories()
				&& p.getCp_histories().size() > 0) {
			this.addItems(p.getCp_histories());
		} else {
			this.clearItems();
			this.notifyDataSetChanged();
		}
	}
}
