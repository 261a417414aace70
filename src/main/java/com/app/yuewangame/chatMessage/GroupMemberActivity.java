/*
 * Lists a group's members, searches them and opens a per-member action popup for profile, mute or
 * unmute, and kick. The group comes in as the screen parameter and is handed to
 * GroupMemberPresenter2, which holds the member list. The adapter reads that list on every call,
 * so each presenter result only needs a notifyDataSetChanged through showGroupMembers or refresh.
 * A row tap stores the member in selectedMember, and the popup actions then act on that stored
 * member. A room icon tap enters the member's current room, asking for a password when the room is
 * locked.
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
import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.model.FRuntimeData;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.widget.ConfirmDialog;
import com.app.widget.ConfirmDialog.ConfirmListener;
import com.app.yuewangame.chatMessage.presenter.GroupMemberPresenter2;
import com.app.yuewangame.chatMessage.view.GroupMemberView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberActivity extends YWBaseActivity implements OnClickListener, GroupMemberView {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MemberAdapter adapter;

	private EditText searchEdit;
	private View popupView;
	/**
	 * Its label is set on each row tap: with isUser_chat true it offers muting, otherwise
	 * unmuting.
	 */
	private TextView muteText;//禁言/解除禁言
	/**
	 * Set only by a row tap in MemberAdapter and never cleared, so the popup actions use the last
	 * member tapped.
	 */
	private UserSimpleB selectedMember;//显示pop窗口的用户bean
	/**
	 * Created lazily in getPresenter(); onCreateContent dereferences it, so it must exist before
	 * content is built.
	 */
	private GroupMemberPresenter2 presenter = null;
	// 网络图片加载工具
	private ImageLoader imageLoader = new ImageLoader(-1);

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// The layout is set before super.onCreateContent, so the base class already finds the
		// views in place.
		setContentView(R.layout.activity_groupsearch);
		super.onCreateContent(savedInstanceState);
		// The screen cannot work without a group, so a missing parameter closes it before any view
		// is bound.
		GroupChatB bean = (GroupChatB) getParam();
		if (bean == null) {
			finish();
			return;
		}
		// 初始化数据
		presenter.setGroup(bean);

		// 初始化布局
		refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = refreshListView.getRefreshableView();
		adapter = new MemberAdapter(getActivity());
		listView.setAdapter(adapter);
		searchEdit = (EditText) findViewById(R.id.edt_search);
		searchEdit.setHint("请输入群成员昵称");
		TextView headTextView = (TextView) findViewById(R.id.txt_head);
		headTextView.setText("群成员");
		ViewGroup rootView = getRootView();
		// Inflated without attaching, then added by hand and hidden, so the popup overlays the
		// list until a row tap shows it.
		popupView = LayoutInflater.from(this).inflate(R.layout.activity_groupmember_popup, rootView, false);
		rootView.addView(popupView);
		popupView.setVisibility(View.GONE);
        // This lookup runs after the popup is added to the root view, so it can reach the popup's
        // own items.
        muteText=(TextView)findViewById(R.id.txt_rbq);
		//判断是否为普通成员 普通成员隐藏禁言和踢人
		if(bean.getRole()==0) {
			findViewById(R.id.txt_rbq).setVisibility(View.GONE);
			findViewById(R.id.txt_rbq_line).setVisibility(View.GONE);
			findViewById(R.id.txt_get_out).setVisibility(View.GONE);
			findViewById(R.id.txt_get_out_line).setVisibility(View.GONE);
		}
		//隐藏踢人
        else if(bean.getType()==2)
        {
			findViewById(R.id.txt_get_out).setVisibility(View.GONE);
			findViewById(R.id.txt_get_out_line).setVisibility(View.GONE);
        }
        // Loads the first page. The tips text is set after this call, but it only becomes visible
        // once showGroupMembers finds an empty list.
        presenter.refreshMembers();
		TextView tips = (TextView) findViewById(R.id.txt_tips);
		tips.setText("无此群成员");
	}

	@Override
	protected void addViewAction() {
		super.addViewAction();
		setTitle("群成员");
		setLeftPic(R.drawable.icon_return_arrow, this);
		// refreshListView stays null when onCreateContent closed the screen for a missing group,
		// so listeners are not wired then.
		if (refreshListView == null) {
			return;
		}
		refreshListView.setOnRefreshListener(refreshListener);
		findViewById(R.id.txt_search).setOnClickListener(this);
		findViewById(R.id.imgView_clear).setOnClickListener(this);
		findViewById(R.id.txt_profile).setOnClickListener(this);
		muteText.setOnClickListener(this);
		findViewById(R.id.txt_get_out).setOnClickListener(this);
		findViewById(R.id.txt_cancel).setOnClickListener(this);
		findViewById(R.id.layout_menu).setOnClickListener(this);
	}

	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		// Ends the pull-to-refresh spinner once any request finishes, whether it was a refresh, a
		// load more or a search.
		refreshListView.onRefreshComplete();
	}

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new GroupMemberPresenter2(this);
		}
		return presenter;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.txt_profile) {// 个人主页
			// A profile tap with no member chosen does nothing. The popup stays open because only
			// the other actions hide it.
			if(selectedMember!=null)
			{
				//个人主页
				UserForm form=new UserForm();
				form.user_id=selectedMember.getId();
				AppController.getInstance().gotoUserProfile(form);
			}
		} else if (i == R.id.txt_rbq) {//禁言/解除禁言
			if(selectedMember!=null)
			{
				//禁言 解禁
				if(selectedMember.isUser_chat())
				{
					presenter.muteMember(selectedMember);
				} else
				{
					presenter.unmuteMember(selectedMember);
				}
			}
			// Hidden even when no member was chosen, so a stray tap still closes the popup.
			popupView.setVisibility(View.GONE);
		} else if (i == R.id.txt_get_out) {// 踢除群聊
			if(selectedMember!=null)
			{
				ConfirmDialog.getInstance().showConfirmDialog(this, "提示", "确认将"
						+selectedMember.getNickname()+"踢出该群吗?", "取消", "确认", new ConfirmListener() {
					@Override
					public void onConfirm() {//确认踢人
                          // Reads selectedMember at confirm time, not when the dialog was opened.
                          presenter.kickMember(selectedMember);
					}
					
					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirmInput(Object obj) {
					}
				});
			}
			// The popup closes right away. The kick itself waits for the dialog's confirm.
			popupView.setVisibility(View.GONE);
		} else if (i == R.id.txt_cancel) {// 取消
			popupView.setVisibility(View.GONE);
		} else if (i == R.id.view_top_left) {// 关闭
			finish();
		} else if (i == R.id.txt_search) {// 搜索
			String txt = searchEdit.getText().toString();
			// An empty search box sends no request. startRequestData runs first so the loading
			// state covers the search.
			if (!TextUtils.isEmpty(txt)) {
				startRequestData();
				presenter.searchMembers(txt);
			}
		} else if (i == R.id.imgView_clear) {
			// Clears the stored keyword and the box but does not reload. The list keeps its last
			// results until the next refresh or search.
			presenter.setKeyword("");
			searchEdit.setText("");
		} else if (i == R.id.layout_menu) {
			popupView.setVisibility(View.GONE);
		}
	}

	// 群成员数据到来
	@Override
	public void showGroupMembers(GroupChatP p) {
		// An empty member list, whether from the group or a search with no match, shows the "no
		// such member" tips. Otherwise they are hidden.
		if (presenter.getMembers().size() <= 0) {
			showTips();
		} else {
			hideTips();
		}
		adapter.notifyDataSetChanged();
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull down reloads from the first page and pull up appends the next page. Both are
			// handled by the presenter.
			presenter.refreshMembers();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			presenter.loadMoreMembers();
		}
	};

	/**
	 * Has no list of its own. Every count, item and row is read from presenter.getMembers() at
	 * call time.
	 */
	public class MemberAdapter extends BaseAdapter implements OnClickListener {
		private Context context;
		private LayoutInflater inflater;

		public MemberAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return presenter.getMembers().size();
		}

		@Override
		public Object getItem(int position) {
			return presenter.getMembers().get(position);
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
			UserSimpleB bean = (UserSimpleB) presenter.getMembers().get(position);
			ViewHolder2 holder = null;
			// A recycled view without a holder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.activity_groupmember_item, parent, false);
				convertView.setTag(null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.imgView_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
				holder.numberText = (TextView) convertView.findViewById(R.id.txt_number);
				holder.roomIcon=(ImageView) convertView.findViewById(R.id.imgView_room);
				holder.tagText = (TextView) convertView.findViewById(R.id.txt_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// The "" prefix turns a null nickname into the text "null" instead of passing null to
			// setText.
			holder.nameText.setText("" + bean.getNickname());//设置昵称
			// 下载图像
			holder.avatar.setImageResource(R.drawable.avatar_default_round);
			if (!TextUtils.isEmpty(bean.getAvatar_small_url())) {
				imageLoader.displayImage(bean.getAvatar_small_url(), holder.avatar);
			}
			// 号码
			holder.numberText.setText("(" + bean.getUid() + ")");
			// A room id above 0 means the member is in a room. Only then is the icon shown and
			// given the member as its tag.
			if(bean.getCurrent_room_id()>0)
			{
				holder.roomIcon.setVisibility(View.VISIBLE);
				holder.roomIcon.setTag(bean);
				holder.roomIcon.setOnClickListener(this);
			} else
			{
				holder.roomIcon.setVisibility(View.GONE);
				// Cleared so a recycled icon cannot point to the member the row showed before.
				holder.roomIcon.setTag(null);
			}

			// The member is stored under a keyed tag so it does not overwrite the holder in the
			// plain tag. onClick reads it back with the same key.
			convertView.setTag(R.layout.activity_groupsearch_item, bean);
			convertView.setOnClickListener(this);

			// The tag is shown or hidden on every bind so a recycled row does not keep an old
			// badge: 5 shows the owner badge, 10 shows the admin badge, and anything else hides
			// it.
			switch (bean.getRole()) {
			case 5:// 添加群主
				holder.tagText.setText("群主");
				holder.tagText.setBackgroundResource(R.drawable.shape_button_pink_round);
				holder.tagText.setVisibility(View.VISIBLE);
				break;
			case 10:// 添加群管理
				holder.tagText.setText("管理员");
				holder.tagText.setBackgroundResource(R.drawable.shape_button_violet_round);
				holder.tagText.setVisibility(View.VISIBLE);
				break;
			case 0:// 普通用户
				holder.tagText.setVisibility(View.GONE);// 什么都不添加
				break;
			default:
				holder.tagText.setVisibility(View.GONE);// 什么都不添加
				break;
			}

			return convertView;
		}

		private class ViewHolder2 {
			private ImageView avatar;
			private TextView nameText;
			private TextView numberText;
			private ImageView roomIcon;
			private TextView tagText;
		}

		@Override
		public void onClick(View v) {
            // The room icon and the row share this listener and are told apart by view id. Any
            // other id is read as a row tap.
            if(v.getId()==R.id.imgView_room)
			{
				//所在房间
				UserSimpleB u=(UserSimpleB) v.getTag();
				if(u!=null) {
					joinMemberRoom(u);
				}
			}
			else {
				UserSimpleB bean = (UserSimpleB) v.getTag(R.layout.activity_groupsearch_item);
				if (bean != null) {
					// Remembers the tapped member for the popup actions and sets the mute label to
					// match that member's state before the popup is shown.
					selectedMember=bean;
					if (selectedMember.isUser_chat()) {//禁言 解除禁言
						muteText.setText("禁言该用户");
					} else
					{
						muteText.setText("解除该用户禁言");
					}

					//出现 pop窗口
					popupView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	//加入成员所在的房间
	private void joinMemberRoom(UserSimpleB user)
	{
		// Being in the same room already skips the password. For example, with current room 12 and
		// a member also in 12, it enters directly even if that room is locked.
		if(FRuntimeData.getInstance().getCurrentRoomId()==user.getCurrent_room_id())
		{
			// Both enter calls pass an empty password and avatar.
			presenter.enterRoom(user.getCurrent_room_id(),user.getId(),"","");
		} else
		{
			if(user.isCurrent_room_lock())
			{
				// Only a locked room that is not the current one asks for a password first. The
				// avatar passed on is always empty from here.
				showRoomPasswordDialog(user.getCurrent_room_id(),user.getId(),"");
			} else
			{
				presenter.enterRoom(user.getCurrent_room_id(),user.getId(),"","");
			}

		}

	}
	//显示房间密码对话框
	private void showRoomPasswordDialog(final int roomId,final int userId,final String avatar)
	{
		ConfirmDialog.getInstance().showInputDialog(this, "房间已上锁", "密码", "请输入密码",0, "取消", "进入房间", new ConfirmListener() {
			@Override
			public void onConfirm() {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirmInput(Object object) {
				// Only the input callback acts. A null input shows a toast and does not try to
				// enter the room.
				if (object != null) {
					//输入密码后 加入房间
					presenter.enterRoom(roomId,userId,(String) object,avatar);
				}
				else
				{
					showToast("亲，密码不能为空哟!");
				}
			}
		});
	}
	@Override
	public void showResult(int code, int userId, String userAvatar) {
		// Logs an analytics event tagged with this screen as the source, then opens the given
		// user's room. The code argument is not read.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("src", "群成员列表");
		MobclickAgent.onEvent(getActivity(), "12450", maps);
		
		UserForm form = new UserForm();
		form.user_id=userId;
		AppController.getInstance().gotoUserRoom(form);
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

	@Override
	public void refresh() {// 更新列表
		// Called by the presenter after changing the list, such as after mute, unmute or kick, so
		// the rows show the new state.
		adapter.notifyDataSetChanged();
	}
}
