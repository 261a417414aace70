/*
 * Searches for group chats and lets the user join one or open its details. The first load goes
 * through presenter.loadGroups. A search switches the presenter out of recommend mode, and only
 * then does a result hide the header and show or hide the empty-list tips. The adapter reads the
 * presenter's group list on every call. A join request passes the tapped button along, so
 * bindGroupChat can relabel that one button when the presenter answers.
 */
package com.app.yuewangame.chatMessage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.chatMessage.presenter.GroupSearchPresenter;
import com.app.yuewangame.chatMessage.view.GroupChatItemView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GroupSearchActivity extends YWBaseActivity implements OnClickListener, GroupChatItemView {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private SearchAdapter adapter;

	private EditText searchEdit;
	private View headView;
	private GroupSearchPresenter presenter = null;

	// 网络图片加载工具
	private ImageLoader imageLoader = new ImageLoader(-1);

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// The layout is set before super.onCreateContent so the base class finds the views in
		// place.
		setContentView(R.layout.activity_groupsearch);
		super.onCreateContent(savedInstanceState);

		// 初始化布局
		refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = refreshListView.getRefreshableView();
		adapter = new SearchAdapter(getActivity());
		listView.setAdapter(adapter);
		// Starts the loading state before the first request, so requestDataFinish later ends the
		// spinner.
		startRequestData();
		searchEdit = (EditText) findViewById(R.id.edt_search);
		// The header view is only ever hidden, once a non-recommend result arrives.
		headView = findViewById(R.id.txt_head);
		// 初始化数据
		presenter.loadGroups();
	}

	@Override
	protected void addViewAction() {
		super.addViewAction();
		setTitle("加入群聊");
		setLeftPic(R.drawable.icon_return_arrow, this);
		refreshListView.setOnRefreshListener(refreshListener);
		findViewById(R.id.txt_search).setOnClickListener(this);
		findViewById(R.id.imgView_clear).setOnClickListener(this);
	}

	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		refreshListView.onRefreshComplete();
	}

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new GroupSearchPresenter(this);
		}
		return presenter;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.view_top_left) {// 关闭
			finish();
		} else if (i == R.id.txt_search) {// 搜索
			String txt = searchEdit.getText().toString();
			// An empty search box sends no request. Turning recommend mode off first lets
			// showGroupChatItem treat the results as a search.
			if (!TextUtils.isEmpty(txt)) {
				startRequestData();
				presenter.setRecommend(false);
				presenter.search(txt);
			}
		} else if (i == R.id.imgView_clear) {
			// Clears the stored keyword and the box without reloading. A later pull-down then
			// searches with the empty keyword.
			presenter.setKeyword("");
			searchEdit.setText("");
		}
	}

	// 群列表数据到来
	@Override
	public void showGroupChatItem(GroupChatP p) {
		// In recommend mode the header stays and the tips are left as they are. Only search
		// results hide the header and toggle the empty-list tips.
		if (!presenter.isRecommend()) {
			headView.setVisibility(View.GONE);
			// 判断是否暂无群列表
			if (presenter.getGroups().size() <= 0) {
				showTips();
			} else {
				hideTips();
			}
		}

		adapter.notifyDataSetChanged();
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull down repeats the search with the stored keyword from the first page, and pull
			// up asks the presenter for the next page.
			presenter.search(presenter.getKeyword());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			presenter.loadMore();
		}
	};

	/**
	 * Holds no data of its own. Count, items and rows all come from presenter.getGroups() at call
	 * time.
	 */
	public class SearchAdapter extends BaseAdapter implements OnClickListener {
		private Context context;
		private LayoutInflater inflater;

		public SearchAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return presenter.getGroups().size();
		}

		@Override
		public Object getItem(int position) {
			return presenter.getGroups().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupChatB bean = (GroupChatB) presenter.getGroups().get(position);
			ViewHolder2 holder = null;
			// A recycled view without a holder tag is inflated again instead of being reused.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.activity_groupsearch_item, parent, false);
				convertView.setTag(null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.imgView_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
				holder.numberText = (TextView) convertView.findViewById(R.id.txt_number);
				holder.addText = (TextView) convertView.findViewById(R.id.txt_add);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// The "" prefix turns a null name into the text "null" instead of passing null.
			holder.nameText.setText("" + bean.getName());
			// 下载图像
			holder.avatar.setImageResource(R.mipmap.ic_launcher);
			if (!TextUtils.isEmpty(bean.getAvatar_file_small_url())) {
				imageLoader.displayImage(bean.getAvatar_file_small_url(), holder.avatar);
			}
			// 号码
			holder.numberText.setText("(" + bean.getUid() + ")");
			// A group the user already belongs to gets a pressed-style "joined" label with no
			// click listener. Otherwise the button carries the group as its tag for onClick.
			if (bean.isIs_member()) {
				holder.addText.setText("已加入");
				holder.addText.setBackgroundResource(R.drawable.shape_button_pink_frame_round_pressed);
				holder.addText.setOnClickListener(null);
			} else {
				holder.addText.setText("＋加入");
				holder.addText.setTag(bean);// 必须设置
				holder.addText.setBackgroundResource(R.drawable.shape_button_pink_frame_round);
				holder.addText.setOnClickListener(this);
			}
			// Stores the group under a keyed tag so the holder in the plain tag stays intact.
			// onClick reads it back with the same key.
			convertView.setTag(R.layout.activity_groupsearch_item, bean);
			convertView.setOnClickListener(this);
			return convertView;
		}

		private class ViewHolder2 {
			private ImageView avatar;
			private TextView nameText;
			private TextView numberText;
			private TextView addText;
		}

		@Override
		public void onClick(View v) {
			// The join button and the row share this listener. The button's own tag holds the
			// group, and any other view is read as a row tap opening GroupDetailsActivity.
			if (v.getId() == R.id.txt_add) {// 添加
				startRequestData();
				GroupChatB bean = (GroupChatB) v.getTag();
				// The button itself is passed so the presenter can hand it back to bindGroupChat
				// to change its label.
				presenter.joinGroup(bean, (TextView) v);
			} else {
				GroupChatB bean = (GroupChatB) v.getTag(R.layout.activity_groupsearch_item);
				if (bean != null) {
					goTo(GroupDetailsActivity.class, bean);
				}
			}
		}
	}

	@Override
	public void bindGroupChat(TextView add, GroupChatB bean) {// 绑定数据
		if (bean != null) {
			// A join_type of "all" means the join took effect, so the button reads "joined". Any
			// other value, including null, reads "applying".
			if (bean.getJoin_type() != null && bean.getJoin_type().equals("all")) {
				add.setText("已加入");
			} else {
				add.setText("申请中");
			}
		}
		// The pressed background is applied even when the bean is null, so the button looks used
		// after any reply.
		add.setBackgroundResource(R.drawable.shape_button_pink_frame_round_pressed);
	}

	/**
	 * Shows the empty-list tips text and image together; hideTips hides the same pair.
	 */
	private void showTips() {
		((TextView) findViewById(R.id.txt_tips)).setVisibility(View.VISIBLE);
		findViewById(R.id.mgView_tips).setVisibility(View.VISIBLE);

	}

	private void hideTips() {
		((TextView) findViewById(R.id.txt_tips)).setVisibility(View.GONE);
		findViewById(R.id.mgView_tips).setVisibility(View.GONE);
	}
}
