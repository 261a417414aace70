package com.app.yuewangame.fragment;

/**
 * 房间列表页的“热门”分类：推荐的房间（recommend）
 */
public class RecommendFragment extends TypedRoomFragment {

    @Override
    protected String getRoomType() {
        return "recommend";
    }
}
