package com.app.yuewangame.fragment;

/**
 * 附近的房间（nearby）：房间列表页的“附近”分类，也是“附近的人”页面；按附近设置改了条件后可以 refresh
 */
public class NearbyFragment extends TypedRoomFragment {

    @Override
    protected String getRoomType() {
        return "nearby";
    }

    /** 按新的条件从第一页重新读 */
    public void refresh() {
        refreshRooms();
    }
}
