/*
 * Shows a contribution leaderboard: a header with the top three users above a pull-to-refresh list
 * of everyone else. The adapter issues the requests through refresh() and loadMore(), and the
 * results arrive in onHiCoinsLoaded. That callback fills the header slots and hands the remaining
 * users to the adapter. The isRefreshing flag, set by the pull direction before each adapter call,
 * tells the callback whether to rebuild the header or pass the page straight to the list. The
 * first load is lazy and waits for the fragment to be visible, and tapping a header avatar opens
 * DetailsActivity with the stored user id for that slot.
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

public class ContributionFragment extends LazyFragment implements View.OnClickListener, ContributionView {
    LinearLayout layoutRank1; //1-3名的位置
    LinearLayout layoutRank2; //1-3名的位置
    LinearLayout layoutRank3; //1-3名的位置
    LinearLayout layoutEmpty; //空布局
    View dividerView;
    /**
     * These start at 0 and change only when a matching rank is shown. Each refresh resets them
     * to 0 before the header is filled.
     */
    int rank1UserId;
    int rank2UserId;
    int rank3UserId;
    PullToRefreshListView rankListView;

    ContributionAdapter contributionAdapter;
    ContributionPresenter presenter;

    /**
     * Passed to the adapter once, when it is built in initHeaderViews. Assigning a new string to
     * this field later does not change the value the adapter already received.
     */
    String sortType = "total";  //排序类型

    CircleImageView avatarRank1; //头像
    CircleImageView avatarRank2;
    CircleImageView avatarRank3;
    TextView nicknameRank1; //昵称
    TextView nicknameRank2;
    TextView nicknameRank3;
    TextView sexRank1; //性别
    TextView sexRank2;
    TextView sexRank3;
    ImageView gradeRank1; //段位
    ImageView gradeRank2;
    ImageView gradeRank3;
    ImageView medalRank1; //勋章
    ImageView medalRank2;
    ImageView medalRank3;
    TextView hiCoinsRank1; //贡献金额
    TextView hiCoinsRank2;
    TextView hiCoinsRank3;


    /**
     * Starts true, so the first load from loadData, which comes from no pull gesture, is handled
     * as a refresh that fills the header.
     */
    private boolean isRefreshing = true;
    ImageLoader imageLoader;

    /**
     * Created in initHeaderViews and reused by every callback, which clears it first. After a
     * refresh with more than three users, it holds only the users from the fourth on.
     */
    List<HiCoinsB> rankUsers;
    /**
     * Set in onFragmentCreated and cleared by lazyLoad just before loading, so the first load runs
     * once.
     */
    boolean needsInitialLoad = false; //标记是否需要执行初始加载 用于懒加载

    @Override
    protected BasePresenter createPresenter() {
        // Created on first call and reused after that. initHeaderViews passes this field to the
        // adapter, so it has to be set before that method runs.
        if (presenter == null) {
            presenter = new ContributionPresenter(this);
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_contribution, null, false);
        setRootView(view);
        return view;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        // Order matters: initHeaderViews creates rankListView, the avatars and the adapter, and
        // bindListeners and lazyLoad use all of them.
        initHeaderViews();
        bindListeners();
        needsInitialLoad = true;
        lazyLoad();//懒加载
    }

    //初始化HeaderView
    private void initHeaderViews() {
        // Must exist before the first onHiCoinsLoaded, which calls clear on it.
        rankUsers = new ArrayList<HiCoinsB>();
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cb_header, null);
        avatarRank1 = (CircleImageView) headerView.findViewById(R.id.img_cb_avater_1);
        avatarRank2 = (CircleImageView) headerView.findViewById(R.id.img_cb_avater_2);
        avatarRank3 = (CircleImageView) headerView.findViewById(R.id.img_cb_avater_3);
        nicknameRank1 = (TextView) headerView.findViewById(R.id.txt_contribution_nickname_1);
        nicknameRank2 = (TextView) headerView.findViewById(R.id.txt_contribution_nickname_2);
        nicknameRank3 = (TextView) headerView.findViewById(R.id.txt_contribution_nickname_3);
        sexRank1 = (TextView) headerView.findViewById(R.id.txt_contribution_sex_1);
        sexRank2 = (TextView) headerView.findViewById(R.id.txt_contribution_sex_2);
        sexRank3 = (TextView) headerView.findViewById(R.id.txt_contribution_sex_3);
        gradeRank1 = (ImageView) headerView.findViewById(R.id.img_contribution_grade_1);
        gradeRank2 = (ImageView) headerView.findViewById(R.id.img_contribution_grade_2);
        gradeRank3 = (ImageView) headerView.findViewById(R.id.img_contribution_grade_3);
        medalRank1 = (ImageView) headerView.findViewById(R.id.img_contribution_medal_1);
        medalRank2 = (ImageView) headerView.findViewById(R.id.img_contribution_medal_2);
        medalRank3 = (ImageView) headerView.findViewById(R.id.img_contribution_medal_3);
        hiCoinsRank1 = (TextView) headerView.findViewById(R.id.txt_contribution_hb_1);
        hiCoinsRank2 = (TextView) headerView.findViewById(R.id.txt_contribution_hb_2);
        hiCoinsRank3 = (TextView) headerView.findViewById(R.id.txt_contribution_hb_3);
        dividerView = headerView.findViewById(R.id.view_henggang);

        layoutRank1 = (LinearLayout) headerView.findViewById(R.id.ll_num1);
        layoutRank2 = (LinearLayout) headerView.findViewById(R.id.ll_num2);
        layoutRank3 = (LinearLayout) headerView.findViewById(R.id.ll_num3);
        // The empty layout and the list come from the fragment's root view through findView, not
        // from the header.
        layoutEmpty = (LinearLayout) findView(R.id.ll_cb_null); //空布局
        rankListView = (PullToRefreshListView) findView(R.id.listview_cb_content);
        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);

        ((ListView) rankListView.getRefreshableView()).addHeaderView(headerView);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh in bindListeners.
        rankListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The header is added just above, before setAdapter. On older ListView versions, adding a
        // header after the adapter is set throws.
        contributionAdapter = new ContributionAdapter(getActivity(), presenter, (ListView) rankListView.getRefreshableView(), sortType);
        rankListView.setAdapter(contributionAdapter);
    }

    @Override
    protected void lazyLoad() {
        // Loads only when both conditions hold. For example, if the fragment is created while
        // hidden, this returns with the flag still true, so a later call made once it is visible
        // still loads.
        if (!needsInitialLoad || !isUserVisible) {
            return;
        } else {
            // Cleared before loading so that a repeated call while visible does not start a second
            // initial request.
            needsInitialLoad = false;
            loadData();
        }
    }

    private void loadData() {
        // The adapter performs the request itself. This fragment only sees the outcome through its
        // ContributionView callbacks.
        contributionAdapter.refresh();
    }

    private void bindListeners() {
        rankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) //下拉刷新
            {
                // Set before the adapter call, because onHiCoinsLoaded reads it to choose between
                // rebuilding the header and passing the page straight to the list.
                isRefreshing = true;
                contributionAdapter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) //上滑刷新
            {
                isRefreshing = false;
                contributionAdapter.loadMore();
            }
        });
        avatarRank1.setOnClickListener(this);
        avatarRank2.setOnClickListener(this);
        avatarRank3.setOnClickListener(this);
    }

    /**
     * 贡献排行榜返回结果
     */
    @Override
    public void onHiCoinsLoaded(HiCoinsP hiCoinsP) {
        // getUsers() must not return null here, or size() throws.
        rankUsers.clear();
        if (hiCoinsP.getUsers().size() > 0) {
            rankUsers.addAll(hiCoinsP.getUsers());
        }
        // A non-empty result on load-more skips all header work. An empty result on load-more
        // changes nothing but the refresh state.
        if (rankUsers.size() > 0) {
            if (isRefreshing) {
                rankListView.setVisibility(View.VISIBLE);
                layoutEmpty.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
                // All three slots are hidden and their ids zeroed first, so a slot from a previous
                // refresh does not stay on screen when the new data doesn't match it.
                layoutRank1.setVisibility(View.INVISIBLE);
                layoutRank2.setVisibility(View.INVISIBLE);
                layoutRank3.setVisibility(View.INVISIBLE);
                rank1UserId = 0;
                rank2UserId = 0;
                rank3UserId = 0;
                // A header slot is filled only when position 0, 1 or 2 holds rank 1, 2 or 3. A
                // slot whose rank doesn't match stays hidden, and the loop stops after
                // position 2.
                for (int i = 0; i < rankUsers.size(); i++) {
                    //填充排名前三的数据
                    if (i == 0) {
                        if (rankUsers.get(i).getRank() == 1) {
                            rank1UserId = rankUsers.get(i).getId();
                            layoutRank1.setVisibility(View.VISIBLE);
                            // Empty fields are skipped, so the view keeps whatever it showed
                            // before: the earlier avatar, text or coin amount.
                            if (!TextUtils.isEmpty(rankUsers.get(i).getAvatar_url())) {
                                imageLoader.loadWithDefault(rankUsers.get(i).getAvatar_url(), avatarRank1, R.drawable.img_default_photo);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getNickname())) {
                                nicknameRank1.setText(rankUsers.get(i).getNickname());
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getSegment())) {
                                gradeRank1.setVisibility(View.VISIBLE);
                                // The segment string is turned into a drawable id by reflection in
                                // getDrawableResId, which falls back to a fixed image for unknown
                                // names.
                                gradeRank1.setImageResource(getDrawableResId(rankUsers.get(i).getSegment()));
                            } else {
                                gradeRank1.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getMedal_image_url())) {
                                medalRank1.setVisibility(View.VISIBLE);
                                imageLoader.load(rankUsers.get(i).getMedal_image_url(), medalRank1);
                            } else {
                                medalRank1.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getHi_coin())) {
                                hiCoinsRank1.setText(rankUsers.get(i).getHi_coin());
                            }
                            // The presenter writes the sex and age into the label.
                            presenter.setSexAndAge(sexRank1, rankUsers.get(i).getSex(), rankUsers.get(i).getAge());
                        }
                    } else if (i == 1) {
                        if (rankUsers.get(i).getRank() == 2) {
                            rank2UserId = rankUsers.get(i).getId();
                            layoutRank2.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(rankUsers.get(i).getAvatar_url())) {
                                imageLoader.loadWithDefault(rankUsers.get(i).getAvatar_url(), avatarRank2, R.drawable.img_default_photo);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getNickname())) {
                                nicknameRank2.setText(rankUsers.get(i).getNickname());
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getSegment())) {
                                gradeRank2.setVisibility(View.VISIBLE);
                                gradeRank2.setImageResource(getDrawableResId(rankUsers.get(i).getSegment()));
                            } else {
                                gradeRank2.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getMedal_image_url())) {
                                medalRank2.setVisibility(View.VISIBLE);
                                imageLoader.load(rankUsers.get(i).getMedal_image_url(), medalRank2);
                            } else {
                                medalRank2.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getHi_coin())) {
                                hiCoinsRank2.setText(rankUsers.get(i).getHi_coin());
                            }
                            presenter.setSexAndAge(sexRank2, rankUsers.get(i).getSex(), rankUsers.get(i).getAge());
                        }
                    } else if (i == 2) {
                        if (rankUsers.get(i).getRank() == 3) {
                            rank3UserId = rankUsers.get(i).getId();
                            layoutRank3.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(rankUsers.get(i).getAvatar_url())) {
                                imageLoader.loadWithDefault(rankUsers.get(i).getAvatar_url(), avatarRank3, R.drawable.img_default_photo);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getNickname())) {
                                nicknameRank3.setText(rankUsers.get(i).getNickname());
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getHi_coin())) {
                                hiCoinsRank3.setText(rankUsers.get(i).getHi_coin());
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getSegment())) {
                                gradeRank3.setVisibility(View.VISIBLE);
                                gradeRank3.setImageResource(getDrawableResId(rankUsers.get(i).getSegment()));
                            } else {
                                gradeRank3.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(rankUsers.get(i).getMedal_image_url())) {
                                medalRank3.setVisibility(View.VISIBLE);
                                imageLoader.load(rankUsers.get(i).getMedal_image_url(), medalRank3);
                            } else {
                                medalRank3.setVisibility(View.GONE);
                            }
                            presenter.setSexAndAge(sexRank3, rankUsers.get(i).getSex(), rankUsers.get(i).getAge());
                        }
                        // Reached whenever i is 2, whether or not rank 3 matched, so entries past
                        // index 2 are never examined for the header.
                        break;
                    }
                }
                // Only users after the third go to the adapter. For example, 10 users give 3 in
                // the header and 7 in the list. With three or fewer users the adapter is given an
                // empty list.
                if (rankUsers.size() > 3) {
                    // removeAll drops every element of rankUsers that equals, by equals(), one of
                    // the first three. The remaining list object is then handed to the adapter.
                    List<HiCoinsB> RangUsers = new ArrayList<HiCoinsB>();
                    RangUsers.addAll(rankUsers.subList(0, 3));
                    rankUsers.removeAll(RangUsers);
                    contributionAdapter.updateData(rankUsers);
                } else {
                    contributionAdapter.updateData(new ArrayList<HiCoinsB>());
                }
            } else {
                // Load-more: the whole page goes to the adapter with no header split.
                contributionAdapter.updateData(rankUsers);
            }
        } else if (isRefreshing) {
            // Only a refresh with no users switches to the empty layout. The divider is hidden
            // along with the list.
            rankListView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
        }
        // Ends the pull animation in every branch, including the empty and load-more cases.
        rankListView.onRefreshComplete();
    }


    //根据段位名称获取图片资源ID
    public int getDrawableResId(String tag) {
        // Looks up a public static field named tag on the drawable R class and reads its int
        // value. For example, a tag that matches no field throws NoSuchFieldException and gets the
        // fallback id.
        Field field = null;
        int r_id;
        // Field.get ignores its argument for a static field, so this instance only satisfies the
        // call.
        com.app.yy.yuewangame.R.drawable draw = new com.app.yy.yuewangame.R.drawable();//资源名称对象
        try {
            field = com.app.yy.yuewangame.R.drawable.class.getField(tag);
            r_id = (Integer) field.get(draw);//获取图片的id
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception lands here, including a missing field, so the caller always gets a
            // usable drawable id.
            r_id = com.app.hx.R.drawable.abc_btn_switch_to_on_mtrl_00001;//这是一个默认显示的图片
        }
        return r_id;
    }

    @Override
    public void startRequestData() {
        // Only delegates to the base class.
        super.startRequestData();
    }

    @Override
    public void requestDataFail(String error) {
        super.requestDataFail(error);
        // The base handling runs first, then the error text is shown as a toast.
        showToast(error);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull animation when a request ends, including when onHiCoinsLoaded was never
        // called.
        rankListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // If the viewer taps their own avatar, user_id keeps UserForm's default. The same happens
        // for a slot whose id is still 0, yet DetailsActivity is opened in every case.
        UserForm form = new UserForm();
        switch (v.getId()) {
            case R.id.img_cb_avater_1:
                // rank1UserId is 0 unless the last refresh put a rank-1 user at position 0.
                if (presenter.getCurrentUser().getId() != rank1UserId) {
                    form.user_id = rank1UserId;
                }
                break;
            case R.id.img_cb_avater_2:
                if (presenter.getCurrentUser().getId() != rank2UserId) {
                    form.user_id = rank2UserId;
                }
                break;
            case R.id.img_cb_avater_3:
                if (presenter.getCurrentUser().getId() != rank3UserId) {
                    form.user_id = rank3UserId;
                }
                break;
            default:
                // bindListeners registers only the three avatars with this listener.
                break;
        }
        goToWithForm(DetailsActivity.class, form);
    }
}
