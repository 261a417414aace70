package com.app.yuewangame.chatMessage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.fragment.BaseFragment;
import com.app.jokes.ui.RefreshListener;
import com.app.model.protocol.CommomsResultP;
import com.app.model.protocol.UserP;
import com.app.presenter.BasePresenter;
import com.app.util.LogUtil;
import com.app.yuewangame.chatMessage.ContactActivity;
import com.app.yuewangame.chatMessage.CreateGroupActivity;
import com.app.yuewangame.chatMessage.GroupSearchActivity;
import com.app.yuewangame.chatMessage.presenter.MessagePresenter;
import com.app.yuewangame.chatMessage.view.CommonResultView;
import com.app.yy.message.R;
import com.flyco.tablayout.CommonTabLayout;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMucSharedFile;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**消息
 */
public class MessageFragment extends VisibleAwareFragment implements OnClickListener, CommonResultView {

	private MessagePresenter presenter;

	private CommonTabLayout tabLayout;
	private View mPopupViews;

	private ViewPager viewPager;

	private ConversationFragment conversationFragment;
	private ContactFragment contactFragment;

	/**
	 * The page count and the tab list both come from this array. With one title, the pager only
	 * ever asks for position 0.
	 */
	private String[] titles = { "消息"};



	private EMGroupChangeListener groupChangeListener;



	@Override
	protected BasePresenter getPresenter() {
		// Goes through createPresenter, so every caller shares the same lazily built presenter.
		return createPresenter();
	}



