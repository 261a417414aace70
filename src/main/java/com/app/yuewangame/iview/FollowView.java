package com.app.yuewangame.iview;

import android.view.View;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.RoomListB;

import java.util.List;

/**
 * 关注的房间列表页面
 */
public interface FollowView extends BaseView {
    /** 关注的房间和推荐的房间；isRefresh 为 true 时替换原来的列表 */
    void showRooms(List<RoomListB> rooms, List<RoomListB> recommendRooms, boolean isRefresh);

    /** 已是最后一页 */
    void noMoreData();

    /** 关注（isFollow 为 true）或取消关注成功，itemView 是被点的那一行 */
    void onFollowChanged(View itemView, RoomListB room, boolean isFollow);
}
