/*
 * Shows the game hall screen: a top scene banner, a grid of games, a rotating broadcast line and
 * two random-match entries. initView asks GamePresenter to load the hall, and the presenter's
 * callback showGameHall fills the banner, creates the GameAdapter on the first result and refills
 * it later, and starts an AutoScrollTimer that cycles the broadcast text. A pull-down reloads
 * through the same presenter call, and requestDataFinish closes the refresh indicator. The
 * broadcasts field is read by GameAdapter through getBroadcasts and copied by the top bar click,
 * so both see the lines from the latest hall.
 */
package com.app.yuewangame.game.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.dialog.DialogHelper;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.GameScenesB;
import com.app.model.protocol.GameHallP;
import com.app.utils.AutoScrollTimer;
import com.app.utils.CommonUtils;
import com.app.views.AutoTextView;
import com.app.widget.NoScrollGridView;
import com.app.yuewangame.game.GameLobbyActivity;
import com.app.yuewangame.game.MatchGameActivity;
import com.app.yuewangame.game.RandomSmallGameActivity;
import com.app.yuewangame.game.adapter.GameAdapter;
import com.app.yuewangame.game.view.GameHallView;
import com.app.yuewangame.game.presenter.GamePresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment implements View.OnClickListener, GameHallView {


    private PullToRefreshScrollView refreshView;

    private NoScrollGridView gridView;


    private TextView titleText;
    private TextView promptText;
    private AutoTextView broadcastText;
    private View topBar;
    private GameAdapter adapter;
    private GamePresenter presenter;
    /**
     * Refilled from each hall that has broadcasts; getBroadcasts hands out this same object.
     */
    private List<String> broadcasts = new ArrayList<>();

    private View broadcastLayout;
    private View smallRandomView;
    private View randomPkView;
    /**
     * Only one timer is kept: showGameHall cancels the previous one before making another, and
     * onDestroy cancels the last.
     */
    private AutoScrollTimer broadcastTimer;

    @Override
    protected BasePresenter providePresenter() {
        // Goes through getPresenter so BaseFragment and the rest of the fragment share one lazily
        // created instance.
        return getPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    public void initView() {
        setTitle("一起玩游戏");
        topBar = rootView.findViewById(R.id.rl_diamond_top);
        smallRandomView=rootView.findViewById(R.id.rl_game_small_random);
        randomPkView=rootView.findViewById(R.id.rl_game_random_pk);
        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.sv_refresh);
        // Only pull-down is enabled; the pull-up handler below just closes the indicator.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView = (NoScrollGridView) rootView.findViewById(R.id.gv_game_lobby);
        gridView.setFocusable(false);
        titleText = (TextView) rootView.findViewById(R.id.tv_diamond_title);
        promptText = (TextView) rootView.findViewById(com.app.hx.R.id.tv_prompt);
        broadcastText = (AutoTextView) rootView.findViewById(R.id.tv_broadcast);
        broadcastLayout=rootView.findViewById(R.id.ll_broadcast);
        new GridLayoutManager(getActivity(), 3).setOrientation(GridLayoutManager.VERTICAL);
        // Pull-down makes the same call, so the first load and later refreshes both end in
        // showGameHall.
        getPresenter().loadGameHall(true);
        // Giving the scroll view focus and scrolling to 0,0 keeps the screen at its top; the grid
        // was made unfocusable above.
        refreshView.setFocusable(true);
        refreshView.setFocusableInTouchMode(true);
        refreshView.requestFocus();
        refreshView.scrollTo(0, 0);
    }

    @Override
    public void initListener() {
        ImageView iv_back=(ImageView) findView(com.app.hx.R.id.iv_top_left);
        iv_back.setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        setRightButton(R.drawable.img_game_history, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openUrl("m/games/histories", true);
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getPresenter().loadGameHall(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up cannot start under PULL_FROM_START; this only closes the indicator if it
                // is ever called.
                GameFragment.this.refreshView.onRefreshComplete();
            }
        });
        topBar.setOnClickListener(this);
        smallRandomView.setOnClickListener(this);
        randomPkView.setOnClickListener(this);
    }


    protected GamePresenter getPresenter() {
        if (presenter == null) {
            presenter = new GamePresenter(this);
        }
        return presenter;
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Closes the pull-to-refresh indicator once the presenter reports the request is done.
        refreshView.onRefreshComplete();
    }

    @Override
    public void showGameHall(final GameHallP hall) {
        // Only the first scene is shown; a null or empty scene list hides the banner.
        if (CommonUtils.isNull((Object) hall.getScenes())||CommonUtils.isEmptyList(hall.getScenes())) {
            topBar.setVisibility(View.GONE);
        } else {
            GameScenesB scene = (GameScenesB) hall.getScenes().get(0);
            titleText.setText(scene.getName());
            promptText.setText(scene.getDesc());
            topBar.setVisibility(View.VISIBLE);
        }
        // The adapter is built on the first result with the hall's own list. Later results are
        // copied into that list by updateGames, so an empty later list leaves the old games
        // showing.
        if (CommonUtils.isNull(adapter)) {
            adapter = new GameAdapter(getContext(), hall.getGames(), this, getPresenter());
            gridView.setAdapter(adapter);
        } else {
            adapter.updateGames(hall.getGames());
        }


        if (!CommonUtils.isEmptyList(hall.getBroadcasts())) {
            // The previous timer is cancelled first so two timers never write to the same text
            // view.
            if(!CommonUtils.isNull(broadcastTimer)){
                broadcastTimer.cancel();
                broadcastTimer=null;
            }
            broadcasts.clear();
            broadcasts.addAll(hall.getBroadcasts());
            broadcastLayout.setVisibility(View.VISIBLE);
            // The first line shows at once, before the timer ticks.
            broadcastText.setText((CharSequence) hall.getBroadcasts().get(0));
            broadcastTimer = new AutoScrollTimer(0, hall.getBroadcasts().size(), getActivity(), new AutoScrollTimer.TickListener() {
                @Override
                public void onTick(int second, int total) {
                    // The tick index is read from this hall's list captured by the closure, not
                    // from the broadcasts field, so it must stay below that list's size.
                    broadcastText.setText((CharSequence) hall.getBroadcasts().get(second));
                }
            });
            broadcastTimer.start(0, 3000);
            broadcastText.requestFocus();
        } else {
            broadcastLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public List<String> getBroadcasts() {
        return broadcasts;
    }

    @Override
    public void onResume() {
        broadcastText.requestFocus();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        if(!CommonUtils.isNull(broadcastTimer)){
            // Stops the ticks so the callback no longer writes to the broadcast view after the
            // fragment is destroyed.
            broadcastTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_diamond_top:
                UserForm userForm = new UserForm();
                // The lobby gets a copy of the current broadcast lines.
                userForm.broadcast.addAll(broadcasts);
                goToActivityWithForm(GameLobbyActivity.class, userForm);
                break;
            case R.id.rl_game_small_random:
                // Both random entries open their screens only after the user confirms the dialog.
                CommonUtils.showConfirmDialog(getContext(),null,new DialogHelper.ConfirmCallback(){
                    @Override
                    public void onConfirm() {
                        goToActivity(RandomSmallGameActivity.class);
                    }
                });
                break;
            case R.id.rl_game_random_pk:
                CommonUtils.showConfirmDialog(getContext(),null,new DialogHelper.ConfirmCallback(){
                    @Override
                    public void onConfirm() {
                        UserForm userForm1 = new UserForm();
                        userForm1.channel_name = "随机pk";
                        userForm1.isNeedChat = true;
                        goToActivityWithForm(MatchGameActivity.class, userForm1);
                    }
                });
                break;
        }

    }


}
