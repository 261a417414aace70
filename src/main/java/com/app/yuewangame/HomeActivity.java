/*
 * Runs the app's main screen: a four-tab host that swaps fragments in one container, a side drawer
 * of profile and menu entries, and a hub that reacts to IM messages, local broadcasts and EventBus
 * events. On creation it registers EventBus, a Hyphenate message listener and a local broadcast
 * receiver, then builds a HomePresenter that loads user detail, OSS config and banners and answers
 * through the HomeView callbacks of this class. Loaded user data fills the drawer header, starts
 * Agora signaling and logs in to IM, registering the user first when the IM server does not know
 * them. Tab index 2, the message tab, decides whether the unread red dot may appear. Room entry
 * from deep links, new intents, broadcasts and activity results goes through AppController, and
 * onDestroy undoes each registration made at creation.
 */
package com.app.yuewangame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.YWBaseActivity;
import com.app.fragment.BaseFragment;
import com.app.callback.HomeCallback;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.OssManager;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.hx.core.HxManager;
import com.app.hx.core.HxMessage;
import com.app.image.ImageLoader;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.ui.JokesMainFragment;
import com.app.model.FRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.CommomsResultP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.LoginRegistP;
import com.app.model.protocol.OssConfigP;
import com.app.model.protocol.SignInResultP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.NotifiesItemB;
import com.app.model.protocol.bean.SystemUserB;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.util.SharedPrefs;
import com.app.utils.CommonUtils;
import com.app.utils.MessageCounter;
import com.app.websocket.WSManager;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.chatMessage.ConversationActivity;
import com.app.yuewangame.chatMessage.MessageInfoActivity;
import com.app.yuewangame.chatMessage.fragment.MessageFragment;
import com.app.yuewangame.fragment.FindFragment;
import com.app.yuewangame.fragment.MakeTaskFragment;
import com.app.yuewangame.fragment.UserDetailFragment;
import com.app.yuewangame.fragment.UserDetailFragment2;
import com.app.yuewangame.game.fragment.GameFragment;
import com.app.yuewangame.iview.HomeView;
import com.app.yuewangame.mode.ModeConfig;
import com.app.yuewangame.presenter.HomePresenter;
import com.app.yuewangame.talent.TalentCertifactionActivity;
import com.app.yuewangame.views.DialogTreasureBox;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.MessageManager;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import floatwindow.float_lib.FloatWindowManager;
import floatwindow.float_lib.permission.FloatWindowChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public class HomeActivity extends YWBaseActivity implements View.OnClickListener, HomeCallback,JokesMainFragment.RefreshListener, HomeView {
    /**
     * Tab 1 fragment, created on first selection and reused afterwards.
     */
    private GameFragment gameFragment;
    //侧滑栏的菜单
    private ListView menuListView;

    private FindFragment foundFragment = null;
    /**
     * Tab 3 fragment, created lazily with the loaded user's id as its user_id argument; the
     * editProflie broadcast pushes fresh user detail into it.
     */
    private UserDetailFragment userProfileFragment = null;
    private UserDetailFragment2 miscFragment = null;
    /**
     * Tab 0 fragment; onUserDetailLoaded passes it the avatar URL only once it has been added.
     */
    private JokesMainFragment jokesFragment = null;
    private MakeTaskFragment talentFragment = null;
    /**
     * Tab 2 fragment; the IM listener refreshes its chat lists only while it is added, and the
     * unread broadcast compares it with currentFragment.
     */
    private MessageFragment messageFragment = null;


    private String findFragmentTag = "findFragment";
    private String jokesFragmentTag = "jokesMainFragment";
    private String messageFragmentTag = "MessageFragment";
    private String roomListFragmentTag = "roomListFragment";
    private String settingFragmentTag = "settingFragment";
    private String conversationTag = "conversationtag";
    private String contactTag = "contacttag";

    /**
     * Index of the selected tab, 0 to 3; starting at -1 lets the first selectTab(0) pass its
     * change check. Index 2 is the message tab that the red-dot handlers test.
     */
    private int currentTabIndex = -1;

    /**
     * Created in onAfterCreate; click handlers, the treasure box and the login callback all call
     * it, so they depend on that having run.
     */
    private HomePresenter presenter;

    /**
     * Both manager and receiver are kept so onDestroy can unregister the same receiver from the
     * same local manager.
     */
    private LocalBroadcastManager broadcastManager;
    private TagShowReceiver tagReceiver;

    private TextView fansNumText,followNumText,
            accountText, usernameText,
            extraText;
    private CircleImageView avatarView;
    private ImageView editIcon;
    private ImageLoader imageLoader;

    //侧滑栏的点击事件
    private LinearLayout recentlyLayout,messageLayout,contactLayout, userInfoLayout,userAccountLayout,
            familyLayout,settingLayout, myEarningsLayout, myGiftLayout,
            rankLayout,makeMoneyLayout;
    private LinearLayout drawerLayout;
    private ImageView writeFeedsButton;
    private TextView placeholderText;
    private TextView badgeText;

    private View recentlyView;
    private View parentsModeView;
    private View myMedalView;
    private View certificationView;
    private Toolbar toolbar;
    private MenuItem recentMenuItem;
    private MenuItem secondMenuItem;
    private MenuItem thirdMenuItem;
    private TextView statusText;
    /**
     * Replaced by each non-null onUserDetailLoaded result; tab 3, the found-tab check and the
     * talent certification entry read its id and flags.
     */
    private UserDetailP userDetail;  //用户数据

    private ImageView yougengTabIcon,messageTabIcon,
            foundTabIcon,homeTabIcon;
    private TextView yougengTabText,messageTabText,
            foundTabText,homeTabText;
    /**
     * Indexed by tab number in the order home 0, yougeng 1, message 2, found 3, matching the cases
     * in selectTab.
     */
    private ImageView[] tabIcons;
    private TextView[] tabTexts;
    private View yougengTab, messageTab, foundTab, homeTab,messageTip;
    /**
     * Fragment currently shown in layout_cententview; showFragment hides it before showing
     * another.
     */
    private Fragment currentFragment;

    /**
     * Room form from a request-110 result, kept so a later request-10000 result can show the
     * floating window with it.
     */
    private UserForm returnedForm;

    private DialogTreasureBox.Builder treasureBoxBuilder;
    /**
     * Red-packet banner popup, added to the root layout in initViews and kept GONE until
     * showBannerPopup finds an image.
     */
    private View redPacketPopup;
    private RelativeLayout redPacketLayout;
    private ImageView redPacketImage;

    /**
     * Clear requests hide the dot on any tab; new-message notices show it only when the message
     * tab (index 2) is not current, so the dot never sits over the open message list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(CommomsResultP commomsResultP) {
        if (messageTip != null) {
            if (commomsResultP.isClearMsg()) {
                messageTip.setVisibility(View.INVISIBLE);
            } else if (currentTabIndex != 2 && commomsResultP.hasNewMsg()) {
                messageTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(UserP userForm) {
        // Shows the dot when the user payload asks for it, again skipping the message tab; this
        // handler never hides the dot.
        if (messageTip != null && userForm.isShowHomeRedDot() && currentTabIndex != 2) {
            messageTip.setVisibility(View.VISIBLE);
        }
    }


        @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(WebSocketMsgForm webSocketMsgForm) {
        // Only unread notices of type feed_message with a positive count raise the dot; for
        // example message_num 3 while on tab 0 shows it, while a count of 0 or being on tab 2
        // leaves it as it was.
        if (webSocketMsgForm.getAction().equals("unread_message_notice")) {
            if (webSocketMsgForm.type.equals("feed_message")) {
                if (webSocketMsgForm.message_num > 0 && currentTabIndex != 2) {
                    messageTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The early exit fires only when the intent carries both the LAUNCHER category and the
        // MAIN action; that duplicate instance finishes before setting a layout or registering
        // anything, and every other intent falls through to normal setup.
        if (!isTaskRoot())   //从后台唤醒时由桌面图标启动，不再重复创建首页
        {
            LogUtil.e("ljx", "HomeonCreateContent");
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                LogUtil.e("ljx", "HomeonCreateContent.....");
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_home);
        super.onCreateContent(savedInstanceState);
        //注册eventbus
        EventBus.getDefault().register(this);
        // The EventBus registration above delivers the three onEventBus handlers; it and this IM
        // listener are both removed in onDestroy, and without the listener incoming messages would
        // not refresh the message tab or raise the dot.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The web-socket manager is initialised before the base onCreate; onDestroy disconnects
        // it.
        WSManager.instance().init();
        super.onCreate(savedInstanceState);
        // initViews looks up views of activity_home, so that layout must already be in place; it
        // also selects tab 0.
        initViews();
        initTreasureBox();

        // The receiver matches each action by exact string, so a new action needs both a filter
        // entry here and a branch in TagShowReceiver.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        tagReceiver = new TagShowReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh.msg.tag");
        filter.addAction("refresh.friend.tag");
        filter.addAction("editProflie");
        filter.addAction("action.finish.liveroom");
        filter.addAction("enterchatroom from chatroom");
        filter.addAction("app login out");
        filter.addAction("refresh.conver");
        filter.addAction("unread_message_notice");
        broadcastManager.registerReceiver(tagReceiver, filter);

    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The presenter exists before any load call; its results come back through this class's
        // HomeView methods such as onUserDetailLoaded and onOssConfigLoaded.
        presenter = new HomePresenter(this);
        // Starts as an empty detail so reads made before the load returns, such as the found-tab
        // id check, do not hit null.
        userDetail = new UserDetailP();

        presenter.loadUserDetail();

        presenter.getController().setForeground(false);
        presenter.loadOssConfig();
        presenter.loadBanners();


        // Paired with AppController's unregister in onDestroy.
        AppController.getInstance().register(this);


        //利用deeplink在冷启动的情况下直接进入直播间
        final UserForm form = (UserForm) getParam();
        if (form != null && form.client_url != null && form.client_url.startsWith("app://rooms/detail?id")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance().openRoomByUrl(form);
                }
            }, 2000);
        }
    }


    /**
     * Binds the drawer header, drawer entries, the four tab buttons and the red-packet popup,
     * routing every click to onClick.
     */
    private void initViews() {
        imageLoader = new ImageLoader(R.drawable.img_load_default);
        menuListView = (ListView) findViewById(R.id.lst_view_menu);

        fansNumText = (TextView) findViewById(R.id.tv_fans_num);
        followNumText = (TextView) findViewById(R.id.tv_follow_num);
        accountText = (TextView) findViewById(R.id.tv_user_account);
        usernameText = (TextView) findViewById(R.id.tv_username);
        editIcon = (ImageView) findViewById(R.id.iv_left_edit);

        avatarView = (CircleImageView) findViewById(R.id.img_avatar);
        avatarView.setBorder(Color.parseColor("#FF206D"), 3);
        writeFeedsButton = (ImageView) findViewById(R.id.img_write_feeds);



        recentlyLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_recently);
        messageLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_message);
        contactLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_contact);
        userInfoLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_userinfo);
        userAccountLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_useraccount);
        familyLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_family);
        settingLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_setting);
        myEarningsLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_myearnings);
        myGiftLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_mygift);
        rankLayout = (LinearLayout) this.findViewById(R.id.layout_leftmenu_rank);
        makeMoneyLayout = (LinearLayout) findViewById(R.id.layout_leftmenu_makemoney);
        parentsModeView = findViewById(R.id.layout_leftmenu_parentsmode);

        myMedalView = findViewById(R.id.layout_leftmenu_mymedal);
        drawerLayout = (LinearLayout) findViewById(R.id.mdrawlayout);

        foundTabText = (TextView) findViewById(R.id.tab_found_txt);
        foundTabIcon = (ImageView) findViewById(R.id.tab_found_icon);
        homeTabIcon = (ImageView) findViewById(R.id.tab_home_icon);
        homeTabText = (TextView) findViewById(R.id.tab_home_txt);
        messageTabIcon = (ImageView) findViewById(R.id.tab_message_icon);
        yougengTabIcon = (ImageView) findViewById(R.id.tab_yougeng_icon);
        messageTabText = (TextView) findViewById(R.id.tab_message_txt);
        yougengTabText = (TextView) findViewById(R.id.tab_yougeng_txt);

        homeTab = findViewById(R.id.view_home);
        yougengTab = findViewById(R.id.view_yougeng);
        messageTab = findViewById(R.id.view_message);
        messageTip = findViewById(R.id.tv_message_tip);
        foundTab = findViewById(R.id.view_found);
        certificationView = this.findViewById(R.id.layout_leftmenu_certification);
        tabIcons = new ImageView[] {homeTabIcon,yougengTabIcon, messageTabIcon, foundTabIcon};
        tabTexts = new TextView[]{homeTabText,yougengTabText,messageTabText,foundTabText};

        recentlyView = this.recentlyLayout;

        //设置menu点击监听
        recentlyLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        userAccountLayout.setOnClickListener(this);
        familyLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        myEarningsLayout.setOnClickListener(this);
        myGiftLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        makeMoneyLayout.setOnClickListener(this);
        parentsModeView.setOnClickListener(this);

        myMedalView.setOnClickListener(this);
        certificationView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        foundTab.setOnClickListener(this);
        yougengTab.setOnClickListener(this);
        writeFeedsButton.setOnClickListener(this);
        findViewById(R.id.layout_talent_certification).setOnClickListener(this);

        //默认选中第一按钮
        selectTab(0);

        // The popup is inflated against the root only for its layout parameters (attachToRoot
        // false), then added by hand and hidden, so it overlays the screen once showBannerPopup
        // makes it visible.
        ViewGroup rootView = getRootView();
        redPacketPopup = LayoutInflater.from(this).inflate(R.layout.pop_red_packet, rootView, false);
        redPacketLayout = (RelativeLayout) redPacketPopup.findViewById(R.id.rl_pop_redpacket);
        redPacketImage = (ImageView) redPacketPopup.findViewById(R.id.iv_pop_redpacket);
        redPacketLayout.setOnClickListener(this);
        redPacketImage.setOnClickListener(this);
        rootView.addView(redPacketPopup);
        redPacketPopup.setVisibility(View.GONE);
    }

    /**
     * Every box position leads to the same claim call; the prompt texts are filled later by
     * showTreasureBoxTip and openTreasureBox.
     */
    private void initTreasureBox() {
        treasureBoxBuilder = new DialogTreasureBox.Builder(this)
                .setOnBoxSelectedListener(new DialogTreasureBox.OnBoxSelectedListener() {

                    @Override
                    public void onBoxSelected(TextView textView, int position) {

                        presenter.claimSignBox();
                    }
                });
    }

    /**
     * Routes every registered click: tab buttons go through selectTab, drawer entries open
     * activities or web pages through the presenter's router, and the red-packet views hide the
     * popup.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {

            case R.id.view_home:
                this.selectTab(0);
                break;
            case R.id.view_yougeng:
                this.selectTab(1);
                break;
            case R.id.img_write_feeds:
                FeedNavigator.getInstance().openWriteJokes(null);
                break;
            case R.id.view_message:
                this.selectTab(2);
                // Opening the message tab also clears the unread dot.
                messageTip.setVisibility(View.INVISIBLE);
                break;
            case R.id.view_found:
                // The profile tab opens only after a user with a positive id has loaded, because
                // selectTab(3) hands that id to the new fragment; with id 0 the tap does nothing.
                if (userDetail != null && userDetail.getId() > 0) {
                    this.selectTab(3);
                }
                break;


            //侧边栏头像
           case R.id.img_avatar:

                // Sends an analytics event carrying its source before opening the detail screen;
                // the edit icon opens the same screen without the event.
                Map<String, String> params = new HashMap<String, String>();
               params.put("src", "侧边栏头像");
               com.umeng.analytics.MobclickAgent.onEvent(this,"10013",params);
                goTo(DetailsActivity.class);

            break;
           case R.id.iv_left_edit:
                goTo(DetailsActivity.class);
                break;
            //最近访问
            case R.id.layout_leftmenu_recently:
                recentMenuItem.setVisible(true);
                break;
            //消息
            case R.id.layout_leftmenu_message:
                goTo(MessageInfoActivity.class);
                break;
            //排行榜
            case R.id.layout_leftmenu_rank:
                goTo(RankListActivity.class);
                break;
            //联系人管理
            case R.id.layout_leftmenu_contact:
                goTo(ConversationActivity.class);
                break;
            //我账户
            case R.id.layout_leftmenu_useraccount:
                Map<String, String> params2 = new HashMap<String, String>();
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"10025",params2);
                presenter.getController().getRouter().openWeb("/m/users/account", true);


                break;

            //我的礼物
            case R.id.layout_leftmenu_mygift:
                presenter.getController().getRouter().openWeb("/m/gift_orders", true);
                break;
            //我的勋章
            case R.id.layout_leftmenu_mymedal:
                presenter.getController().getRouter().openWeb("m/medals", true);
                break;

            //我的公会
            case R.id.layout_leftmenu_family:
                Map<String, String> params3 = new HashMap<String, String>();
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"10025",params3);

                presenter.getController().getRouter().openWeb("/m/unions", true);

                break;
            case R.id.layout_leftmenu_userinfo:
                  Map<String, String> params1 = new HashMap<String, String>();
                params1.put("src", "我的资料");
                com.umeng.analytics.MobclickAgent.onEvent(this,"10008",params1);
                goTo(DetailsActivity.class);
                break;
            case R.id.layout_leftmenu_myearnings:
                presenter.getController().getRouter().openWeb("/m/withdraw_histories/index", true);

                break;
            case R.id.layout_leftmenu_makemoney:
                goTo(MakeMoneyActivity.class);
                break;
            case R.id.layout_leftmenu_certification:
                presenter.getController().getRouter().openWeb("m/id_card_auths", true);
                break;
            case R.id.layout_talent_certification:
                // Only a user with both an ID certification and the talent flag opens the native
                // talent screen; if either flag is missing, the talent_auth_histories web page
                // opens instead.
                if (userDetail.isCertificationId()) {
                    if (userDetail.isHasTalent()) {
                        goTo(TalentCertifactionActivity.class);
                    } else {
                        presenter.getController().getRouter().openWeb("m/talent_auth_histories", true);
                    }
                } else {
                    presenter.getController().getRouter().openWeb("m/talent_auth_histories", true);
                }
                break;
            case R.id.layout_leftmenu_parentsmode:
                presenter.getController().getRouter().openWeb("m/users/parent_monitor", true);
                break;
            //设置按钮
            case R.id.layout_leftmenu_setting:
                goTo(SettingActivity.class);
                break;

           case R.id.rl_pop_redpacket:
               redPacketPopup.setVisibility(View.GONE);
               break;

            case R.id.iv_pop_redpacket:
                redPacketPopup.setVisibility(View.GONE);
                // Stores the click time under recommend_banner_timer, then opens the first
                // banner's URL and reports the click only when that URL is non-empty; the report's
                // result is ignored.
                SharedPrefs.getInstance().put("recommend_banner_timer", System.currentTimeMillis());
                if (!TextUtils.isEmpty(((BannerB) presenter.getBanners().get(0)).getUrl())) {
                    AppController.getInstance().openUrl(((BannerB) presenter.getBanners().get(0)).getUrl());
                    UserManager.getInstance().clickBanner(((BannerB) presenter.getBanners().get(0)).getId(), new DataCallback<GeneralResultP>() {
                        @Override
                        public void dataCallback(GeneralResultP data) {

                        }
                    });
                }
                break;

        }
    }

    /**
     * Does nothing when index is already current. Otherwise it creates the tab's fragment on first
     * use, moves the selected state to tabIcons[index] and tabTexts[index], and shows the
     * fragment. For example selectTab(2) from tab 0 creates MessageFragment once, deselects the
     * home icon and text, and selects the message ones.
     */
    private void selectTab(int index){
        if (currentTabIndex != index) {
            currentTabIndex = index;
            BaseFragment targetFragment = null;
            switch (index) {
                case 0:
                    if (jokesFragment == null) {
                        jokesFragment = new JokesMainFragment();
                    }
                    targetFragment = jokesFragment;
                    break;

                case 1:
                    if (gameFragment == null) {
                        gameFragment = new GameFragment();
                    }
                    targetFragment = gameFragment;
                    break;
                case 2:
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    targetFragment = messageFragment;

                    break;
                case 3:
                    if (userProfileFragment == null) {
                        // The user_id argument is fixed when the fragment is first created; later
                        // user loads do not change it.
                        userProfileFragment = new UserDetailFragment();
                        Bundle args = new Bundle();
                        args.putInt("user_id", userDetail.getId());
                        userProfileFragment.setArguments(args);
                    }
                    targetFragment = userProfileFragment;
                    break;
            }

            for (ImageView imgView : tabIcons) {
                imgView.setSelected(false);
            }
            for (TextView txtView : tabTexts) {
                txtView.setSelected(false);
            }

            tabIcons[index].setSelected(true);
            tabTexts[index].setSelected(true);

            if (targetFragment != null) {
                showFragment(targetFragment);
            }
        }
    }

    /**
     * Fragments are tagged with their simple class name, so an instance the FragmentManager
     * already holds, such as one restored after recreation, is used instead of the passed one. The
     * previous fragment is hidden rather than removed, keeping its state; commit only schedules
     * the transaction, while currentFragment changes at once.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment curFragment = fm.findFragmentByTag(fragment.getClass().getSimpleName());
        if (curFragment != null) {
            fragment = curFragment;
        }
        if (currentFragment != null && !currentFragment.isHidden()) {
            ft.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.layout_cententview, fragment, fragment.getClass().getSimpleName());
        }
        ft.commit();
        currentFragment = fragment;
    }

    @Override
    public void onUserDetailLoaded(UserDetailP userDetailP) {
        // A null result leaves the old detail in place but still hides the progress indicator. A
        // non-null result becomes userDetail, its id is saved under music_user_id, and the drawer
        // header shows avatar, nickname, ID, follow and fan counts.
        if (userDetailP != null) {
            this.userDetail = userDetailP;
            SharedPrefs.getInstance().put("music_user_id", userDetail.getId());
            // RTC starts only when the mode flag is on and an app id is present. Signaling init
            // needs both app id and key, while loginSignal runs for every loaded user.
            if (ModeConfig.agoraEnabled && !TextUtils.isEmpty(userDetailP.getApp_id())) {
                AgoraHelper.getInstance(HomeActivity.this).initEngine(userDetailP.getApp_id());
            }
            if (userDetailP.getApp_id() != null && userDetailP.getSignaling_key() != null) {
                AgoraHelper.getInstance(HomeActivity.this).loginSignalWithKey(userDetailP.getApp_id(), userDetailP.getSignaling_key(), "" + userDetailP.getId());
            }
            AgoraHelper.getInstance(HomeActivity.this).loginSignal("" + userDetailP.getId());
            imageLoader.displayImage(userDetailP.getAvatar_url(), avatarView, com.app.hx.R.drawable.avatar_default_round);
            usernameText.setText(userDetailP.getNickname());
            accountText.setText("ID:" + userDetailP.getUid());
            followNumText.setText("" + userDetailP.getFollow_num());
            fansNumText.setText("" + userDetailP.getFollowed_num());

            // IM login needs a positive id and a non-empty password; a login that fails with
            // USER_NOT_FOUND leads to loginRegist in LoginCallback.
            if (userDetailP.getId() > 0 && !TextUtils.isEmpty(userDetailP.getIm_password())) {
                this.loginIm(userDetailP.getId(), userDetailP.getIm_password());
            }

            // The home tab fragment gets the avatar only if it is already attached.
            if (jokesFragment != null && jokesFragment.isAdded()) {
                jokesFragment.loadAvatar(userDetailP.getAvatar_url());
            }
        }
        this.hideProgress();
    }

    @Override
    public void loginIm(int userId, String password) {
        // Skips login when the IM client reports an earlier login; onLoginRegistered applies the
        // same guard.
        if (!EMClient.getInstance().isLoggedInBefore()) {
            HxManager.getInstance().login("" + userId, password, new LoginCallback());
        }
    }

    @Override
    public void showBannerPopup() {
        // Uses only the first banner, and shows the popup only when that banner's image URL is
        // non-empty.
        if (!TextUtils.isEmpty(((BannerB) presenter.getBanners().get(0)).getImage_url())) {
            imageLoader.displayImage(((BannerB) presenter.getBanners().get(0)).getImage_url(), redPacketImage);
            redPacketPopup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateRoomRequested(UserForm userForm) {
        // Logs a create-room analytics event, retitles the recent menu item and enters the room
        // through AppController.
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("name", "创建房间");
        com.umeng.analytics.MobclickAgent.onEvent(this,"10006",params2);
        recentMenuItem.setTitle("我的房间");
        AppController.getInstance().enterRoom(this, userForm);
    }

    /**
     * Callback for IM logins started by loginIm and onLoginRegistered; both outcomes are posted to
     * the UI thread before touching toasts or the presenter.
     */
    class LoginCallback implements EMCallBack {

        @Override
        public void onSuccess() {
            // The success toast appears only when LogUtil.DEBUG is set.
            HomeActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (LogUtil.DEBUG)
                        HomeActivity.this.showToast("登陆环信成功");
                }
            });
        }

        @Override
        public void onProgress(int progress, String status) {

        }

        @Override
        public void onError(final int code, final String message) {
            HomeActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // All error toasts run only when LogUtil.DEBUG is set; a user the IM server
                    // does not know is registered through loginRegist in every build.
                    if (code == EMError.USER_NOT_FOUND) {
                        presenter.loginRegist();
                    }
                    if (LogUtil.DEBUG) {
                        switch (code) {
                            case EMError.NETWORK_ERROR:
                                Toast.makeText(HomeActivity.this, "网络错误 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.INVALID_USER_NAME:
                                Toast.makeText(HomeActivity.this, "无效的用户名 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.INVALID_PASSWORD:
                                Toast.makeText(HomeActivity.this, "无效的密码 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.USER_AUTHENTICATION_FAILED:
                                Toast.makeText(HomeActivity.this, "用户认证失败，用户名或密码错误 code: " + code
                                        + ", message:" + message, Toast.LENGTH_LONG).show();
                                break;
                            case EMError.USER_NOT_FOUND:
                                Toast.makeText(HomeActivity.this, "用户不存在 code: " + code + ", message:" + message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case EMError.SERVER_NOT_REACHABLE:
                                Toast.makeText(HomeActivity.this, "无法访问到服务器 code: " + code + ", message:" + message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case EMError.SERVER_TIMEOUT:
                                Toast.makeText(HomeActivity.this, "等待服务器响应超时 code: " + code + ", message:" + message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case EMError.SERVER_BUSY:
                                Toast.makeText(HomeActivity.this, "服务器繁忙 code: " + code + ", message:" + message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case EMError.SERVER_UNKNOWN_ERROR:
                                Toast.makeText(HomeActivity.this, "未知的服务器异常 code: " + code + ", message:" + message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(HomeActivity.this, "ml_sign_in_failed code: " + code + ", message:" + message,
                                        Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public ViewGroup getRootView() {
        // Root container that initViews adds the red-packet popup to.
        return (ViewGroup) findViewById(R.id.layout_main);
    }

    @Override
    public void updateRoomId(int roomId) {
        // Keeps the in-memory detail and the saved user detail in step with the new room id.
        userDetail.setRoom_id(roomId);
        UserManager.getInstance().saveUserDetail(userDetail);
    }

    @Override
    public void requestDataFail(String s) {
        this.showToast(s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the IM notifier each time the screen returns to the foreground.
        HxManager.getInstance().getNotifier().reset();
    }

    @Override
    public void onSessionUpdate(String strSessionId, String strChallenge) {
    }

    @Override
    public void onRequestError(String strSessionId, String strChallenge, int errorCode, String errorMessage) {
        if (!ScreenUtil.isScreenLocked(this)) {
        }
    }

    @Override
    public void onRefreshRequested() {
        refreshHome();
    }

    /**
     * Handles the local broadcasts registered in onCreate, matching each action by exact string;
     * LocalBroadcastManager delivers them on the main thread, so views are touched directly.
     */
    public class TagShowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("refresh.msg.tag".equals(action) || "refresh.friend.tag".equals(action)
                    || "refresh.conver".equals(action)) {
            } else if ("editProflie".equals(action)) {
                // A profile edit pushes the saved current user into the profile tab, if that tab
                // exists, and then refreshes the drawer header.
                if (userProfileFragment != null) {
                    UserDetailP userDetailP = UserManager.getInstance().getCurrentUser();
                    userProfileFragment.updateUserDetail(userDetailP);
                }
                HomeActivity.this.refreshUserInfo();
            } else if ("action.finish.liveroom".equals(action)) {
                // Ending a live room sets the current room id to 0 and closes the floating window;
                // onRestart checks that id before showing the window again.
                FRuntimeData.getInstance().setCurrentRoomId(0);
                FloatWindowManager.getInstance().dismiss();
            } else if ("enterchatroom from chatroom".equals(action)) {
                // The condition reduces to: a current activity exists and is not a HomeActivity.
                // That activity is finished so the room opens from here, and this screen becomes
                // the current activity.
                if ((RuntimeData.getInstance().getCurrentActivity() == null
                        || !(RuntimeData.getInstance().getCurrentActivity() instanceof HomeActivity))
                        && RuntimeData.getInstance().getCurrentActivity() != null) {
                    RuntimeData.getInstance().getCurrentActivity().finish();
                }
                RuntimeData.getInstance().setCurrentActivity(HomeActivity.this);

                final UserForm form = (UserForm) intent.getSerializableExtra("param");
                // Room entry waits 1111 ms when ModeConfig.delayedEnter is set and happens at once
                // otherwise; the form comes from the param extra.
                if (ModeConfig.delayedEnter) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppController.getInstance().enterRoom(HomeActivity.this, form);
                        }
                    }, 1111);
                } else {
                    AppController.getInstance().enterRoom(HomeActivity.this, form);
                }
            } else if ("app login out".equals(action)) {
                // A logout broadcast closes the home screen.
                finish();
            } else if ("unread_message_notice".equals(action)) {
                // The dot is raised only while some fragment is shown and it is not the message
                // fragment.
                if (currentFragment != null && currentFragment != messageFragment) {
                    messageTip.setVisibility(View.VISIBLE);
                    WebSocketMsgForm unreadMsg = intent.getParcelableExtra("parcel");
                    if (unreadMsg != null) {
                        if (messageFragment != null) {
                        }
                    }
                }
            } else if ("action_hx_onmessagereceived".equals(action)) {
                // Messages whose type is not 1 are fed to the same listener that handles direct IM
                // delivery.
                HxMessage hxMessage = (HxMessage) AppController.getHxController().getMessageFromIntent(intent);
                if (hxMessage == null) {
                    LogUtil.d("XX", "环环:主页收到广播有问题");
                } else {
                    if (hxMessage.getType() != 1)
                        messageListener.onMessageReceived(hxMessage.getMessages());
                }
            }
        }
    }

    /**
     * Receives IM messages for the whole app while this screen lives; all view changes are posted
     * through runOnUiThread.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> list) {
            boolean hasChatMessage = false;
            boolean hasGroupMessage = false;
            for (EMMessage msg : list) {
                LogUtil.log("XX","环环:onMessageReceived(主页)" +msg.toString());
                // A positive extra_group_chat_id marks a group message; a missing attribute
                // defaults to -1 and counts as one-to-one. One batch can set both flags.
                if (msg.getIntAttribute("extra_group_chat_id", -1) > 0) {
                    hasGroupMessage = true;
                } else {
                    hasChatMessage = true;
                }
            }
            // Copied into final locals so the UI runnable can read them.
            final boolean flagP = hasChatMessage;
            final boolean flagG = hasGroupMessage;
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Chat lists refresh only when the message fragment is attached, while the dot
                    // is made visible for every batch whatever tab is current.
                    if (messageFragment != null && messageFragment.isAdded()) {
                        if (flagP) {
                            messageFragment.refreshChat();
                        }
                        if (flagG) {
                            messageFragment.refreshGroupChat();
                        }
                    }
                    messageTip.setVisibility(View.VISIBLE);
                }
            });

            // Only the batch's last message is checked for a talent invite. When its show flag
            // (default true) is false, the click-message flag is set and an in-app notice goes to
            // the current YWBaseActivity, unless that activity is a ChatActivity already talking
            // to the sender.
            if (!CommonUtils.isListEmpty(list)) {
                EMMessage lastMessage = list.get(list.size() - 1);
                String SupportType = lastMessage.getStringAttribute("Chat_SupportType", "");
                if (CommonUtils.isEqual(SupportType, "TalentInviteType")) {
                    boolean isTipInstead = lastMessage.getBooleanAttribute("chat_talent_invite_user_if_show", true);
                    if (!isTipInstead) {
                        Activity currentActivity = RuntimeData.getInstance().getCurrentActivity();

                        FRuntimeData.getInstance().setClickMessage(true);
                        if (currentActivity != null && currentActivity instanceof YWBaseActivity) {
                            if (currentActivity.getClass().getName().equals(ChatActivity.class.getName())
                                    && ((ChatActivity) currentActivity).getCurrentChatUserId().equals(lastMessage.getUserName())) {

                                LogUtil.log("wzc", "ChatActivity.class.getName():" + ChatActivity.class.getName()
                                        + "--getToUserId:" + ((ChatActivity) currentActivity).getCurrentChatUserId());
                            } else {
                                YWBaseActivity baseActivity = (YWBaseActivity) currentActivity;

                                NotifiesItemB notifiesItemB = new NotifiesItemB();

                                String nickName = lastMessage.getStringAttribute("chat_from_nick_name", "");
                                notifiesItemB.setTitle(nickName);
                                String avatar = lastMessage.getStringAttribute("chat_from_avatar", "");
                                notifiesItemB.setIcon_url(avatar);
                                notifiesItemB.setToUserId(lastMessage.getUserName());
                                // A missing chat_if_video_invite_chat attribute counts as true, so
                                // the notice is labelled a video call by default.
                                boolean if_broadcast_chat = lastMessage.getBooleanAttribute("chat_if_video_invite_chat", true);
                                if (if_broadcast_chat) {
                                    notifiesItemB.setMessageType("视频通话");
                                } else {
                                    notifiesItemB.setMessageType("语音通话");
                                }

                                baseActivity.showMessage(notifiesItemB);

                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            // Every command message raises MessageCounter.cmdCount and becomes a system-user entry
            // (content, created_at defaulting to 0, created_at_text) sent through the controller
            // with a refresh.conver intent.
            for (EMMessage cmdMessage : list) {

                EMCmdMessageBody cmd = (EMCmdMessageBody) cmdMessage.getBody();
                LogUtil.log("sz", "===cmdMsgBody==action== " + cmd.action() + "===Body====" + cmd.toString());
                EMMessage intoChatListMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
                MessageCounter.cmdCount++;

                //CMD消息类型解析
                SystemUserB systemUserB = new SystemUserB();
                String addIdstring = cmdMessage.getStringAttribute("content", "");
                systemUserB.setDescription(addIdstring);
                int idInt = cmdMessage.getIntAttribute("created_at", 0);
                systemUserB.setCreated_at(idInt);
                String created_at_text = cmdMessage.getStringAttribute("created_at_text", "");
                systemUserB.setLast_message_time(created_at_text);

                Intent intent = new Intent("refresh.conver");
                presenter.getController().sendSystemMessage(intent, systemUserB);

                // The attribute getters without a default value throw a checked exception when a
                // key is missing, so this logging is wrapped and any failure is only logged.
                try {

                    LogUtil.log("sz", "message.getFrom()==" + cmdMessage.getFrom());
                    LogUtil.log("sz", "cmdMsgBody.action()==" + cmd.action());
                    LogUtil.log("sz", "ext.id" + cmdMessage.getIntAttribute("id"));
                    LogUtil.log("sz", "ext.sender_id" + cmdMessage.getStringAttribute("sender_id"));
                    LogUtil.log("sz", "ext.receiver_id" + cmdMessage.getIntAttribute("receiver_id"));
                    LogUtil.log("sz", "ext.created_at" + cmdMessage.getIntAttribute("created_at"));
                    LogUtil.log("sz", "ext.content" + cmdMessage.getStringAttribute("content"));
                    LogUtil.log("sz", "ext.content_type" + cmdMessage.getStringAttribute("content_type"));

                } catch (Exception e) {
                    LogUtil.log("sz", "onCmdMessageReceived ===" + e.toString());
                }

            }

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }
    };

    /**
     * Time of the last back press that showed the exit toast; backPressTime holds the latest
     * press, and both start at 0.
     */
    private long firstBackPressTime = 0;
    private long backPressTime = 0;

    @Override
    protected void onDestroy() {
        // Teardown mirrors setup: the IM listener, EventBus subscription, broadcast receiver and
        // AppController registration are removed, sticky events dropped, IM logged out, the web
        // socket disconnected and the Agora engine destroyed, all before the base onDestroy.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        HxManager.getInstance().logout(false, null);
        broadcastManager.unregisterReceiver(tagReceiver);
        WSManager.instance().disConnect();
        MessageManager.getInstance().release();
        AppController.getInstance().unregister(this);
        AgoraHelper.getInstance(this).destroyEngine();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 110 with data stores the returned room form and shows it in a floating window
        // tied to this class. Anything else that is not 10000, including request 110 with null
        // data, is forwarded to AppController.
        if (requestCode == 110 && data != null) {
            RuntimeData.getInstance().setCurrentActivity(this);
            returnedForm = (UserForm) data.getSerializableExtra("data");
            returnedForm.aClass = getClass();
            FloatWindowManager.getInstance().show(HomeActivity.this, returnedForm);
        } else if (requestCode == 10000) {
            // Request 10000 reuses the form stored by an earlier 110 result; only on Android N or
            // later without overlay permission is the RTC channel left instead, and with no stored
            // form nothing is shown.
            if (!FloatWindowChecker.getInstance().hasPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AgoraHelper.getInstance(this).leaveRtcChannel();
            } else {
                if (returnedForm != null) {
                    returnedForm.aClass = getClass();
                    FloatWindowManager.getInstance().show(HomeActivity.this, returnedForm);
                }
            }
        } else {
            AppController.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a form arriving while the screen runs: a room deep link opens at once, without the
        // cold-start delay; a form with another client_url is ignored; a form without client_url
        // enters the room directly. aClass is pointed at this class first.
        final UserForm form = (UserForm) getParam();
        if (form != null) {
            form.aClass = getClass();
            if (form.client_url != null) {
                if (form.client_url.startsWith("app://rooms/detail?id")) {
                    AppController.getInstance().openRoomByUrl(form);
                }
            }else {
                form.aClass = getClass();
                AppController.getInstance().enterRoom(this, form);
            }
        }

    }

    private void refreshUserInfo() {
        // Reads the saved current user; avatar and nickname change only when non-null, while both
        // counts are always rewritten.
        UserDetailP user = AppController.getUserController().getCurrentUser();
        if (user != null) {
            if (user.getAvatar_url() != null) {
                imageLoader.loadImage(user.getAvatar_url(), avatarView, com.app.hx.R.drawable.avatar_default_round);
            }
            if (user.getNickname() != null) {
                usernameText.setText(user.getNickname());
            }
            fansNumText.setText("" + user.getFollowed_num());
            followNumText.setText("" + user.getFollow_num());

        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. Example: a press at t=10000 with a stored time of
        // 0 gives 10000 > 2000, so the toast shows and 10000 is stored; a press at t=11500 gives
        // 1500, so the activity stack is cleared and the screen finishes.
        backPressTime = System.currentTimeMillis();
        if ((backPressTime - firstBackPressTime) > 2 * 1000) {
            showToast("再按一次退出");
            firstBackPressTime = backPressTime;
        } else {
            AppController.getHxController().getActivityStack().clear();
            finish();
        }
    }

    public void refreshHome() {

    }

    @Override
    public void showMenuConfig(List<CommomsResultP.MenuConfig> choices) {
        // The drawer menu list is shown only for a non-empty config list; null or empty hides it.
        if (choices != null && choices.size() > 0) {
            menuListView.setVisibility(View.VISIBLE);
        } else {
            menuListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSignInResult(final SignInResultP result) {
        // Confirming the sign-in dialog calls presenter.signIn; the cancel and result callbacks do
        // nothing.
        ConfirmDialog.getInstance().showSignIn(this, result, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.signIn();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Object result) {

            }
        });
    }

    @Override
    public void onLoginRegistered(LoginRegistP loginRegistP) {
        // Completes the register-then-login path begun by USER_NOT_FOUND in LoginCallback, logging
        // in with the id and password the registration returned, unless the client is already
        // logged in or the result is null.
        if (!EMClient.getInstance().isLoggedInBefore() && loginRegistP != null) {
            HxManager.getInstance().login("" + loginRegistP.getId(), loginRegistP.getIm_password(), new LoginCallback());
        }
    }

    @Override
    public void onBalanceChanged(int balance) {

    }

    @Override
    public void showTreasureBoxTip(String prompt) {
        // treasureBoxBuilder is set by initTreasureBox in onCreate. A failure here is only
        // logged, never thrown.
        try {
            treasureBoxBuilder.setPrompt(prompt).show();
        } catch (Exception e) {
            LogUtil.log("XX","展示宝箱出了问题+"+e.getCause());
        }

    }

    @Override
    public void openTreasureBox(String prompt) {
        try {
            // Sets the second prompt and stores the current time under the key held in the phone
            // preference, the same write recordPhoneLoginTime makes.
            treasureBoxBuilder.setPrompt2(prompt);
            SharedPrefs.getInstance().put(SharedPrefs.getInstance().getString("phone"), System.currentTimeMillis());
        } catch (Exception e) {
            LogUtil.log("XX", "开宝箱出了问题+" + e.getCause());
        }
    }

    @Override
    public void closeTreasureBox(String toast) {
        try {
            // A non-empty toast is shown instead of recording the login time; either way request
            // progress finishes and the dialog closes, and any failure is only logged.
            if (!CommonUtils.isTextEmpty(toast)) {
                showToast(toast);
            } else {
                recordPhoneLoginTime();
            }

            requestDataFinish();
            treasureBoxBuilder.dismiss();
        } catch (Exception e) {
            LogUtil.log("XX", "关闭宝箱出了问题+" + e.getCause());
        }
    }

    /**
     * 记录手机号登录时间
     */
    public void recordPhoneLoginTime() {
        // The preference key is the stored phone value itself, so each phone value keeps its own
        // timestamp.
        SharedPrefs.getInstance().put(SharedPrefs.getInstance().getString("phone"), System.currentTimeMillis());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the shown fragment's class name and the tab index; onRestoreInstanceState reads
        // both.
        if (currentFragment != null) {
            outState.putString("fragment", currentFragment.getClass().getName());
        }
        outState.putInt("tab", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate selected the first tab; the saved tab is selected again, which hides the first
        // tab's fragment, shows the restored one (found by its tag) and marks its tab.
        selectTab(savedInstanceState.getInt("tab"));
        // Resolves the saved class name to the fragment the FragmentManager restored, or a fresh
        // instance when none has that tag, and shows it if it is still hidden; an unknown class
        // name is only printed.
        String name = savedInstanceState.getString("fragment");
        if (!TextUtils.isEmpty(name)) {
            try {
                currentFragment = createFragment(Class.forName(name));
                if (currentFragment.isHidden()) {
                    showFragment(currentFragment);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected Fragment createFragment(Class clazz) {
        // Looks up by simple class name, the same tag showFragment uses; newInstance needs an
        // accessible no-arg constructor, and a failure leaves the result null.
        Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        if (tempFragment == null) {
            try {
                tempFragment = (Fragment) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return tempFragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When a room is still recorded (id above 0) and its float form is kept, coming back to
        // this screen shows the floating window again with the form pointed at this class.
        if (FRuntimeData.getInstance().getCurrentRoomId() > 0 && FRuntimeData.getInstance().getFloatUserForm() != null) {
            FRuntimeData.getInstance().getFloatUserForm().aClass = getClass();
            FloatWindowManager.getInstance().show(HomeActivity.this, FRuntimeData.getInstance().getFloatUserForm());
        }
    }

    @Override
    public void onOssConfigLoaded(OssConfigP p) {
        // The OSS manager is initialised with the config the presenter requested in onAfterCreate.
        OssManager.getInstance().init(this, p);
    }
}
