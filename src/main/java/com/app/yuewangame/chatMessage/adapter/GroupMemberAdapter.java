/*
 * Binds group members to a RecyclerView in one of two layouts chosen by mode: 0 gives a compact
 * avatar-and-name cell, and any other value adds a divider, a role badge, an owner icon and a
 * clickable row. The adapter keeps its own copy of the members, which refresh() replaces from
 * presenter.getMembers() before notifying, so nothing is shown until refresh is called. Tapping an
 * avatar opens the member's profile, and so does tapping the row in list mode.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.GroupDetailsPresenter;
import com.app.yy.message.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends
		RecyclerView.Adapter<GroupMemberAdapter.MemberHolder> {
	Context context;
	private GroupDetailsPresenter presenter;
	/**
	 * A snapshot of the presenter's members; getItemCount and binding read only this copy, so
	 * later changes in the presenter appear only after refresh().
	 */
	private List<UserSimpleB> members = new ArrayList<>();
	private ImageLoader imageLoader;
	/**
	 * Fixed at construction and read by both onCreateViewHolder and MemberHolder, so the inflated
	 * layout and the looked-up views always match.
	 */
	private int mode = 0;
	private GroupMemberListener listener;

	public GroupMemberAdapter(Context context,
			GroupDetailsPresenter presenter, int mode) {
		super();
		this.context = context;
		this.presenter = presenter;
		this.mode = mode;
		imageLoader = new ImageLoader(0);
	}

	public void refresh() {
		members.clear();
		members.addAll(presenter.getMembers());
		notifyDataSetChanged();
	}

	@Override
	public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (mode == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_recy_menber, parent, false);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_recy_list_menber, parent, false);
		}
		MemberHolder holder = new MemberHolder(view);
		return holder;
	}

	class MemberHolder extends RecyclerView.ViewHolder {
		private CircleImageView avatarView;
		private TextView nameView;
		private View lineView;
		private TextView roleView;
		private ImageView ownerIcon;
		private LinearLayout memberLayout;

		public MemberHolder(View itemView) {
			super(itemView);
			avatarView = (CircleImageView) itemView
					.findViewById(R.id.icon_avatar);
			nameView = (TextView) itemView
					.findViewById(R.id.txt_user_name);
			// The extra views exist only in list mode and stay null when mode is 0, which is why
			// every use in onBindViewHolder sits under the same mode check.
			if (mode != 0) {
				lineView = itemView.findViewById(R.id.view_group_line);
				roleView = (TextView) itemView
						.findViewById(R.id.txt_role);
				ownerIcon = (ImageView) itemView
						.findViewById(R.id.icon_group_owner);
				memberLayout = (LinearLayout) itemView.findViewById(R.id.ll_group_menber);
			}

		}

	}

	@Override
	public void onBindViewHolder(MemberHolder holder, int position) {
		final UserSimpleB member = members.get(position);
		if (!TextUtils.isEmpty(member.getAvatar_small_url())) {
			imageLoader.displayImage(member.getAvatar_small_url(), holder.avatarView,
					R.drawable.icon_hotroom_defalut);
		} else {
			holder.avatarView.setImageResource(R.drawable.icon_hotroom_defalut);
		}
		if (!TextUtils.isEmpty(member.getNickname())) {
			holder.nameView.setText(member.getNickname());
		} else {
			holder.nameView.setText("");
		}
		if (mode != 0) {
			// The divider is hidden above the first row only.
			if (position == 0) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			// Role 0 shows no badge, role 5 shows the owner badge and the owner icon, and any
			// other value shows the admin badge. Each branch sets both visibilities because
			// recycled holders carry the previous member's state.
			if (member.getRole() == 0) {
				holder.roleView.setVisibility(View.GONE);
				holder.ownerIcon.setVisibility(View.GONE);
			} else if (member.getRole() == 5) {
				// master
				holder.roleView.setVisibility(View.VISIBLE);
				holder.ownerIcon.setVisibility(View.VISIBLE);
				holder.roleView.setText("群主");
				holder.roleView.setBackground(context.getResources().getDrawable(
						R.drawable.shape_group_owner_bg));
			} else {
				holder.roleView.setVisibility(View.VISIBLE);
				holder.ownerIcon.setVisibility(View.GONE);
				holder.roleView.setBackground(context.getResources().getDrawable(
						R.drawable.shape_group_menber_bg));
				holder.roleView.setText("管理员");
			}
			holder.memberLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserForm form = new UserForm();
					form.user_id = member.getId();
					AppController.getInstance().openUserDetail(form);
				}
			});
		}
		// Avatar taps open the profile in both modes.
		holder.avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserForm form = new UserForm();
				form.user_id = member.getId();
				AppController.getInstance().openUserDetail(form);
			}
		});
	}

	@Override
	public int getItemCount() {

		return members.size();
	}

	public void setListener(GroupMemberListener listener) {
		this.listener = listener;
	}

	public interface GroupMemberListener {

	}

}
