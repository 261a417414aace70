/*
 * Shows a pull-to-refresh grid of accompany entries that AccompanyPresenter loads one page at a
 * time. Pulling down reloads the first page and pulling up requests the next. isLoadMore tells
 * onAccompanyLoaded whether to replace the adapter or append to it. Tapping an entry is refused
 * while the user is in a room. Otherwise it fetches the anchor's detail and opens
 * AnchorShowActivity with a media flag that depends on the list type.
 */
package com.app.yuewangame.talent.page;

import android.os.Bundle;
import android.widget.GridView;

import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.model.FRuntimeData;
import com.app.model.protocol.AccompanyTalentP;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.bean.TalentAuthHistoriesB;
import com.app.utils.CommonUtils;
import com.app.yuewangame.talent.AnchorShowActivity;
import com.app.yuewangame.talent.adapter.AccompanyAdapter;
import com.app.yuewangame.talent.view.TalentView;
import com.app.yuewangame.talent.presenter.AccompanyPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yougeng.main.R;

/**
 * 陪玩列表
 */
public class AccompanyListFragment extends BaseFragment implements TalentView {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_OTHER = 1;
    public static final String ACCOMPANY_TYPE_KEY = "accompany_type";

    private PullToRefreshGridView gridView;
    /**
     * After initAccompanyType this holds 2 or 1, and that value is sent to the presenter. It
     * equals TYPE_OTHER only when the argument was non-zero.
     */
    private int accompanyType = TYPE_OTHER;
    private AccompanyAdapter adapter;
    /**
     * Starts false, so the first load from loadData replaces the grid contents.
     */
    private boolean isLoadMore;
    private AccompanyPresenter presenter;


    @Override
    protected BasePresenter providePresenter() {
        return getPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_accompany;
    }

    @Override
    public void initView() {
        gridView = (PullToRefreshGridView) findView(R.id.gv_view_more);
        // BOTH enables pull-down refresh and pull-up paging.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        initAccompanyType();
    }

    private void initAccompanyType() {
        Bundle bundle = getArguments();
        // A missing bundle and a missing key both give 0, which maps to type 2 below.
        accompanyType = bundle != null ? bundle.getInt(ACCOMPANY_TYPE_KEY, 0) : TYPE_DEFAULT;
        // argument 0 requests type 2, any other value requests type 1
        accompanyType = accompanyType == TYPE_DEFAULT ? 2 : 1;
    }

    @Override
    protected void loadData() {
        getPresenter().requestFirstPage(accompanyType);
    }

    @Override
    public void bindListeners() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                isLoadMore = false;
                getPresenter().requestFirstPage(accompanyType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isLoadMore = true;
                getPresenter().requestNextPage(accompanyType);
            }
        });
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        hideProgress();
        // Stops the pull indicator whether the request succeeded or failed.
        gridView.onRefreshComplete();
    }

    @Override
    public void requestDataFail(String result) {
        super.requestDataFail(result);
        // Failure reuses the finish path so the indicator and progress are cleared.
        requestDataFinish();
    }

    /**
     * Lazily creates one presenter that providePresenter and every request share.
     */
    protected AccompanyPresenter getPresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new AccompanyPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onAccompanyLoaded(AccompanyTalentP p) {
        // On a fresh page the old adapter is dropped so a new one is built from this page alone.
        if (!isLoadMore) {
            adapter = null;
        }
        if (CommonUtils.isNull(adapter)) {
            // The last argument is true only for type 1 (argument non-zero). For example, argument
            // 0 gives type 2 and passes false.
            adapter = new AccompanyAdapter(p.getTalent_auth_histories(), this, getContext(), accompanyType == TYPE_OTHER);
            gridView.setAdapter(adapter);
        } else {
            adapter.addItems(p.getTalent_auth_histories());
        }
    }

    @Override
    public void onTalentClick(TalentAuthHistoriesB talentInfo) {
        // A non-zero room id means the user is currently in a room.
        if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
            showToast("您当前正在房间里，请先退出房间，才能进入才艺展示哦~");
        } else {
            getPresenter().requestAnchorDetail(String.valueOf(talentInfo.getUser_id()));
        }
    }

    @Override
    public void onAnchorDetail(AnchorDetailP anchorP) {
        // As in the adapter, the flag is true only when the fragment argument was non-zero.
        anchorP.setMediaState(accompanyType == TYPE_OTHER);
        goTo(AnchorShowActivity.class, anchorP);
    }


}
