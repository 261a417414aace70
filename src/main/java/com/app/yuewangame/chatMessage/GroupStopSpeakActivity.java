/*
 * Manages muting in a group chat: a checkbox mutes or unmutes the whole group, and a list shows
 * the muted members. The group comes in as the screen parameter and its id is given to
 * GroupStopSpeakPresenter, which GroupStopSpeakAdapter uses to load pages. After a mute-all or
 * unmute-all reply, onAllMuted and onAllUnmuted reload the list. Each finished request ends the
 * pull-to-refresh and binds the adapter's data.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.model.protocol.bean.GroupChatB;
import com.app.presenter.BasePresenter;
import com.app.yuewangame.chatMessage.adapter.GroupStopSpeakAdapter;
import com.app.yuewangame.chatMessage.presenter.GroupStopSpeakPresenter;
import com.app.yuewangame.chatMessage.view.ChatStatusView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GroupStopSpeakActivity extends YWBaseActivity implements ChatStatusView {
		
	private PullToRefreshListView refreshListView;
	private CheckBox allCheckBox;
	
	private GroupStopSpeakAdapter adapter;
	
	private GroupChatB group;

	private GroupStopSpeakPresenter presenter;
		
	@Override
	public BasePresenter getPresenter() {
		// Goes through the lazy getter so this and every other caller share one presenter
		// instance.
		return getStopSpeakPresenter();
	}
	
	public GroupStopSpeakPresenter getStopSpeakPresenter() {
		if(presenter == null) {
			presenter = new GroupStopSpeakPresenter(this);
		}
		return presenter;
	}
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupstopspeak);
		super.onCreateContent(savedInstanceState);
		// Without a group the screen closes before views are built, and addViewAction then skips
		// its wiring.
		group = (GroupChatB)getParam();
		if(group == null) {
			finish();
			return;
		}
		presenter.setGroupId(String.valueOf(group.getId()));
		presenter.setGroup(group);
		
		initViews();
		// Loads the first page of muted members once the adapter exists.
		adapter.refreshData();
	}
	
	private void initViews() {
		allCheckBox = (CheckBox)findViewById(R.id.cb_stopspeak_all);
		refreshListView = (PullToRefreshListView) findViewById(R.id.prl_stopspeak);
		
		// The adapter gets the presenter and the inner ListView so it can request and show its own
		// pages.
		adapter = new GroupStopSpeakAdapter(this, presenter, refreshListView.getRefreshableView());
		refreshListView.setAdapter(adapter);
		
		// isChat true means the group may speak, so the mute-all box starts unchecked. The state
		// is set before addViewAction attaches the listener, so it sends no request here.
		if(group.isChat()) {
			allCheckBox.setChecked(false);
		} else {
			allCheckBox.setChecked(true);
		}
		
	}
	
	@Override
	protected void addViewAction() {
		super.addViewAction();
		if(group == null) {
			return;
		}
		setTitle("群内禁言");
		setLeftPic(R.drawable.icon_return_arrow, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		allCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change of the box, from the user or from code, sends a mute-all or
				// unmute-all request for the whole group.
				if(isChecked) {
					//群全体禁言
					presenter.muteAll(group);
				} else {
					//群全体解除禁言
					presenter.unmuteAll(group);
				}
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down reloads from the first page and pull up loads the next page. Both go
				// through the adapter.
				adapter.refreshData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.loadMoreData();
			}
		});
	}
	
	@Override
	public void onAllMuted() {
		// A whole-group change alters who is muted, so the list reloads from the first page.
		adapter.refreshData();
	}
	
	@Override
	public void onAllUnmuted() {
		adapter.refreshData();
	}

	@Override
	public void startRequestData() {
		
	}

	@Override
	public void requestDataFinish() {
		// super is not called here, unlike the other screens. Only the list is updated: the
		// pull-to-refresh ends and the rows show the muted users the presenter now holds.
		refreshListView.onRefreshComplete();
		adapter.setData();
	}

	@Override
	public void requestDataFail(String errString) {
		// The error text is shown as is. The pull-to-refresh is only ended through
		// requestDataFinish.
		showToast(errString);
	}	
	
}
