/*
 * Shows a bottom gift panel in a PopupWindow and sends the chosen gift. The five-argument
 * constructor sets up room mode (inRoom true), where gifts go through UserManager.sendGift and
 * results come back through GiftSendCallback. The two-argument constructor sets up seat mode,
 * where gifts go through SeatActionCallback to users chosen in the seat list. Shop or backpack
 * gift lists flow through setGiftData, which splits them into pages of 8 and builds one grid
 * RecyclerView per page for the ViewPager, plus one dot per page. The chosen gift is read from the
 * static GiftPageAdapter.selectedPage and that page adapter's selected gift; the count is read
 * from sendNumText, which the count list fills.
 */
package com.app.yuewangame.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.callback.GiftSendCallback;
import com.app.controller.AppController;
import com.app.controller.AppController2;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.RuntimeData;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.GiftNumInfo;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.ui.ToastManager;
import com.app.yuewangame.adapter.GiftNumAdapter;
import com.app.yuewangame.adapter.GiftPageAdapter;
import com.app.yuewangame.adapter.SeatAdapter;
import com.app.yuewangame.listener.NumSelectListener;
import com.app.yuewangame.presenter.SeatActionCallback;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class GiftPopup implements OnClickListener, OnCheckedChangeListener, NumSelectListener {

    private Context context;

    private PopupWindow popupWindow;
    private View rootView;

    private RecyclerView sendUserList;
    private SeatAdapter seatAdapter;
    private List<LiveSeatB> seatList;

    private RecyclerView giftRecycler;
    private GiftPageAdapter giftAdapter;
    private List<GiftB> giftItems;

    private TextView goldNumText;
    private TextView diamondNumText;
    private TextView sendNumText;

    private LinearLayout pointLayout; // 点的容器
    private ViewPager viewPager;
    private View viewPagerLayout;
    private RadioGroup tabGroup;
    private TextView luckyBackpackText;

    private Button sendButton;

    private RecyclerView sendNumRecycler;

    private ImageView allSeatImage;

    private TextView goldNumTag, diamondNumTag;

    /**
     * roomId and videoId are sent with each room-mode request.
     */
    private int roomId;
    private int videoId;

    /**
     * Room mode. A background drawable is set together with outside-touchable so that touches
     * outside the panel dismiss it. INPUT_METHOD_NEEDED lets the soft keyboard show alongside the
     * panel.
     */
    public GiftPopup(Context ctx, int room_id, int video_id, GiftInfoP info, GiftInfoP backpack_info, GiftSendCallback callback) {
        this.context = ctx;
        if (callback != null) {
            this.giftCallback = callback;
        }
        giftInfo = info;
        backpackInfo = backpack_info;
        roomId = room_id;
        videoId = video_id;

        if (rootView != null) {
            rootView = null;
        }
        rootView = View.inflate(context, R.layout.pop_room_gift_window, null);
        // This must come before initViews, which reads inRoom to hide the all-seat row.
        inRoom = true;
        initViews();

        popupWindow = new PopupWindow(rootView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(com.app.hx.R.style.animation_camera_pop_menu);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

    }

    /**
     * Seat mode: inRoom stays false, so the all-seat row is visible and every send goes through
     * the seat callback.
     */
    public GiftPopup(Context ctx, SeatActionCallback callback) {
        this.context = ctx;
        this.seatActionCallback = callback;
        rootView = View.inflate(context, R.layout.pop_room_gift_window, null);
        initViews();

        popupWindow = new PopupWindow(rootView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(com.app.hx.R.style.animation_camera_pop_menu);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Dismissing the panel turns off the all-seat toggle image; the adapter's seat selection
        // itself is left as it is.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                allSeatImage.setSelected(false);
            }
        });
    }

    /**
     * Set to true only by the room-mode constructor. It picks the send path and the backpack
     * source, and decides whether gold taps open details.
     */
    private boolean inRoom;

    /**
     * Looks up the views in rootView and sets the grid and list layouts. It fills the count list
     * from resources, then routes taps to onClick and tab changes to onCheckedChanged.
     */
    private void initViews() {
        if (rootView != null) {
            sendUserList = (RecyclerView) rootView.findViewById(R.id.recycle_send_user_avatar);
            giftRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_gift);
            goldNumText = (TextView) rootView.findViewById(R.id.tv_gold_num);
            diamondNumText = (TextView) rootView.findViewById(R.id.tv_diamond_num);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            pointLayout = (LinearLayout) rootView.findViewById(R.id.layout_small_round);
            tabGroup = (RadioGroup) rootView.findViewById(R.id.rgroup);
            viewPagerLayout = rootView.findViewById(R.id.layout_view_pager);
            luckyBackpackText = (TextView) rootView.findViewById(R.id.txt_lucky_backage);

            // Seat mode shows the all-seat row; room mode hides it.
            rootView.findViewById(R.id.view_all_seat).setVisibility(inRoom ? View.GONE : View.VISIBLE);

            // 设置drawables
            Drawable goldDrawable = ContextCompat.getDrawable(context, R.drawable.icon_gift_coins);
            Drawable arrow1 = ContextCompat.getDrawable(context, R.drawable.icon_sanjiao_gold);
            // setCompoundDrawables draws with the drawables' own bounds, so these are set first:
            // 40x40 icons and 18x18 arrows.
            goldDrawable.setBounds(0, 0, 40, 40);
            arrow1.setBounds(0, 0, 18, 18);
            Drawable diamondDrawable = ContextCompat.getDrawable(context, R.drawable.icon_gift_diamond);
            Drawable arrow2 = ContextCompat.getDrawable(context, R.drawable.icon_sanjiao_money);
            diamondDrawable.setBounds(0, 0, 40, 40);
            arrow2.setBounds(0, 0, 18, 18);
            goldNumText.setCompoundDrawables(goldDrawable, null, arrow1, null);
            diamondNumText.setCompoundDrawables(diamondDrawable, null, arrow2, null);

            sendNumText = (TextView) rootView.findViewById(R.id.tv_send_gift_num);
            sendButton = (Button) rootView.findViewById(R.id.btn_gift_send);
            allSeatImage = (ImageView) rootView.findViewById(R.id.img_all_seat);

            goldNumTag = (TextView) rootView.findViewById(R.id.tv_gold_num_tag);
            goldNumTag.setOnClickListener(this);
            diamondNumTag = (TextView) rootView.findViewById(R.id.tv_diamond_num_tag);
            diamondNumTag.setOnClickListener(this);

            sendUserList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            sendUserList.setItemAnimator(new DefaultItemAnimator());
            sendUserList.setHasFixedSize(false);
            // Four gifts per row.
            giftRecycler.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
            giftRecycler.setItemAnimator(new DefaultItemAnimator());
            giftRecycler.setHasFixedSize(false);

            seatList = new ArrayList<>();
            giftItems = new ArrayList<>();

            seatAdapter = new SeatAdapter(seatList, allSeatImage);

            sendUserList.setAdapter(seatAdapter);
            giftRecycler.setAdapter(giftAdapter);

            sendNumRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_giftnum);
            sendNumRecycler.setLayoutManager(new LinearLayoutManager(context));
            sendNumRecycler.setHasFixedSize(false);
            sendNumRecycler.setItemAnimator(new DefaultItemAnimator());
            // The options come from loadGiftNumOptions, and picks come back through onNumSelected.
            sendNumRecycler.setAdapter(new GiftNumAdapter(loadGiftNumOptions(), this));

            sendButton.setOnClickListener(this);
            sendNumText.setOnClickListener(this);
            allSeatImage.setOnClickListener(this);
            goldNumText.setOnClickListener(this);
            diamondNumText.setOnClickListener(this);

            tabGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Dispatches by view id. The send button goes to sendGiftToSeats in seat mode and to sendGift
     * in room mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gift_send) {
            if (!inRoom) {
                // 发送给座位上的人
                sendGiftToSeats();
            } else {
                // 发送给主播
                sendGift();
            }


        } else if (v.getId() == R.id.tv_send_gift_num) {
            // Toggles between VISIBLE and INVISIBLE. onNumSelected hides the list with GONE, which
            // this check treats as not visible, so the next tap shows it again.
            sendNumRecycler.setVisibility(sendNumRecycler.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

        } else if (v.getId() == R.id.img_all_seat) {
            // 切换全选座位
            if (allSeatImage.isSelected()) {
                // The toggle image's selected state mirrors whether every seat is chosen;
                // sendGiftToSeats reads it to choose the batch request.
                allSeatImage.setSelected(false);
                seatAdapter.clearSelection();
            } else {
                allSeatImage.setSelected(true);
                seatAdapter.selectAll();
            }
        } else if (v.getId() == R.id.tv_gold_num || v.getId() == R.id.tv_gold_num_tag) {
            if (!inRoom) {
                // Gold details open only in seat mode; in room mode the tap does nothing.
                AppController.getNavigator().showGoldDetails();
            }
        } else if (v.getId() == R.id.tv_diamond_num || v.getId() == R.id.tv_diamond_num_tag) {
            // 打开账户页面
            if (seatActionCallback != null) {
                // Uses the seat callback's controller when there is one (seat mode), and the
                // global controller otherwise.
                seatActionCallback.getController().getFunctionRouter().openWebPage("/m/users/account", true);
            } else {
                AppController.getInstance().getFunctionRouter().openWebPage("/m/users/account", true);
            }
        }
    }

    private SeatActionCallback seatActionCallback;

    /**
     * Flips showingShop on every check change instead of reading the checked id, so the tabs
     * alternate between shop and backpack. selectedPage is reset to -1 so a gift picked on the old
     * tab cannot be sent, and then the pages are rebuilt.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        showingShop = !showingShop;
        GiftPageAdapter.selectedPage = -1;
        refreshGifts();
    }

    /**
     * Set once the room-mode shop list has been built, so later show() calls keep those pages.
     */
    private boolean giftsLoaded;

    /**
     * Acts as a toggle: a visible popup is dismissed; otherwise the data is prepared and the popup
     * is shown at the bottom of the window that holds rootView.
     */
    public void show() {

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                if (!inRoom) {
                    // 商店礼物为空时请求商店接口
                    if ((giftInfo == null || giftInfo.getGifts() == null || giftInfo.getGifts().size() == 0)) {
                        // In seat mode with no shop gifts, the callback is asked to request them.
                        seatActionCallback.requestGifts();
                    }

                    if (seatActionCallback != null && seatActionCallback.getBackpackInfo() != null) {
                        // Backpack pages are rebuilt on each show only while the backpack tab is
                        // active; the shop tab keeps the pages from its last refresh.
                        if (!showingShop) {// 加载背包数据
                            if (seatActionCallback.getBackpackInfo().getBackpacks() != null && seatActionCallback.getBackpackInfo().getBackpacks().size() > 0) {
                                pointLayout.removeAllViewsInLayout();
                                viewPagerLayout.setVisibility(View.VISIBLE);
                                luckyBackpackText.setVisibility(View.GONE);
                                setGiftData(seatActionCallback.getBackpackInfo().getBackpacks());
                            } else {
                                viewPagerLayout.setVisibility(View.GONE);
                                luckyBackpackText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {

                    // In room mode the shop pages are built once, from the giftInfo passed to the
                    // constructor.
                    if (!giftsLoaded) {// 没有加载过
                        if (giftInfo != null) {
                            if (giftInfo.getGifts() != null && giftInfo.getGifts().size() > 0) {
                                setGiftData(giftInfo.getGifts());
                                giftsLoaded = true;
                            }
                        }
                    }

                    if (giftInfo != null) {
                        if (giftInfo.getGifts() != null && giftInfo.getGifts().size() > 0) {
                            // The balances are shown only when the shop list is non-empty.
                            goldNumText.setText(giftInfo.getGold() + "");
                            diamondNumText.setText(giftInfo.getDiamond() + "");
                        }
                    }
                }

                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * 刷新座位
     *
     * @param seats
     */
    public void refreshSeats(List<LiveSeatB> seats) {

        // Matches each seat's user_id with the adapter's selected uid and marks the matching seat
        // selected; for example, selected uid 42 with seats for users 7 and 42 marks the second
        // seat. If nothing matches and the list is non-empty, the first seat is marked and its
        // receive_gift_uid becomes the selected uid.
        LiveSeatB selectedSeat = null;
        // 是否有选中的座位
        for (int i = 0; i < seats.size(); i++) {
            if (seatAdapter.getSelectedUid() == seats.get(i).getUser_id()) {
                seats.get(i).setSelect(true);
                selectedSeat = seats.get(i);
            }
        }

        if (selectedSeat == null && seats != null && seats.size() > 0) {
            seats.get(0).setSelect(true);
            seatAdapter.setSelectedUid(seats.get(0).getReceive_gift_uid());
        }

        seatAdapter.setData(seats);
    }

    /**
     * 更新座位状态
     *
     * @param seat
     */
    public void updateSeat(LiveSeatB seat) {
        seatAdapter.updateSeat(seat);
    }

    /**
     * 重置座位，默认选中第一个
     *
     * @param seats
     */
    public void resetSeats(List<LiveSeatB> seats) {
        // Marks only the first seat selected. Other seats keep the select flag they arrive with,
        // and the adapter's selected uid is not changed.
        if (seats.size() > 0) {
            seats.get(0).setSelect(true);
        }
        seatAdapter.setData(seats);
    }

    private GiftInfoP giftInfo;

    private GiftInfoP backpackInfo;

    /**
     * 更新礼物信息
     *
     * @param info 其中包括金币和钻石的信息
     */
    public void updateGiftInfo(GiftInfoP info) {
        // Updates both balances, stores the info and rebuilds the active tab. On the backpack tab
        // the new shop list is only stored until the tabs switch back.
        goldNumText.setText(info.getGold() + "");
        diamondNumText.setText(info.getDiamond() + "");
        giftInfo = info;
        refreshGifts();
    }

    /**
     * 更新钻石数
     *
     * @param diamond 当前用户的钻石数值
     */
    public void setDiamondNum(int diamond) {
        diamondNumText.setText(diamond + "");
    }

    /**
     * Clears the pager and the dots, then rebuilds from the source chosen by showingShop and
     * inRoom. The shop comes from giftInfo; the backpack comes from the seat callback in seat mode
     * or from backpackInfo in room mode. An empty backpack hides the pager and shows
     * luckyBackpackText instead.
     */
    private void refreshGifts() {// 更新页面，重新加载商店或者背包
        viewPager.removeAllViewsInLayout();
        pointLayout.removeAllViewsInLayout();

        if (showingShop) {// 显示商店的礼物
            if (giftInfo != null) {
                if (giftInfo.getGifts() != null && giftInfo.getGifts().size() > 0) {
                    viewPagerLayout.setVisibility(View.VISIBLE);
                    luckyBackpackText.setVisibility(View.GONE);
                    for (GiftB item : giftInfo.getGifts()) {
                        // buy_status is cleared on every item so the rebuilt pages start with
                        // nothing marked.
                        if (item.isBuy_status()) {
                            item.setBuy_status(false);
                        }
                    }
                    setGiftData(giftInfo.getGifts());
                }
            }
        } else {// 显示背包的礼物
            if (!inRoom) {// 不在房间中
                if (seatActionCallback != null && seatActionCallback.getBackpackInfo() != null
                        && seatActionCallback.getBackpackInfo().getBackpacks() != null
                        && seatActionCallback.getBackpackInfo().getBackpacks().size() > 0) {
                    viewPagerLayout.setVisibility(View.VISIBLE);
                    luckyBackpackText.setVisibility(View.GONE);

                    for (GiftB item : seatActionCallback.getBackpackInfo().getBackpacks()) {
                        if (item.isBuy_status()) {
                            item.setBuy_status(false);
                        }
                    }
                    setGiftData(seatActionCallback.getBackpackInfo().getBackpacks());
                } else {
                    viewPagerLayout.setVisibility(View.GONE);
                    luckyBackpackText.setVisibility(View.VISIBLE);
                }
            } else {// 在房间中
                if (backpackInfo != null && backpackInfo.getBackpacks() != null && backpackInfo.getBackpacks().size() > 0) {
                    viewPagerLayout.setVisibility(View.VISIBLE);
                    luckyBackpackText.setVisibility(View.GONE);

                    for (GiftB item : backpackInfo.getBackpacks()) {
                        if (item.isBuy_status()) {
                            item.setBuy_status(false);
                        }
                    }
                    setGiftData(backpackInfo.getBackpacks());
                } else {
                    viewPagerLayout.setVisibility(View.GONE);
                    luckyBackpackText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Empties every per-page list before refilling, because paginateGifts and buildPageViews only
     * append. Without this, the pages and adapters from the previous list would stay in the pager
     * and shift page indexes.
     */
    private void setGiftData(List<GiftB> gifts) {
        if (pages.size() > 0) {
            pages.clear();
        }
        if (allGifts.size() > 0) {
            allGifts.clear();
        }
        if (pageAdapters.size() > 0) {
            pageAdapters.clear();
        }
        if (pageViews.size() > 0) {
            pageViews.clear();
        }
        if (pointImages.size() > 0) {
            pointImages.clear();
        }

        allGifts.addAll(gifts);

        // 分页
        paginateGifts();
        buildPageViews();
    }

    private List<List<GiftB>> pages = new ArrayList<>();
    private List<GiftB> allGifts = new ArrayList<>();
    private List<GiftPageAdapter> pageAdapters = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    // 小圆点
    private List<ImageView> pointImages = new ArrayList<>();

    /**
     * Items per page. paginateGifts uses the literal 8, so the two must agree.
     */
    int pageSize = 8;// 每页8个

    /**
     * 分页
     */
    private void paginateGifts() {
        // The page count is count divided by 8, rounded up. With 13 gifts, integer 13 / 8 is 1,
        // and 1 + 0.1 rounds up to 2 pages; 16 gifts give exactly 2; no gifts give 0 pages.
        int count = allGifts.size();
        int pageCount = count % 8 == 0 ? count / 8 : (int) Math.ceil(count / 8 + 0.1);

        for (int i = 0; i < pageCount; i++) {
            pages.add(createPage(i));
        }
    }

    /**
     * Takes items start to end-1 for the page, with end clamped to the list size, and pads with
     * blank GiftB items so every page has 8 cells. For example, with 13 gifts page 1 takes indices
     * 8 to 12 and adds 3 blanks.
     */
    private List<GiftB> createPage(int page) {
        int start = page * pageSize;
        int end = start + pageSize;
        if (end > allGifts.size()) {
            end = allGifts.size();
        }

        List<GiftB> list = new ArrayList<>();
        try {
            list.addAll(allGifts.subList(start, end));
            if (list.size() < pageSize) {
                for (int i = list.size(); i < pageSize; i++) {
                    list.add(new GiftB());
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 为viewpager创建viewPageItem
     */
    void buildPageViews() {
        // Builds one 4-column grid per page, each adapter given its page index, and then hands the
        // views to the pager. Adapters are stored in page order so that
        // pageAdapters.get(selectedPage) finds the page of the chosen gift.
        for (int i = 0; i < pages.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(context);
            GiftPageAdapter adapter = new GiftPageAdapter(pages.get(i), i);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(false);
            adapter.setOnGiftSelectListener(giftSelectListener);
            recyclerView.setAdapter(adapter);

            // A zero change duration makes selection updates from notifyItemChanged redraw without
            // a cross-fade.
            recyclerView.getItemAnimator().setChangeDuration(0);
            // 设置参数
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // 为小圆点设置图片
            addPointIndicator(i);

            pageAdapters.add(adapter);
            pageViews.add(recyclerView);
        }

        setupPager();// 设置pager的数据源
    }

    /**
     * 创建小点添加到容器中
     *
     * @param i
     */
    private void addPointIndicator(int i) {
        // Adds one 20x20 dot with 10-pixel side margins per page, in page order, so each index in
        // pointImages matches a pager position.
        ImageView point = new ImageView(context);
        point.setBackgroundResource(R.drawable.img_vp_point_normal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layoutParams.width = 20;
        layoutParams.height = 20;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        pointLayout.addView(point, layoutParams);
        pointImages.add(point);
    }

    /**
     * Receives a page index and clears the first item marked buy_status on that page. It then
     * redraws that cell and drops that page adapter's selected gift; which index is passed is
     * decided by GiftPageAdapter.
     */
    private GiftPageAdapter.OnGiftSelectListener giftSelectListener = new GiftPageAdapter.OnGiftSelectListener() {
        @Override
        public void onGiftSelected(int position) {
            // 当前页面选中了某个礼物，就应该设置另外页码的礼物取消选中
            for (int i = 0; i < pages.get(position).size(); i++) {
                if (pages.get(position).get(i).isBuy_status()) {
                    pages.get(position).get(i).setBuy_status(false);
                    pageAdapters.get(position).notifyItemChanged(i);
                    pageAdapters.get(position).setSelectedGift(null);
                    break;
                }
            }
        }
    };

    /**
     * 设置用于显示礼物的viewPager
     */
    private void setupPager() {
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));

        // With more than one page, neighbours up to two pages away stay built. ViewPager treats
        // the 0 asked for a single page as its minimum of 1.
        if (pageViews.size() > 1) {
            viewPager.setOffscreenPageLimit(2);
        } else {
            viewPager.setOffscreenPageLimit(0);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows the pressed dot image for the selected page and the normal image for every
                // other page.
                if (pointImages != null) {
                    for (int i = 0; i < pointImages.size(); i++) {
                        if (position == i) {
                            pointImages.get(position).setImageResource(R.drawable.img_vp_point_presss);
                        } else {
                            pointImages.get(i).setImageResource(R.drawable.img_vp_point_normal);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private GiftSendCallback giftCallback;

    /**
     * 发送礼物，设置礼物和赠送对象
     */
    private void sendGift() {

        // 获取选中的礼物
        if (GiftPageAdapter.selectedPage < 0 || GiftPageAdapter.selectedPage >= pageAdapters.size()) {
            // selectedPage is static on GiftPageAdapter. A value of -1 (set on a tab switch) or an
            // index past the current pages means no gift is chosen.
            ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), "您还没有选择要赠送的礼物");
            return;
        }

        // The chosen gift is held by the adapter of the selected page; null means that page has no
        // selection.
        GiftB item = pageAdapters.get(GiftPageAdapter.selectedPage).getSelectedGift();
        if (item == null) {
            ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), "您还没有选择要赠送的礼物");
            return;
        }
        if (!showingShop) {
            // On the backpack tab, the send is flagged through AppController2 data before the
            // request. The request sends the count parsed from sendNumText, the video id as text
            // and the type talent_video.
            AppController2.getInstance().putData("gift_type", (Object) "backpack");
        }
        // 发起请求
        UserManager.getInstance().sendGift(item.getId(),
                Integer.parseInt(sendNumText.getText().toString()),
                roomId,
                videoId + "",
                "talent_video",
                new DataCallback<GiftBackP>() {
                    @Override
                    public void dataCallback(GiftBackP result) {
                        // The popup is dismissed as soon as the request starts, so this reply
                        // arrives after it has closed. Success passes the new gold and diamond
                        // balances to giftCallback. Failure shows the server's reason through the
                        // context, which must therefore be a YWBaseActivity. A null reply is
                        // ignored.
                        if (result != null) {
                            if (result.isErrorNone()) {
                                giftCallback.onGiftSent(result, result.getGold(), result.getDiamond());
                            } else {
                                if (!TextUtils.isEmpty(result.getError_reason())) {
                                    ((YWBaseActivity) context).showToast(result.getError_reason());
                                }
                            }
                        }
                    }
                });
        // 收起pop
        popupWindow.dismiss();
    }

    /**
     * 发送礼物给选中座位的用户
     */
    private void sendGiftToSeats() {

        // 获取选中的座位
        List<LiveSeatB> selected = seatAdapter.getSelectedSeats();
        // Checks run in order: at least one seat, then a valid page, then a chosen gift. Any
        // failure shows a toast and sends nothing.
        if (selected.size() == 0) {
            ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), "您还没有选择赠送的用户");
            return;
        }

        // 获取礼物
        if (GiftPageAdapter.selectedPage < 0 || GiftPageAdapter.selectedPage >= pageAdapters.size()) {
            ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), "您还没有选择要赠送的礼物");
            return;
        }

        GiftB item = pageAdapters.get(GiftPageAdapter.selectedPage).getSelectedGift();
        if (item == null) {
            ToastManager.getInstance().showToast(RuntimeData.getInstance().getContext(), "您还没有选择要赠送的礼物");
            return;
        }

        // 发送礼物
        if (allSeatImage.isSelected()) {// 发送给所有的座位用户，使用批量接口
            // With the all-seat toggle on, every selected seat's receive_gift_uid goes into one
            // batch request.
            List<String> users = new ArrayList<>();
            for (int i = 0; i < selected.size(); i++) {
                users.add(selected.get(i).getReceive_gift_uid() + "");
            }
            // 检查背包送礼物
            if (!showingShop) {
                AppController2.getInstance().putData("gift_type", (Object) "backpack");
            }
            seatActionCallback.sendGiftToUsers(item.getId(), Integer.parseInt(sendNumText.getText().toString()), item.getPay_type(), users);
        } else {
            // 检查背包送礼物
            if (!showingShop) {
                // With the toggle off, only the first selected seat receives the gift: three
                // selected seats still send to selected.get(0) alone.
                AppController2.getInstance().putData("gift_type", (Object) "backpack");
            }
            // 发送给单个用户
            seatActionCallback.sendGift(item.getId(), Integer.parseInt(sendNumText.getText().toString()), selected.get(0).getReceive_gift_uid(), item.getPay_type());
        }

        // 收起pop
        popupWindow.dismiss();
    }

    /**
     * 送礼成功
     *
     * @param result
     */
    public void onGiftSent(GiftBackP result) {
        // When a result is given, shows the returned balances and resets the count to 1. The seat
        // selection and the all-seat toggle are cleared in every case.
        if (result != null) {
            diamondNumText.setText("" + result.getDiamond());
            goldNumText.setText("" + result.getGold());
            sendNumText.setText(String.valueOf(1));
        }

        allSeatImage.setSelected(false);
        seatAdapter.clearSelection();
    }

    /**
     * 加载礼物数量选择选项
     *
     * @return List<GiftNumInfo>
     */
    private List<GiftNumInfo> loadGiftNumOptions() {
        // 需要和资源文件中的配置保持一致
        List<GiftNumInfo> list = new ArrayList<>();
        // Each resource entry holds a label and a number joined by an underscore; for example,
        // label_10 gives des label and num 10. Entries that do not split into exactly two parts
        // are skipped, and a non-numeric second part throws.
        String[] gifts = context.getResources().getStringArray(R.array.gift_num_des);
        for (int i = 0; i < gifts.length; i++) {
            String item = gifts[i];
            GiftNumInfo giftNumInfo = new GiftNumInfo();
            String[] strings = item.split("_");
            if (strings.length == 2) {
                giftNumInfo.des = strings[0];
                giftNumInfo.num = Integer.parseInt(strings[1]);
                list.add(giftNumInfo);
            }
        }
        return list;
    }

    /**
     * Writes the picked count into sendNumText, which both send paths parse, and hides the list.
     */
    @Override
    public void onNumSelected(GiftNumInfo info) {
        sendNumText.setText(info.num + "");
        sendNumRecycler.setVisibility(View.GONE);
    }

    // true 显示商店，false 显示背包
    private boolean showingShop = true;
}
