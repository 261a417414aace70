/*
 * Lobby screen that lists games in a three-column pull-to-refresh grid and shows the player's
 * diamond balance and a rotating broadcast line. onCreateContent sets the layout, builds the list
 * and toolbar, then asks the presenter for the hall data. onGameHall fills the balance bar and
 * tells the adapter to reload. The adapter receives this activity as a GameDataSource, through
 * which it can read the broadcast lines copied in from the launching form.
 */
package com.app.yuewangame.game;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.core.BasePresenter;
import com.app.form.UserForm;
import com.app.model.protocol.GameHallP;
import com.app.utils.AutoScrollTimer;
import com.app.utils.CommonUtils;
import com.app.views.AutoTextView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.widget.recycler.LFRecyclerView;
import com.app.yuewangame.game.adapter.GameLobbyAdapter;
import com.app.yuewangame.game.presenter.GameLobbyPresenter;
import com.app.yuewangame.game.view.GameDataSource;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏大厅
 */
public class GameLobbyActivity extends YWBaseActivity implements View.OnClickListener, GameDataSource {

    private LFRecyclerView recyclerView;
    private GameLobbyAdapter adapter;
    private GameLobbyPresenter presenter;
    private TextView countView;
    private View bottomView;
    private AutoTextView broadcastView;
    private View broadcastLayout;
    private AutoScrollTimer broadcastTimer;
    private View inputView;
    /**
     * Always "diamond"; it is passed to the recharge dialog as the currency.
     */
    private String payType;
    /**
     * Starts empty and is filled once from the launching form; getBroadcasts returns this same
     * list.
     */
    private List<String> broadcastList;

    public GameLobbyActivity() {
        payType = "diamond";
        broadcastList = new ArrayList<>();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new GameLobbyPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_game_lobby);
        // The layout is set before the superclass runs. The presenter field is read directly
        // below, so it must already exist through getPresenter by the time initRecycler runs.
        super.onCreateContent(savedInstanceState);
        initRecycler();
        initToolbar();
        presenter.getGameHall();
    }


    private void initRecycler() {
        recyclerView = (LFRecyclerView) findViewById(R.id.recy_game_lobby);
        countView = (TextView) findViewById(R.id.tv_count);
        bottomView = findViewById(R.id.ll_bottom);
        bottomView = findViewById(R.id.ll_bottom);
        broadcastView = (AutoTextView) findViewById(R.id.tv_broadcast);
        broadcastLayout = findViewById(R.id.ll_broadcast);
        inputView = findViewById(R.id.v_input);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Load-more is enabled but never triggered automatically and its footer is hidden. A
        // manual load-more only ends the loading state, so the list is never paged.
        recyclerView.setLoadMore(true);
        recyclerView.setRefresh(true);
        recyclerView.setAutoLoadMore(false);
        recyclerView.hideLoadMore();
        // The adapter receives both the presenter and this activity as its data source.
        adapter = new GameLobbyAdapter(this, presenter, this);
        recyclerView.setAdapter(adapter);
        UserForm param = (UserForm) getParam();
        if (!CommonUtils.isEmpty(param)) {
            final List<String> broadcasts = param.broadcast;
            if (!CommonUtils.isEmpty(broadcasts)) {
                if (!CommonUtils.isEmpty(broadcastTimer)) {
                    broadcastTimer.stop();
                    broadcastTimer = null;
                }
                broadcastView.setText(broadcasts.get(0));

                broadcastTimer = new AutoScrollTimer(0, broadcasts.size(), getActivity(), new AutoScrollTimer.TickListener() {
                    @Override
                    public void onTick(int currentSecond, int maxSecond) {
                        broadcastView.setText(broadcasts.get(currentSecond));
                    }
                });
                broadcastTimer.start(0, 3000);
                broadcastView.requestFocus();
            } else {
                broadcastLayout.setVisibility(View.GONE);
            }
            // Lines are copied even when the list is empty, so getBroadcasts returns an empty list
            // rather than null.
            if (broadcasts != null)
                broadcastList.addAll(broadcasts);
        } else {
            broadcastLayout.setVisibility(View.GONE);

        }
    }

    private void initToolbar() {
        setTitle("\u9009\u62e9\u6e38\u620f");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightPic(R.drawable.img_diamond_game_details, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWeb("m/games/bills", true);
            }
        });
        ImageView location = (ImageView) findViewById(R.id.iv_prompt);
        location.setBackground(getResources().getDrawable(R.drawable.img_game_history));
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWeb("m/games/histories", true);
            }
        });
        // Pull-to-refresh reloads the whole hall. requestDataFinish, below, then stops both the
        // refresh and load-more indicators.
        recyclerView.setLFRecyclerViewListener(new LFRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                presenter.getGameHall();
            }

            @Override
            public void onLoadMore() {
                requestDataFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onGameHall(GameHallP object) {
        // Without account data the whole bottom balance bar is hidden and no recharge handler is
        // attached.
        if (!CommonUtils.isEmpty(object.getUser_account())) {
            countView.setText(String.valueOf(object.getUser_account().getDiamond()));
            // The recharge handler is replaced on every hall response, so it always uses the
            // latest pay URL.
            inputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.getInstance().show(getActivity(), "\u60a8\u9009\u62e9\u4e86\u5145\u503c\u94bb\u77f3~", payType, object.getUser_account().getPay_url());
                }
            });
        } else
            bottomView.setVisibility(View.GONE);
        // The adapter is reloaded on every response, whether or not account data came with it.
        adapter.reloadGames();
    }

    @Override
    public List<String> getBroadcasts() {
        return broadcastList;
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        recyclerView.stopRefresh();
        recyclerView.stopLoadMore(true);
    }

    @Override
    public void onResume() {
        broadcastView.requestFocus();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (!CommonUtils.isEmpty(broadcastTimer))
            broadcastTimer.stop();
        super.onDestroy();
    }
}
