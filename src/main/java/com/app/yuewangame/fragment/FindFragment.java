/*
 * Builds the discover tab: a title bar, fixed entries (rankings, nearby, game lobby, talent
 * square, jokes), a server-driven menu list and up to three featured game slots. The presenter
 * loads the menu config on activity creation and again on pull-down. Its callbacks fill the menu
 * list and talent-square visibility (onMenuConfigLoaded) and the game slots (onGamesLoaded).
 * requestDataFinish ends the pull-to-refresh and removes the GIF loading overlay. Taps on the
 * fixed entries are handled in onClick by view id.
 */
package com.app.yuewangame.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.form.UserForm;
import com.app.image.RoundedImage.ImageAlign;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.jokes.activity.JokesMainActivity;
import com.app.model.FRuntimeData;
import com.app.model.protocol.GamesP;
import com.app.model.protocol.MenuConfigP;
import com.app.model.protocol.bean.MenuConfigB;
import com.app.utils.GifLoader;
import com.app.yuewangame.HomeActivity;
import com.app.yuewangame.RankListActivity;
import com.app.yuewangame.RoomNearbyActivity;
import com.app.yuewangame.adapter.MenuAdapter;
import com.app.yuewangame.view.FindView;
import com.app.yuewangame.game.GameLobbyActivity;
import com.app.yuewangame.game.MatchGameActivity;
import com.app.yuewangame.presenter.MenuPresenter;
import com.app.yuewangame.talent.AccompanyGroundActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class FindFragment extends BaseFragment implements View.OnClickListener, FindView {
    private MenuPresenter presenter;
    private ListView menuList;
    private PullToRefreshScrollView refreshView;
    private LinearLayout rankLayout;
    private LinearLayout nearbyLayout;
    private LinearLayout gameLayout;
    private LinearLayout playLayout;
    private GifImageView loadingGif;
    private RelativeLayout loadingLayout;
    /**
     * Screen width in pixels, set in initViews, used to size every game image at three quarters of
     * the width.
     */
    private int screenWidth;

    private LinearLayout moreGameLayout;

    private LinearLayout game1Layout;
    private LinearLayout game2Layout;
    private LinearLayout game3Layout;

    private ImageView game1Image;
    private ImageView game2Image;
    private ImageView game3Image;

    private TextView game1Text;
    private TextView game2Text;
    private TextView game3Text;

    /**
     * One loader shared by all three game slots.
     */
    private ImageLoader imageLoader = new ImageLoader(0);
    @Override
    protected BasePresenter createPresenter() {
        // Created once and reused, so the pull-down listener and the menu adapter share the same
        // presenter.
        if (presenter == null) {
            presenter = new MenuPresenter(this);
        }
        return presenter;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        setRootView(view);
        // The title bar and views are set up before the listeners, which use the fields initViews
        // assigns.
        initTitleBar();
        initViews();
        setupClickListeners();
        return view;
    }

    private void setupClickListeners() {
        rankLayout.setOnClickListener(this);
        nearbyLayout.setOnClickListener(this);

        moreGameLayout.setOnClickListener(this);

        gameLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        findView(R.id.ll_find_jokes).setOnClickListener(this);
        // Only pull-down does work; pull-up is left empty.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                presenter.loadMenuConfig();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) { }
        });
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findView(R.id.rl_gif_loading);
        loadingGif = (GifImageView) findView(R.id.giftView_loading);
        // Starts the loading animation, which keeps running until requestDataFinish hides the
        // overlay and drops its drawable.
        GifLoader.load(getActivity(), loadingGif);
        menuList = (ListView) findView(R.id.lst_view_menu);
        rankLayout = (LinearLayout) findView(R.id.ll_find_rank);
        nearbyLayout = (LinearLayout) findView(R.id.ll_find_nearby);
        playLayout = (LinearLayout) findView(R.id.ll_find_play);
        refreshView = (PullToRefreshScrollView) findView(R.id.prl_view_find);
        gameLayout = (LinearLayout) findView(R.id.ll_find_game);

        moreGameLayout = (LinearLayout) findView(R.id.ll_more_game);

        game1Layout = (LinearLayout) findView(R.id.ll_game_1);
        game2Layout = (LinearLayout) findView(R.id.ll_game_2);
        game3Layout = (LinearLayout) findView(R.id.ll_game_3);

        game1Image = (ImageView) findView(R.id.iv_find_game_1);
        game2Image = (ImageView) findView(R.id.iv_find_game_2);
        game3Image = (ImageView) findView(R.id.iv_find_game_3);

        game1Text = (TextView) findView(R.id.txt_find_game_1);
        game2Text = (TextView) findView(R.id.txt_find_game_2);
        game3Text = (TextView) findView(R.id.txt_find_game_3);

        // For example, a 1080 px wide screen gives game images 810 px tall in onGamesLoaded.
        screenWidth = com.lzy.imagepicker.ScreenUtil.getScreenPix(getActivity()).widthPixels;
    }

    private void initTitleBar() {
        setTitleText("发现");
        // Left title button with a back icon; tapping it casts the host to HomeActivity and calls
        // refreshHome, so the host must be a HomeActivity.
        ImageView leftView = (ImageView) findView(com.app.hx.R.id.iv_top_left);
        leftView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_titlebar_back));
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).refreshHome();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; pulling down calls the same method again.
        presenter.loadMenuConfig();
    }

    @Override
    public void onMenuConfigLoaded(MenuConfigP p) {
        final List<MenuConfigB> configBs = new ArrayList<>();
        // When the config list is null or empty the menu list keeps its current visibility; only a
        // non-empty config shows or hides it.
        if (p.getMenu_config() != null && p.getMenu_config().size() > 0) {
            for (MenuConfigB menu : p.getMenu_config()) {
                // Only entries flagged to show are passed to the adapter; if none are flagged, the
                // list is hidden.
                if (menu.isShow()) {
                    configBs.add(menu);
                }
            }
            if (configBs != null && configBs.size() > 0) {
                menuList.setVisibility(View.VISIBLE);
                MenuAdapter menuAdapter = new MenuAdapter(getActivity(), configBs, presenter);
                menuList.setAdapter(menuAdapter);
            } else {
                menuList.setVisibility(View.GONE);
            }
        }
        // The talent-square entry's visibility follows the shield config on every load.
        if(p.getShield_config().isShow_talent_square()){
            playLayout.setVisibility(View.VISIBLE);
        }else{
            playLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGamesLoaded(GamesP rbp) {
        // One form is shared by all three slot listeners; each tap sets game_id just before
        // navigating, so the id always belongs to the tapped slot.
        final UserForm form = new UserForm();
        if (rbp.getGames() != null && rbp.getGames().size() > 0) {
            gameLayout.setVisibility(View.VISIBLE);
            // Fills one slot per game for the first three games; any further games are skipped.
            // Slots after the current one are made INVISIBLE, not GONE, so they keep their space;
            // with two games, slots 1 and 2 are shown and slot 3 stays invisible.
            for (int i = 0; i < rbp.getGames().size(); i++) {
                if(i == 0){
                    game1Layout.setVisibility(View.VISIBLE);
                    game2Layout.setVisibility(View.INVISIBLE);
                    game3Layout.setVisibility(View.INVISIBLE);
                    game1Image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.75)));
                    if (!TextUtils.isEmpty(rbp.getGames().get(0).getIcon_small_url())) {
                        // Icon drawn with a corner radius of 10 aligned to the top, with a default
                        // drawable; it is loaded only when the url is non-empty.
                        imageLoader.displayRoundImage(rbp.getGames().get(0).getIcon_small_url(), game1Image, 10, ImageAlign.TOP, R.drawable.icon_hotroom_defalut,null);
                    }
                    if(!TextUtils.isEmpty(rbp.getGames().get(0).getName())) game1Text.setText(rbp.getGames().get(0).getName());
                    game1Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-zero current room id means the user is in a room; a toast is
                            // shown instead of starting matchmaking.
                            if(FRuntimeData.getInstance().getCurrentRoomId() != 0){
                                showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                            }else{
                                form.game_id = rbp.getGames().get(0).getId();
                                goToWithForm(MatchGameActivity.class, form);
                            }
                        }
                    });
                }else if(i == 1){
                    game2Layout.setVisibility(View.VISIBLE);
                    game3Layout.setVisibility(View.INVISIBLE);
                    game2Image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.75)));
                    if (!TextUtils.isEmpty(rbp.getGames().get(1).getIcon_small_url())) {
                        imageLoader.displayRoundImage(rbp.getGames().get(1).getIcon_small_url(), game2Image, 10, ImageAlign.TOP, R.drawable.icon_hotroom_defalut,null);
                    }
                    if(!TextUtils.isEmpty(rbp.getGames().get(1).getName())) game2Text.setText(rbp.getGames().get(1).getName());
                    game2Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(FRuntimeData.getInstance().getCurrentRoomId() != 0){
                                showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                            }else{
                                form.game_id = rbp.getGames().get(1).getId();
                                goToWithForm(MatchGameActivity.class, form);
                            }
                        }
                    });
                }else if(i == 2){
                    game3Layout.setVisibility(View.VISIBLE);
                    game3Image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenWidth*0.75)));
                    if (!TextUtils.isEmpty(rbp.getGames().get(2).getIcon_small_url())) {
                        imageLoader.displayRoundImage(rbp.getGames().get(2).getIcon_small_url(), game3Image, 10, ImageAlign.TOP, R.drawable.icon_hotroom_defalut,null);
                    }
                    if(!TextUtils.isEmpty(rbp.getGames().get(2).getName())) game3Text.setText(rbp.getGames().get(2).getName());
                    game3Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(FRuntimeData.getInstance().getCurrentRoomId() != 0){
                                showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                            }else{
                                form.game_id = rbp.getGames().get(2).getId();
                                goToWithForm(MatchGameActivity.class, form);
                            }
                        }
                    });
                }
            }
        } else {
            // With no games, or a null list, the whole game section is hidden.
            gameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestDataFinish() {
        // Stops the refresh spinner, hides the loading overlay and clears the GIF drawable.
        refreshView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        loadingGif.setImageDrawable(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_find_rank) {   // 排行榜
            goTo(RankListActivity.class);
        } else if (view.getId() == R.id.ll_find_nearby) { // 看附近
            goTo(RoomNearbyActivity.class);
        }else if (view.getId() == R.id.ll_more_game) { // 更多游戏
            goTo(GameLobbyActivity.class);
        }else if(view.getId() == R.id.ll_find_game){     // 进入游戏
            goTo(GameLobbyActivity.class);
        } else if (view.getId() == R.id.ll_find_play) {
            goTo(AccompanyGroundActivity.class);
        }else if(view.getId() == R.id.ll_find_jokes){
                    goTo(JokesMainActivity.class);//笑话集页面
        }
    }
}
