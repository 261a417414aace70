/*
 * Backs a group's member management list with a plain BaseAdapter. Like GroupMemberAdapter, it
 * keeps a copy of the presenter's members that refresh() replaces. setEditMode shows or hides a
 * delete icon on every row by forcing a redraw. The delete icon asks the presenter to remove that
 * member from the group given at construction, and tapping a row opens the member's profile.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.GroupManagerPresenter;
import com.app.controller.AppController;
import com.app.yy.message.R;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private Context context;
	private GroupManagerPresenter presenter;
	private List<UserSimpleB> members = new ArrayList<>();
	private boolean editMode = false;
	private ImageLoader imageLoader;
	private int groupId;

	public MemberAdapter(Context context, GroupManagerPresenter presenter,
			int groupId) {
		super();
		this.context = context;
		this.presenter = presenter;
		this.groupId = groupId;
		imageLoader = new ImageLoader(0);
	}

	/**
	 * Replaces the local copy with the presenter's current members and redraws; until it is
	 * called, getCount returns 0.
	 */
	public void refresh() {
		members.clear();
		members.addAll(presenter.getMembers());
		notifyDataSetChanged();
	}

	/**
	 * The redraw makes every visible row rebind and pick up the new icon visibility.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	/**
	 * getItem returns null for every position, so rows can be reached only through getView's own
	 * lookup into members.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_manager, parent, false);
		}
		CircleImageView headImg = ViewHolder.get(convertView,
				R.id.icon_avatar);
		TextView name = ViewHolder.get(convertView,
				R.id.txt_manager_name);
		TextView txtRole = ViewHolder.get(convertView, R.id.txt_role);
		final UserSimpleB member = members.get(position);
		ImageView imgDel = ViewHolder.get(convertView, R.id.img_manager_del);
		// An empty avatar or name falls back to the default image or blank text.
		if (!TextUtils.isEmpty(member.getAvatar_small_url())) {
			imageLoader.displayImage(member.getAvatar_small_url(), headImg,
					R.drawable.icon_hotroom_defalut);
		} else {
			headImg.setImageResource(R.drawable.icon_hotroom_defalut);
		}
		if (!TextUtils.isEmpty(member.getNickname())) {
			name.setText(member.getNickname());
		} else {
			name.setText("");
		}
		// Same role mapping as GroupMemberAdapter: 0 hides the badge, 5 shows the owner badge, and
		// any other value shows the admin badge.
		if (member.getRole() == 0) {
			txtRole.setVisibility(View.GONE);
		} else if (member.getRole() == 5) {
			// master
			txtRole.setVisibility(View.VISIBLE);
			txtRole.setText("群主");
			txtRole.setBackground(context.getResources().getDrawable(
					R.drawable.shape_group_owner_bg));
		} else {
			txtRole.setVisibility(View.VISIBLE);
			txtRole.setBackground(context.getResources().getDrawable(
					R.drawable.shape_group_menber_bg));
			txtRole.setText("管理员");
			// 管理员
		}
		if (editMode) {
			imgDel.setVisibility(View.VISIBLE);
		} else {
			imgDel.setVisibility(View.GONE);
		}
		// The listener is attached even outside edit mode; the icon is GONE then, so it receives
		// no taps.
		imgDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both ids are passed as strings: for example, groupId 12 and member id 34 give
				// removeMember("12", "34").
				presenter.removeMember(String.valueOf(groupId), String.valueOf(member.getId()));
			}
		});
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserForm form = new UserForm();
				form.user_id = member.getId();
				AppController.getInstance().openUserDetail(form);
			}
		});
		return convertView;
	}

}
