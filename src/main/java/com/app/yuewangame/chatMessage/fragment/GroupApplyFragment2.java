package com.app.yuewangame.chatMessage.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.chatMessage.presenter.GroupApplyPresenter;
import com.app.yuewangame.chatMessage.view.GroupSettingView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**入群申请
 */
public class GroupApplyFragment2 extends VisibleAwareFragment implements OnClickListener, GroupSettingView {

	private GroupApplyPresenter presenter;

	private PullToRefreshListView refreshListView;
	private ListView listView;

	/**
	 * This adapter holds no rows of its own. Every count and item is read live from
	 * presenter.getApplyList(), so a list change only shows after showGroupSetting runs.
	 */
	private GroupReviewAdapter adapter;

	private ImageLoader imageLoader = new ImageLoader(-1);

	private RefreshListener refreshListener = new RefreshListener();
	/**
	 * Pull gestures go straight to the presenter, which owns the apply list: onPullDownToRefresh restarts the list
	 * and onPullUpToRefresh loads further entries.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			presenter.refreshApplyList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			presenter.loadMoreApplyList();
		}
	}

	private void showNoFriendView() {
		findViewById(R.id.rl_nofriend).setVisibility(View.VISIBLE);
	}

	private void hideNoFriendView() {
		findViewById(R.id.rl_nofriend).setVisibility(View.GONE);
	}


	@Override
	protected BasePresenter getPresenter() {
		// The presenter is created lazily once and then reused. onActivityCreated and the adapter
		// use the field directly.
		if (presenter == null) {
			presenter = new GroupApplyPresenter(this);
		}
		return presenter;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groupapply, container, false);
		setRootView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Views and the refresh listener are set up before the first load, so the result has a
		// list to fill and the pull control can be ended.
		presenter.refreshApplyList();
	}


	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = refreshListView.getRefreshableView();
		adapter = new GroupReviewAdapter(getActivity());
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(refreshListener);
	}

	@Override
	public void showGroupSetting(GroupChatP p) {

		// This null check covers a result that arrives before initViews has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The payload p is not read. Emptiness comes from the presenter list, and a size of 0
		// shows the empty view.
		if (presenter.getApplyList().size() <= 0) {
			showNoFriendView();
		}else {
			hideNoFriendView();
		}

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		// This runs after every request, both list loads and agreeApply, so the pull control is
		// ended in each case.
		refreshListView.onRefreshComplete();
	}

	public class GroupReviewAdapter extends BaseAdapter implements OnClickListener {


		private Context					context;
		private LayoutInflater			inflater;

		public GroupReviewAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return presenter.getApplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return presenter.getApplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position indexes the presenter list directly, so getCount and getItem must read
			// the same list.
			final UserSimpleB user = (UserSimpleB) presenter.getApplyList().get(position);
			ReviewViewHolder holder;
			// The plain tag carries the holder. A view without it is inflated anew.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ReviewViewHolder) convertView.getTag();

			} else {
				holder = new ReviewViewHolder();
				convertView = inflater.inflate(R.layout.fragment_groupreview_item, parent, false);
				convertView.setTag(null);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.imgView_avatar);
				holder.detailsText = (TextView) convertView.findViewById(R.id.txt_details);
				holder.addText = (TextView) convertView.findViewById(R.id.txt_add);
				holder.handlerText = (TextView) convertView.findViewById(R.id.txt_handler);
				convertView.setTag(holder);
			}

			// A null or empty URL gets the default icon. Setting it explicitly also replaces the
			// picture left on a recycled row.
			if (TextUtils.isEmpty(user.getAvatar_small_url())) {
				holder.avatarImage.setImageResource(R.mipmap.icon_avatar_default);
			} else {
				imageLoader.displayImage(user.getAvatar_small_url(), holder.avatarImage);
			}


			holder.nameText.setText(user.getNickname() + "");
			holder.detailsText.setText("申请加入群:" + user.getGroup_name());
			if (user.isIs_member()) {
				holder.addText.setText("已添加");
				holder.addText.setBackgroundResource(R.drawable.shape_button_gray_frame_round);
				holder.addText.setTextColor(Color.parseColor("#FF969696"));
			} else {
				holder.addText.setText("同意");
				holder.addText.setBackgroundResource(R.drawable.selector_button_maincolor_round);
				holder.addText.setTextColor(Color.WHITE);
			}
			// The user goes into a keyed tag, separate from the holder. It is rewritten on every
			// bind, so a recycled row never clicks through to its previous user.
			convertView.setTag(R.layout.fragment_groupreview_item, user);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			UserSimpleB item = (UserSimpleB) v.getTag(R.layout.fragment_groupreview_item);
			// Views without that keyed tag are ignored.
			if (item != null) {
				startRequestData();
				presenter.agreeApply(item);
			}
		}

		private class ReviewViewHolder {
			private TextView nameText;
			private ImageView avatarImage;
			private TextView detailsText;
			private TextView addText;
			private TextView handlerText;
		}

	}

}
