package com.app.yuewangame.fragment;

import android.os.Bundle;

/**
 * 排行榜页的 CP 榜：前三名在表头，其余在列表里，点头像看资料（同贡献榜 ContributionFragment，
 * 排序类型为 couple）。它直接放在排行榜页里显示和隐藏，不在 ViewPager 里，所以建好就加载
 */
public class CpRankFragment extends ContributionFragment {

    public CpRankFragment() {
        sortType = "couple";
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        isUserVisible = true;
        super.onFragmentCreated(savedInstanceState);
    }
}
