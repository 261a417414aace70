/*
 * Shows the room directory as a scrollable row of category tabs over a pager, plus a top-bar
 * button that either creates the user's room or enters it. Category lists arrive through the
 * RoomListView methods showRoomTypes and showDefaultRoomTypes, or from menus cached in
 * FRuntimeData when the activity is created, and each list rebuilds tabs, titles and pages
 * together in setupTabs. Tab taps and pager swipes are kept in step through the two listener
 * interfaces, which restyle the tabs and move the pager. Room creation goes through
 * RoomListPresenter, and onRoomCreated stores the new id, relabels the button and enters the room.
 */
package com.app.yuewangame.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.fragment.BaseFragment;
import com.app.model.FRuntimeData;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.RoomsTypeB;
import com.app.presenter.BasePresenter;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.HomeActivity;
import com.app.yuewangame.SearchModuleActivity;
import com.app.yuewangame.mode.AppState;
import com.app.yuewangame.presenter.RoomListPresenter;
import com.app.yuewangame.view.RoomListView;
import com.yougeng.main.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener,
        RoomListView {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RoomListPresenter roomListPresenter;
    private Button createRoomButton;

    private UserDetailP userDetail;
    /**
     * Titles of the tabs actually built, in tab order; the indexes match tabFragments and the tabs
     * themselves.
     */
    private List<String> tabTitles = new ArrayList<String>();
    /**
     * The last list given to showRoomTypes, used by selectTabByName to look up tabs by name.
     */
    private List<RoomsTypeB> roomTypes = new ArrayList<RoomsTypeB>();
    private List<Fragment> tabFragments = new ArrayList<>();
    /**
     * Parallel to typeCodes: entry i of each array describes one default category, and both are
     * used only by showDefaultRoomTypes.
     */
    private String[] typeLabels = {"最新","热门","娱乐","开黑","交友","电台","关注","附近"};
    private String[] typeCodes = {"new","recommend","amuse","gang_up","friend","broadcast","follow","nearby"};
    /**
     * These three pages are created once and reused every time the tabs are rebuilt, while every
     * other category gets a new TypedRoomFragment each time.
     */
    private RecommendFragment recommendFragment = new RecommendFragment();
    private NearbyFragment nearbyFragment = new NearbyFragment();
    private FollowFragment followFragment = new FollowFragment();


    @Override
    protected BasePresenter createPresenter() {
        // Built once and cached, so the returned presenter and the field are the same object that
        // showCreateRoomDialog uses later.
        if (roomListPresenter == null) {
            roomListPresenter = new RoomListPresenter(this);
        }
        return roomListPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(R.layout.fragment_roomlist, container, false);
        setRootView(contentView);
        return contentView;
    }

    private void setupTabs(List<RoomsTypeB> rooms) {
        // Everything is cleared first, so a second call replaces the tabs instead of appending to
        // them.
        tabTitles.clear();
        tabFragments.clear();
        tabLayout.removeAllTabs();
        setupTopBar();
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0; i < rooms.size(); i++) {
                // Only named types get a title, a tab and a page.
                if (!TextUtils.isEmpty(rooms.get(i).getName())) {
                    tabTitles.add(rooms.get(i).getName());
                    tabLayout.addTab(tabLayout.newTab().setText(rooms.get(i).getName()));
                } else {
                    continue;
                }
                // Reached only for named types, so each added tab gets exactly one page and the
                // two lists stay the same length; any type other than the three shared pages gets
                // a TypedRoomFragment with the type stored under "type".
                switch (rooms.get(i).getType()){
                    case "recommend":
                        tabFragments.add(recommendFragment);
                        break;
                    case "nearby":
                        tabFragments.add(nearbyFragment);
                        break;
                    case "follow":
                        tabFragments.add(followFragment);
                        break;
                        default:
                            TypedRoomFragment typedRoomFragment = new TypedRoomFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type",rooms.get(i).getType());
                            typedRoomFragment.setArguments(bundle);
                            tabFragments.add(typedRoomFragment);
                }

            }
        }
        // Custom views are set only after all tabs exist, because createTabView reads the title at
        // the same index from tabTitles.
        if (tabLayout.getTabCount() > 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(createTabView(i));
                }

            }
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (tabLayout.getTabCount() > 0) {
            // TabLayout selects the first tab added, so this styles that tab as selected before
            // any listener is attached.
            updateTabStyle(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), true);
        }
        RoomPagerAdapter adapter = new RoomPagerAdapter(getChildFragmentManager());
        // Keeps every category page alive, because the limit equals the page count.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.setAdapter(adapter);
        // The listeners are attached after the initial styling, so adding and styling the tabs
        // fires none of them.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setOnPageChangeListener(this);
        // Opens on the tab whose text equals the label in the loop; if several match, the last one
        // wins, and with no match the pager stays on page 0. Because the page listener is already
        // attached, this also selects and restyles the matching tab.
        for(int j=0;j<tabLayout.getTabCount();j++){
            if(tabLayout.getTabAt(j).getText().toString().equals("热门")){
                viewPager.setCurrentItem(j);
            }
        }
        findView(R.id.tabs_title_serch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchModuleActivity.class);
            }
        });
        /*隐射TABlayout代码*/
        tabLayout.post(new Runnable() {
            @Override
            public void run()

            {
                // Posted so it runs after the tabs are laid out, when their text widths are
                // usually known. It reads TabLayout's private indicator strip and each tab view's
                // private text view by field name; if either field is missing, the exception is
                // printed and the tabs keep their default layout.
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = null;
                    mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

                    // dp8 is the pixel margin placed on each side of every tab.
                    int dp8 = (int) com.app.util.ScreenUtil.dpToPx(getContext(), 8f);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // Before layout the width is 0, so the text is measured with unspecified
                        // size (measure(0, 0)) to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为8dp  注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text: a 120 px label with dp8
                        // equal to 16 takes 120 + 16 + 16 = 152 px of the strip.
                        params.width = width;
                        params.leftMargin = dp8;
                        params.rightMargin = dp8;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setupTopBar() {
        // The button and the back icon are looked up by ids from com.app.hx.R.
        createRoomButton = (Button) findView(com.app.hx.R.id.btn_top_right);
        createRoomButton.setVisibility(View.VISIBLE);
        // The user is reread on each rebuild, and both the button label and the click action
        // follow its room id: a positive id means the user already has a room.
        userDetail = UserManager.getInstance().getCurrentUser();
        setTitleText("房间");
        ImageView backBtn = (ImageView) findView(com.app.hx.R.id.iv_top_left);
        backBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_titlebar_back));
        // The back icon asks the host to refresh its home screen, so the host activity must be a
        // HomeActivity.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).refreshHome();
            }
        });
        if(userDetail.getRoom_id() > 0){
            createRoomButton.setText("我的房间");
        }else {
            createRoomButton.setText("创建房间");
        }
        createRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userDetail != null && userDetail.getRoom_id() > 0){
                    joinMyRoom();
                }else {
                    showCreateRoomDialog();
                }

            }
        });
    }

    private void showCreateRoomDialog(){
        ConfirmDialog.getInstance().setCancelable(true);
        // Nothing is shown unless room tags are cached, and an empty selection creates no room.
        if(FRuntimeData.getInstance().getRoomsTypeP() != null && FRuntimeData.getInstance().getRoomsTypeP().getRoom_tags().size() > 0){
            ConfirmDialog.getInstance().showTagDialog(getActivity(), FRuntimeData.getInstance().getRoomsTypeP().getRoom_tags(), null,
                    "创建房间", "创建", "", new ConfirmDialog.TagSelectListener() {
                        @Override
                        public void onTagsSelected(List<String> tagSelected) {
                            if(tagSelected != null && tagSelected.size() > 0){
                                // Creation is handed to the presenter built in createPresenter.
                                roomListPresenter.createRoom(tagSelected);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, an analytics event is logged and
        // AppState.lastOnlineTime is set to the current time.
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "lastonline");
        AppState.lastOnlineTime = System.currentTimeMillis();
        bindViews();
        // Tabs are built right away only when category menus are already cached; otherwise this
        // method builds none.
        if(FRuntimeData.getInstance().getProduct_menus() != null && FRuntimeData.getInstance().getProduct_menus().size() > 0){
            showRoomTypes(FRuntimeData.getInstance().getProduct_menus());
        }
    }

    private void bindViews() {
        tabLayout = (TabLayout) findView(R.id.tabs_title_room);
        viewPager = (ViewPager) findView(R.id.view_pager_room);
    }

    private View createTabView(int position) {
        /*设置TABtitle的view*/
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_custom_view, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_item_textview);
        ImageView im = (ImageView) view.findViewById(R.id.tab_item_icon);
        tv.setText(tabTitles.get(position));
        return view;
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean isSelect) {
        if (isSelect) {
            TextView tx = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            // The selected tab turns bold, except when its text is "CP", and grows to 16 sp.
            if (!tab.getText().equals("CP")) {
                tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            tx.setTextSize(16);
            tx.setText(tab.getText());
            // The gradient runs from one eighth of the measured text width to the full width, e.g.
            // from 10 to 80 px for an 80 px label, and is clamped to the end colours outside that
            // span; it uses the width from the last measure pass.
            LinearGradient linearGradient = new LinearGradient(tx.getMeasuredWidth() / 8, 0f, tx.getMeasuredWidth(), 0f, Color.parseColor("#FF206D"), Color.parseColor("#FF20C6"), Shader.TileMode.CLAMP);
            tx.getPaint().setShader(linearGradient);
        } else {
            TextView tx = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            tx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tx.setTextSize(15);
            tx.setText(tab.getText());
            // Both ends use the same colour, so unselected text is drawn in that single colour at
            // 15 sp.
            LinearGradient linearGradient = new LinearGradient(tx.getMeasuredWidth() / 8, 0f, tx.getMeasuredWidth(), 0f, getResources().getColor(R.color.color_tab_unseletor), getResources().getColor(R.color.color_tab_unseletor), Shader.TileMode.CLAMP);
            tx.getPaint().setShader(linearGradient);
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        updateTabStyle(tab, true);
        // A tapped tab moves the pager to the same index.
        switchToPage(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabStyle(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Restyles the old tab and selects the new one; select() also raises onTabUnselected and
        // onTabSelected, which restyle the tabs and move the pager to the same page again.
        // selectTabByName calls this method directly to change tabs without a swipe.
        int currentIndex = tabLayout.getSelectedTabPosition();
        updateTabStyle(tabLayout.getTabAt(currentIndex), false);
        tabLayout.getTabAt(position).select();
        updateTabStyle(tabLayout.getTabAt(position), true);
        switchToPage(position);
    }

    public void selectTabByName(String title){
        if(roomTypes != null && roomTypes.size() > 0){
            for(int i=0;i<roomTypes.size();i++){
                // Index i is a position in roomTypes and is passed on as a tab index; with a null
                // title or no match, nothing changes.
                if(title != null && title.equals(roomTypes.get(i).getName())){
                    onPageSelected(i);
                }
            }
        }
    }

    private void switchToPage(int position) {
        // Moving to the page already shown raises no new page event, which ends the round trip
        // between tab and pager.
        viewPager.setCurrentItem(position);
        recordSwitchTime(System.currentTimeMillis());

    }

    private void recordSwitchTime(long currentTimeMillis) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showRoomTypes(List<RoomsTypeB> list) {
        // The incoming list is copied into roomTypes so selectTabByName can look up categories
        // later.
        if (roomTypes.size() > 0) {
            roomTypes.clear();
        }
        roomTypes.addAll(list);
        setupTabs(roomTypes);
    }


    @Override
    public void showDefaultRoomTypes() {
        // This local list shadows the roomTypes field, so the field keeps its earlier contents and
        // selectTabByName does not see these defaults.
        List<RoomsTypeB> roomTypes = new ArrayList<RoomsTypeB>();
        for(int i=0;i<typeLabels.length;i++){
            RoomsTypeB roomsTypeB = new RoomsTypeB();
            roomsTypeB.setName(typeLabels[i]);
            roomsTypeB.setType(typeCodes[i]);
            roomTypes.add(roomsTypeB);
        }
        if(roomTypes.size()>0){
            setupTabs(roomTypes);
        }
    }

    /**
     * Serves the pages built by setupTabs through the child fragment manager; getItem and getCount
     * read tabFragments and tabTitles, which setupTabs fills to the same length.
     */
    class RoomPagerAdapter extends FragmentPagerAdapter {

        public RoomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

    }

    @Override
    public void onRoomCreated(int roomId) {
        // Stores and saves the new id so later button taps enter the room, then relabels the
        // button and enters the room right away.
        userDetail.setRoom_id(roomId);
        UserManager.getInstance().saveCurrentUser(userDetail);
        createRoomButton.setText("我的房间");
        joinMyRoom();
    }

    private void joinMyRoom() {
        UserForm goRoomForm = new UserForm();
        goRoomForm.room_id = userDetail.getRoom_id();
        // Skipped when the fragment is detached; otherwise the host must be a CoreActivity.
        if (getActivity() != null) {
            AppController.getRoomController().enterRoom((CoreActivity) getActivity(), goRoomForm);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
