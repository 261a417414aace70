/*
 * Holds app-wide session state in one instance created on first use. Most members are plain fields
 * with a getter and setter. The category list and the search history are fixed list objects
 * changed in place, so callers that keep them see later updates. The constructor registers the
 * instance on the default EventBus, so onCommonsResult can keep the room categories. Only
 * getInstance is synchronized.
 */
package com.app.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.app.form.UserForm;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.CommomsResultP;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.RoomsTypeP;
import com.app.model.protocol.ThemeP;
import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.BannerP;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.MenuTypeB;
import com.app.model.protocol.bean.RoomsTypeB;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用运行中的业务状态，进程里只有一份：当前所在的房间（id、频道名、座位、房间信息、悬浮窗要用的表单）、
 * 网页的控制标志、缓存的分类 / 横幅 / 房间标签 / 主题，以及音乐搜索记录。
 * 首页广播的公共信息（CommomsResultP）到达时记下其中的房间分类
 */
public class FRuntimeData {
    /** 搜索记录最多留几条 */
    private static final int MAX_SEARCH_RECORDS = 10;
    private static FRuntimeData instance = null;

    private int currentRoomId = 0;
    private String currentChannelName;
    private LiveSeatB currentSeat;
    private LiveRoomInfoP liveRoomInfoP;
    private UserForm floatUserForm;
    /** 网页是否接管关闭等事件：1 接管，-1 没有 */
    private int open_mobile_event = -1;
    /** 网页是否正在控制页面（它在时不替网页关闭页面） */
    private boolean jsControl = false;
    private boolean clickMessage = false;
    private boolean joinVChat = false;
    private RoomsTypeP roomsTypeP;
    private ThemeP themeP;
    /**
     * A final list: setTypes copies into it rather than replacing it, so a list taken from
     * getTypes stays current.
     */
    private final List<MenuTypeB> types = new ArrayList<MenuTypeB>();
    private List<RoomsTypeB> product_menus;
    private final BannerP bannerP = new BannerP();
    /**
     * A final list, newest first, capped at MAX_SEARCH_RECORDS by addSearchRecord.
     */
    private final List<String> list_history = new ArrayList<String>();
    /** 用户 id → 这个用户的才艺资料，找他通话、送礼时用 */
    private final SparseArray<AnchorDetailP> callerGiftInfo = new SparseArray<AnchorDetailP>();

    public static synchronized FRuntimeData getInstance() {
        if (instance == null) {
            instance = new FRuntimeData();
        }
        return instance;
    }

    private FRuntimeData() {
        // 横幅缓存一开始就在，只是空的：第一次载入的横幅填进来
        bannerP.setHot_banners(new ArrayList<BannerB>());
        // Registration happens on the first getInstance call; this non-sticky subscriber does not
        // receive CommomsResultP events posted before then.
        EventBus.getDefault().register(this);
    }

    /** 首页广播的公共信息：记下房间分类（空的不覆盖已有的） */
    @Subscribe
    public void onCommonsResult(CommomsResultP commons) {
        // A null or empty category list keeps the previous value.
        if (commons != null && commons.getProduct_menus() != null && commons.getProduct_menus().size() > 0) {
            product_menus = commons.getProduct_menus();
        }
    }

    public Context getContext() {
        // Delegates to RuntimeData, so this is null until RuntimeData.setContext has been called.
        return RuntimeData.getInstance().getContext();
    }

    /** 当前所在的房间，0 表示不在房间里 */
    public int getCurrentRoomId() {
        return currentRoomId;
    }

    public void setCurrentRoomId(int currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    public String getCurrentChannelName() {
        return currentChannelName;
    }

    public void setCurrentChannelName(String currentChannelName) {
        this.currentChannelName = currentChannelName;
    }

    /** 自己在房间里坐的座位，没上座时为 null */
    public LiveSeatB getCurrentSeat() {
        return currentSeat;
    }

    public void setCurrentSeat(LiveSeatB currentSeat) {
        this.currentSeat = currentSeat;
    }

    public LiveRoomInfoP getLiveRoomInfoP() {
        return liveRoomInfoP;
    }

    public void setLiveRoomInfoP(LiveRoomInfoP liveRoomInfoP) {
        this.liveRoomInfoP = liveRoomInfoP;
    }

    /** 离开房间页面后悬浮窗回到房间用的表单 */
    public UserForm getFloatUserForm() {
        return floatUserForm;
    }

    public void setFloatUserForm(UserForm floatUserForm) {
        this.floatUserForm = floatUserForm;
    }

    public int getOpen_mobile_event() {
        return open_mobile_event;
    }

    public void setOpen_mobile_event(int open_mobile_event) {
        this.open_mobile_event = open_mobile_event;
    }

    public boolean isJsControl() {
        return jsControl;
    }

    public void setJsControl(boolean jsControl) {
        this.jsControl = jsControl;
    }

    /** 用户点了页面顶部的新消息提醒 */
    public void setClickMessage(boolean clickMessage) {
        this.clickMessage = clickMessage;
    }

    /** 是否正在视频聊天 */
    public void setJoinVChat(boolean joinVChat) {
        this.joinVChat = joinVChat;
    }

    /** 建房间时可选的标签 */
    public RoomsTypeP getRoomsTypeP() {
        return roomsTypeP;
    }

    public void setRoomsTypeP(RoomsTypeP roomsTypeP) {
        this.roomsTypeP = roomsTypeP;
    }

    /** 房间主题（背景、座位图等） */
    public void setThemeP(ThemeP themeP) {
        this.themeP = themeP;
    }

    /** 动态的分类，还没载入时是空列表 */
    public List<MenuTypeB> getTypes() {
        return types;
    }

    public void setTypes(List<MenuTypeB> types) {
        // If the list given is this same list, clearing it first would lose its contents, so that
        // case does nothing.
        if (types == this.types) {
            return;
        }
        this.types.clear();
        // A null argument leaves the categories empty.
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /** 房间列表的分类，公共信息到达之前为 null */
    public List<RoomsTypeB> getProduct_menus() {
        return product_menus;
    }

    /** 热门页的横幅缓存，一直存在，还没载入时横幅列表为空 */
    public BannerP getBannerP() {
        return bannerP;
    }

    /** 音乐搜索记录，最近的在前 */
    public List<String> getList_history() {
        return list_history;
    }

    /** 记下一次搜索：已有的挪到最前，超过上限时去掉最旧的 */
    public void addSearchRecord(String keyword) {
        // Empty and spaces-only keywords are ignored; others are stored trimmed.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String record = keyword.trim();
        // Removing an equal entry first moves a repeated search to the front instead of adding it
        // twice. Example: [a, b, c] plus "c" gives [c, a, b]; with ten entries a new keyword makes
        // eleven, and the last one is dropped.
        list_history.remove(record);
        list_history.add(0, record);
        while (list_history.size() > MAX_SEARCH_RECORDS) {
            list_history.remove(list_history.size() - 1);
        }
    }

    /** 记下一个用户的才艺资料 */
    public void addCallerGiftInfo(int userId, AnchorDetailP anchorDetail) {
        // A null detail removes that user's entry instead of storing null.
        if (anchorDetail == null) {
            callerGiftInfo.remove(userId);
        } else {
            callerGiftInfo.put(userId, anchorDetail);
        }
    }
}