	/**
	 * Receives results on the main thread, including the ones this fragment re-posts from
	 * showCommonResult. showDot(0) is called when either the unread count or the feed count is above
	 * zero; otherwise hideMsg(0) is called.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(CommomsResultP event) {
		if (event.isClearMsg()) {
			tabLayout.hideMsg(0);
		} else if (tabLayout != null) {
			if (event.getUnread_num() > 0 || event.getFeed_message_num() > 0) {
				tabLayout.showDot(0);
			}else {
				tabLayout.hideMsg(0);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(UserP userP) {
		// Events arriving before the view exists are skipped. Index 0 follows the message flag and
		// index 1 follows the contact flag.
		if (tabLayout != null) {
			if (userP.isShowMessageRedDot()) {//消息红点
				tabLayout.showDot(0);
			} else {
				tabLayout.hideMsg(0);
			}

			if (titles.length > 1 && userP.isShowContactRedDot()) {//联系人红点
				tabLayout.showDot(1);
			} else if (titles.length > 1) {
				tabLayout.hideMsg(1);
			}
		}
	}

	private RefreshListener hostActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof RefreshListener){
			hostActivity = (RefreshListener) activity;
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the listener that onFirstVisible registered.
		EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);

		// This clears sticky events on the whole default bus, for every subscriber, before this
		// fragment unregisters.
		EventBus.getDefault().removeAllStickyEvents();
		EventBus.getDefault().unregister(this);
	}

	protected MessagePresenter createPresenter() {
		if (presenter == null) {
			presenter = new MessagePresenter(this);
		}
		return presenter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		setRootView(view);


		//popup view
		ViewGroup rootView = ((YWBaseActivity)getActivity()).getRootView();
		// The popup is attached to the activity's root view, not to this fragment's layout, so it
		// can cover the whole screen. The host must be a YWBaseActivity. The popup starts hidden.
		mPopupViews = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_popup, rootView, false);
		rootView.addView(mPopupViews);
		mPopupViews.setVisibility(View.GONE);


		tabLayout = (CommonTabLayout) findViewById(R.id.tl_6);
		ArrayList<com.flyco.tablayout.listener.CustomTabEntity> mTabs = new ArrayList<>();
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			mTabs.add(new com.flyco.tablayout.listener.CustomTabEntity() {
				@Override
				public String getTabTitle() {
					return titles[index];
				}

				@Override
				public int getTabSelectedIcon() {
					return 0;
				}

				@Override
				public int getTabUnselectedIcon() {
					return 0;
				}
			});
		}
		tabLayout.setTabData(mTabs);


		viewPager = (ViewPager) findViewById(R.id.vp_contact);
		MessagePagerAdapter adapter = new MessagePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// This listener and the tab listener below keep tab and page in step in both directions.
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				tabLayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				viewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});
		tabLayout.setCurrentTab(0);
		viewPager.setCurrentItem(0);



		return view;
	}



	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();

		// Registration waits for first visibility, so events posted before then do not reach this
		// fragment.
		EventBus.getDefault().register(this);

		setRightButton(R.drawable.icon_friend_add, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupViews.getVisibility() == View.VISIBLE) {
					mPopupViews.setVisibility(View.GONE);
				} else {
					mPopupViews.setVisibility(View.VISIBLE);
				}
			}
		});

		setLeftPic(R.drawable.img_contack_left, new OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(ContactActivity.class);
			}
		});
		// Clicks on the popup's own root also go to onClick, where layout_menu closes the popup.
		mPopupViews.setOnClickListener(this);
		mPopupViews.findViewById(R.id.txt_add_friend).setOnClickListener(this);
		mPopupViews.findViewById(R.id.txt_join_group).setOnClickListener(this);
		mPopupViews.findViewById(R.id.txt_create_group).setOnClickListener(this);
		mPopupViews.findViewById(R.id.txt_richScan).setOnClickListener(this);

		//创建群聊事件监听器
		groupChangeListener = new EMGroupChangeListener() {
			@Override
			public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
				LogUtil.e("XX", "小林:群聊事件监听:onInvitationReceived");
			}
			@Override
			public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {
				LogUtil.e("XX", "小林:群聊事件监听:onRequestToJoinReceived");
				// Only a join request triggers work: it re-fetches the summary so the counts
				// update. The other callbacks only log.
				presenter.requestCommonResult();
			}
			@Override
			public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
				LogUtil.e("XX", "小林:群聊事件监听:onRequestToJoinAccepted");
			}

			@Override
			public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
				LogUtil.e("XX", "小林:群聊事件监听:onRequestToJoinDeclined");
			}
			@Override
			public void onInvitationAccepted(String groupId, String inviter, String invitee) {
				LogUtil.e("XX", "小林:群聊事件监听:onInvitationAccepted");
			}
			@Override
			public void onInvitationDeclined(String groupId, String invitee, String reason) {
				LogUtil.e("XX", "小林:群聊事件监听:onInvitationDeclined");
			}
			@Override
			public void onUserRemoved(String groupId, String groupName) {
				LogUtil.e("XX", "小林:群聊事件监听:onUserRemoved");
			}
			@Override
			public void onGroupDestroyed(String groupId, String groupName) {
				LogUtil.e("XX", "小林:群聊事件监听:onGroupDestroyed");
			}
			@Override
			public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
				LogUtil.e("XX", "小林:群聊事件监听:onAutoAcceptInvitationFromGroup");
			}
			@Override
			public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
				LogUtil.e("XX", "小林:群聊事件监听:onMuteListAdded");
			}
			@Override
			public void onMuteListRemoved(String groupId, List<String> mutes) {
				LogUtil.e("XX", "小林:群聊事件监听:onMuteListRemoved");
			}
			@Override
			public void onAdminAdded(String groupId, String administrator) {
				LogUtil.e("XX", "小林:群聊事件监听:onAdminAdded");
			}
			@Override
			public void onAdminRemoved(String groupId, String administrator) {
				LogUtil.e("XX", "小林:群聊事件监听:onAdminRemoved");
			}
			@Override
			public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
				LogUtil.e("XX", "小林:群聊事件监听:onOwnerChanged");
			}
			@Override
			public void onMemberJoined(String groupId, String member) {
				LogUtil.e("XX", "小林:群聊事件监听:onMemberJoined");
			}
			@Override
			public void onMemberExited(String groupId, String member) {
				LogUtil.e("XX", "小林:群聊事件监听:onMemberExited");
			}
			@Override
			public void onAnnouncementChanged(String groupId, String announcement) {
				LogUtil.e("XX", "小林:群聊事件监听:onAnnouncementChanged");
			}
			@Override
			public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
				LogUtil.e("XX", "小林:群聊事件监听:onSharedFileAdded");
			}
			@Override
			public void onSharedFileDeleted(String groupId, String fileId) {
				LogUtil.e("XX", "小林:群聊事件监听:onSharedFileDeleted");
			}
		};
		EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);

		// The first summary fetch runs after the listener is registered, so a join request
		// arriving meanwhile also triggers a fetch.
		presenter.requestCommonResult();
	}

	@Override
	public void showCommonResult(CommomsResultP commomsResultP) {
		//下发显示红点给子Fragment
		if (conversationFragment == null) conversationFragment = new ConversationFragment();
		conversationFragment.setSummary(commomsResultP);

		if (contactFragment != null) {
			contactFragment.applySummary(commomsResultP);
		}


		// The result is re-posted on the default bus, where this fragment's own
		// onEventBus(CommomsResultP) picks it up to update tab 0.
		EventBus.getDefault().post(commomsResultP);
	}

	@Override
	protected void onVisible() {
		super.onVisible();
	}



	@Override
	public void onClick(View v) {

		int viewID = v.getId();
		// A tap outside the menu entries closes the popup and ends handling. The menu entries
		// leave the popup as it is.
		if (viewID == R.id.layout_menu) {//点击空白界面取消
			mPopupViews.setVisibility(View.GONE);
			return;
		}

		if (viewID == R.id.txt_add_friend) {//添加好友
			AppController.getInstance().startAddFriend();
		} else if (viewID == R.id.txt_join_group) {//加入群聊
			goTo(GroupSearchActivity.class);
		} else if (viewID == R.id.txt_create_group) {//创建群聊
			goTo(CreateGroupActivity.class);
		} else if (viewID == R.id.txt_richScan) {//扫一扫
			AppController.getInstance().startRichScan();
		}



	}

	public void stopLoading() {
		// The child fragments exist only once the pager or showCommonResult has created them,
		// hence the null checks.
		if (contactFragment != null) {
			contactFragment.onRefreshed();
		}
		if (conversationFragment != null) {
			conversationFragment.reloadConversations();
		}
	}

	public void startLoading() {
		if (contactFragment != null) {
			contactFragment.refreshVisible();
		}
		if (conversationFragment != null) {
			conversationFragment.reloadConversations();
		}
	}

	class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Instances are kept in fields so other methods can reach them. FragmentPagerAdapter
			// calls getItem only for fragments not already in the manager, so after a state
			// restore these fields can stay null while the restored pages are shown.
			BaseFragment fragament;
			if (position == 0) {//消息
				if (conversationFragment == null)conversationFragment = new ConversationFragment();
				fragament = conversationFragment;
			} else {//联系人
				if (contactFragment == null)contactFragment = new ContactFragment();
				fragament = contactFragment;
			}
			return fragament;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
