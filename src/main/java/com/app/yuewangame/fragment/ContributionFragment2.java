/*
 * Shows a contribution ranking in a fragment: the first three entries of a top refresh fill a
 * fixed header, and any remaining entries go to a pull-to-refresh list below it. Loading waits
 * until the fragment is both created and visible to the user, through isPendingLoad and the
 * lazyLoad hook. Pages come back into onHiCoinsLoaded. There, isRefreshFromTop, set by the last
 * pull direction, decides whether the page rebuilds the header or goes straight to the adapter.
 * Tapping a header avatar opens DetailsActivity with the user id kept for that slot.
 */
package com.app.yuewangame.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.form.UserForm;
import com.app.model.protocol.HiCoinsP;
import com.app.model.protocol.bean.HiCoinsB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.widget.CircleImageView;
import com.app.yuewangame.DetailsActivity;
import com.app.yuewangame.adapter.ContributionAdapter;
import com.app.yuewangame.iview.ContributionView;
import com.app.yuewangame.presenter.ContributionPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yougeng.main.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 贡献榜中的fragment
 */
public class ContributionFragment2 extends LazyFragment implements View.OnClickListener, ContributionView {
    /**
     * The same instance is handed to the adapter in initHeaderViews and used here for showSexAge
     * and getCurrentUser.
     */
    ContributionPresenter presenter;
    ContributionAdapter adapter;
    PullToRefreshListView listView;
    ImageLoader imageLoader;
    LinearLayout rankOneLayout, rankTwoLayout, rankThreeLayout, emptyLayout;
    CircleImageView avatar1, avatar2, avatar3;
    TextView nickname1, nickname2, nickname3;
    TextView sex1, sex2, sex3;//男 年龄
    ImageView grade1, grade2, grade3;//段位标志
    ImageView medal1, medal2, medal3;//勋章
    TextView hiCoin1, hiCoin2, hiCoin3;
    View dividerView;

    /**
     * Working copy of the latest page; cleared at the start of every onHiCoinsLoaded call and, on
     * a top refresh with more than three entries, trimmed to the rows after the top three.
     */
    List<HiCoinsB> hiCoinList;
    String rankType = "week";
    /**
     * Reset to 0 on each top refresh and set only for slots whose rank matches, so a slot left
     * empty keeps 0 until the next top refresh.
     */
    int rank1UserId, rank2UserId, rank3UserId;//排行榜前三的用户id
    /**
     * Starts true so the first page, loaded through loadData without any pull gesture, is treated
     * as a top refresh and fills the header; each pull gesture then sets it before calling the
     * adapter.
     */
    private boolean isRefreshFromTop = true;

