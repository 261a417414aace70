package com.app.yuewangame.fragment;

/**
 * 日贡献榜：贡献榜（ContributionFragment）按天排
 */
public class DayContributionFragment extends ContributionFragment {

    public DayContributionFragment() {
        sortType = "day";
    }
}