    @Override
    protected BasePresenter createPresenter() {
        // Returns the existing instance on repeated calls, so the view and the adapter keep
        // working with one presenter.
        if (presenter == null)
            presenter = new ContributionPresenter(this);
        return presenter;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_contribution, null, false);
        setRootView(view);
        return view;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // Order matters: initHeaderViews creates the list, adapter and avatar views that
        // setListeners and loadData use, so it must run first.
        initHeaderViews();
        setListeners();
        // Marks a load as owed; lazyLoad runs it now only if the fragment is already visible,
        // otherwise LazyFragment.onVisible calls lazyLoad later when the user swipes to it.
        isPendingLoad = true;
        lazyLoad();
    }

    /**
     * Guards against loading twice: lazyLoad clears it the first time it actually loads, so later
     * visibility changes do not trigger another refresh.
     */
    boolean isPendingLoad = false;

    @Override
    protected void lazyLoad() {
        if (isPendingLoad && isUserVisible) {
            isPendingLoad = false;
            loadData();
        }
    }

    private void loadData() {
        adapter.refresh();
    }

    private void setListeners() {
        // Pull down reloads from the start and rebuilds the header; pull up asks for the next
        // page, which only feeds the list. The flag is set before the adapter call so
        // onHiCoinsLoaded can tell which kind of page it received.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshFromTop = true;
                adapter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshFromTop = false;
                adapter.loadMore();
            }
        });
        avatar1.setOnClickListener(this);
        avatar2.setOnClickListener(this);
        avatar3.setOnClickListener(this);
    }

    private void initHeaderViews() {
        hiCoinList = new ArrayList<>();
        // The header comes from its own layout, so the top-three views are looked up on it, while
        // the list and the empty layout come from the fragment's root view.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cb_header, null);
        avatar1 = (CircleImageView) header.findViewById(R.id.img_cb_avater_1);
        avatar2 = (CircleImageView) header.findViewById(R.id.img_cb_avater_2);
        avatar3 = (CircleImageView) header.findViewById(R.id.img_cb_avater_3);
        nickname1 = (TextView) header.findViewById(R.id.txt_contribution_nickname_1);
        nickname2 = (TextView) header.findViewById(R.id.txt_contribution_nickname_2);
        nickname3 = (TextView) header.findViewById(R.id.txt_contribution_nickname_3);
        sex1 = (TextView) header.findViewById(R.id.txt_contribution_sex_1);
        sex2 = (TextView) header.findViewById(R.id.txt_contribution_sex_2);
        sex3 = (TextView) header.findViewById(R.id.txt_contribution_sex_3);
        grade1 = (ImageView) header.findViewById(R.id.img_contribution_grade_1);
        grade2 = (ImageView) header.findViewById(R.id.img_contribution_grade_2);
        grade3 = (ImageView) header.findViewById(R.id.img_contribution_grade_3);
        medal1 = (ImageView) header.findViewById(R.id.img_contribution_medal_1);
        medal2 = (ImageView) header.findViewById(R.id.img_contribution_medal_2);
        medal3 = (ImageView) header.findViewById(R.id.img_contribution_medal_3);
        hiCoin1 = (TextView) header.findViewById(R.id.txt_contribution_hb_1);
        hiCoin2 = (TextView) header.findViewById(R.id.txt_contribution_hb_2);
        hiCoin3 = (TextView) header.findViewById(R.id.txt_contribution_hb_3);
        dividerView = header.findViewById(R.id.view_henggang);

        rankOneLayout = (LinearLayout) header.findViewById(R.id.ll_num1);
        rankTwoLayout = (LinearLayout) header.findViewById(R.id.ll_num2);
        rankThreeLayout = (LinearLayout) header.findViewById(R.id.ll_num3);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_cb_null);
        listView = (PullToRefreshListView) findViewById(R.id.listview_cb_content);
        // Default round avatar image for the loader, used for loads that pass no placeholder, such
        // as the medal images below.
        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        ((ListView) listView.getRefreshableView()).addHeaderView(header);
        // The header is added as the list's first row before the adapter is set, the order that
        // older ListView versions require, so the top three scroll with the entries. Mode BOTH
        // enables both pull directions handled in setListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // rankType is fixed at "week" in this class, so the adapter is always built with that
        // value.
        adapter = new ContributionAdapter(getActivity(), presenter,
                (ListView) listView.getRefreshableView(), rankType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onHiCoinsLoaded(HiCoinsP result) {
        // result.getUsers() is expected to be non-null; an empty list leaves hiCoinList empty and
        // falls through to the empty-state branch.
        hiCoinList.clear();
        if (result.getUsers().size() > 0)
            hiCoinList.addAll(result.getUsers());
        if (hiCoinList.size() > 0) {
            if (isRefreshFromTop) {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the three podium slots in place while only the
                // matching ones are shown again below.
                rankOneLayout.setVisibility(View.INVISIBLE);
                rankTwoLayout.setVisibility(View.INVISIBLE);
                rankThreeLayout.setVisibility(View.INVISIBLE);
                rank1UserId = rank2UserId = rank3UserId = 0;

                //填充头部榜单
                for (int i = 0; i < hiCoinList.size(); i++) {
                    // Header slot N is filled only if the entry at index N-1 reports rank N. A
                    // gap, such as a missing rank 2, leaves that slot hidden.
                    if (i == 0) {
                        // Example: ranks [1, 3, 4] fill only slot 1; index 1 holds rank 3, so slot
                        // 2 stays hidden, and index 2 holds rank 4, so slot 3 stays hidden too.
                        if (hiCoinList.get(i).getRank() == 1) {
                            rank1UserId = hiCoinList.get(i).getId();
                            rankOneLayout.setVisibility(View.VISIBLE);
                            // Text and image fields are written only when the value is non-empty,
                            // so an empty value keeps whatever the view showed after the previous
                            // refresh.
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getAvatar_url()))
                                imageLoader.displayImage(hiCoinList.get(i).getAvatar_url(), avatar1, R.drawable.img_default_photo);
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getNickname()))
                                nickname1.setText(hiCoinList.get(i).getNickname());
                            // The segment string is turned into a drawable by name through
                            // getRankDrawableId; without a segment the grade icon is removed from
                            // the layout.
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getSegment())) {
                                grade1.setVisibility(View.VISIBLE);
                                grade1.setImageResource(getRankDrawableId(hiCoinList.get(i).getSegment()));
                            } else {
                                grade1.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getMedal_image_url())) {
                                medal1.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(hiCoinList.get(i).getMedal_image_url(), medal1);
                            } else {
                                medal1.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getHi_coin()))
                                hiCoin1.setText(hiCoinList.get(i).getHi_coin());
                            presenter.showSexAge(sex1, hiCoinList.get(i).getSex(), hiCoinList.get(i).getAge());
                        }
                    } else if (i == 1) {
                        if (hiCoinList.get(i).getRank() == 2) {
                            rank2UserId = hiCoinList.get(i).getId();
                            rankTwoLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getAvatar_url()))
                                imageLoader.displayImage(hiCoinList.get(i).getAvatar_url(), avatar2, R.drawable.img_default_photo);
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getNickname()))
                                nickname2.setText(hiCoinList.get(i).getNickname());
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getSegment())) {
                                grade2.setVisibility(View.VISIBLE);
                                grade2.setImageResource(getRankDrawableId(hiCoinList.get(i).getSegment()));
                            } else {
                                grade2.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getMedal_image_url())) {
                                medal2.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(hiCoinList.get(i).getMedal_image_url(), medal2);
                            } else {
                                medal2.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getHi_coin()))
                                hiCoin2.setText(hiCoinList.get(i).getHi_coin());
                            presenter.showSexAge(sex2, hiCoinList.get(i).getSex(), hiCoinList.get(i).getAge());
                        }
                    } else if (i == 2) {
                        if (hiCoinList.get(i).getRank() == 3) {
                            rank3UserId = hiCoinList.get(i).getId();
                            rankThreeLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getAvatar_url()))
                                imageLoader.displayImage(hiCoinList.get(i).getAvatar_url(), avatar3, R.drawable.img_default_photo);
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getNickname()))
                                nickname3.setText(hiCoinList.get(i).getNickname());
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getHi_coin()))
                                hiCoin3.setText(hiCoinList.get(i).getHi_coin());

                            if (!TextUtils.isEmpty(hiCoinList.get(i).getSegment())) {
                                grade3.setVisibility(View.VISIBLE);
                                grade3.setImageResource(getRankDrawableId(hiCoinList.get(i).getSegment()));
                            } else {
                                grade3.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(hiCoinList.get(i).getMedal_image_url())) {
                                medal3.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(hiCoinList.get(i).getMedal_image_url(), medal3);
                            } else {
                                medal3.setVisibility(View.GONE);
                            }
                            presenter.showSexAge(sex3, hiCoinList.get(i).getSex(), hiCoinList.get(i).getAge());
                        }
                        // Stops after index 2, since only three header slots exist.
                        break;
                    }
                }
                // When there are more than three entries, the first three are removed and the rest
                // go to the list below the header. With three or fewer, the adapter is given an
                // empty list.
                if (hiCoinList.size() > 3) {
                    List<HiCoinsB> extraList = new ArrayList<>();
                    extraList.addAll(hiCoinList.subList(0, 3));
                    hiCoinList.removeAll(extraList);
                    // Example: a page of five entries ranked 1 to 5 fills all three slots, and the
                    // adapter receives the two entries ranked 4 and 5.
                    adapter.setData(hiCoinList);
                } else {
                    adapter.setData(new ArrayList<HiCoinsB>());
                }
            } else {
                // Pull-up pages skip the header entirely: the whole page, including its first
                // rows, goes to the adapter.
                adapter.setData(hiCoinList);
            }
        } else if (isRefreshFromTop) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
        }
        // Stops the pull indicator whichever branch ran.
        listView.onRefreshComplete();
    }

    // 按段位名称反射查找图片资源，找不到时使用默认图
    public int getRankDrawableId(String name) {
        // This fixed fallback id is kept whenever the reflective lookup below throws.
        int resultCode = com.app.hx.R.drawable.abc_btn_switch_to_on_mtrl_00001;
        Field field;
        com.app.yy.yuewangame.R.drawable drawable = new com.app.yy.yuewangame.R.drawable();
        try {
            // getField finds only public fields, and R.drawable fields are static, so getInt
            // ignores the instance passed to it. Any failure, such as a name with no matching
            // field, is printed and the fallback is returned.
            field = com.app.yy.yuewangame.R.drawable.class.getField(name);
            resultCode = field.getInt(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
    }

    @Override
    public void requestDataFail(String failMessage) {
        super.requestDataFail(failMessage);
        showToast(failMessage);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull-to-refresh indicator when a request finishes, besides the stop at the end
        // of onHiCoinsLoaded.
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // The form's user_id is set only when the tapped slot's user differs from the presenter's
        // current user; DetailsActivity is opened for every tapped avatar, with the form as its
        // parameter.
        UserForm userForm = new UserForm();
        switch (v.getId()) {
            case R.id.img_cb_avater_1:
                if (presenter.getCurrentUser().getId() != rank1UserId)
                    userForm.user_id = rank1UserId;
                break;
            case R.id.img_cb_avater_2:
                if (presenter.getCurrentUser().getId() != rank2UserId)
                    userForm.user_id = rank2UserId;
                break;
            case R.id.img_cb_avater_3:
                if (presenter.getCurrentUser().getId() != rank3UserId)
                    userForm.user_id = rank3UserId;
                break;
        }
        goTo(DetailsActivity.class, userForm);
    }
}
