/*
 * Runs a room theme store: a grid of themes for the room named by the incoming UserForm, a diamond
 * balance, a help overlay, and a shop button that asks for a payment URL. ThemeController is
 * created lazily in getPresenter and must already exist when onCreateContent calls setRoomId.
 * ThemeAdapter drives theme loading, and the controller answers through ThemeView callbacks.
 * updateTheme refreshes the balance and grid, and showTheme opens a pay dialog. removeTheme
 * handles a completed purchase by sending the theme's image URLs as a channel message and closing
 * with RESULT_OK.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.ThemeP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.utils.GifLoader;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.adapter.ThemeAdapter;
import com.app.yuewangame.chatMessage.presenter.ThemeController;
import com.app.yuewangame.chatMessage.view.ThemeView;
import com.app.yy.message.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.io.agoralib.AgoraHelper;

import pl.droidsonroids.gif.GifImageView;

public class ThemeStoreActivity extends YWBaseActivity implements View.OnClickListener, ThemeView {
    /**
     * Room form taken from the launch parameter; room_id goes to the controller and channel_name
     * is used when a purchase is announced.
     */
    UserForm form;
    private ImageView backButton;
    private TextView shopText;
    private TextView diamondText;
    private PullToRefreshGridView themeGrid;
    private ImageView helpButton;
    private ThemeAdapter themeAdapter;
    private ThemeController presenter;
    private View helpView;
    private GifImageView loadingGif;
    private RelativeLayout loadingLayout;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new ThemeController(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_theme_store);
        super.onCreateContent(savedInstanceState);

        // Without a UserForm the screen finishes at once, and the return stops initViews and
        // loadThemes from running.
        form = (UserForm) getParam();
        if (form != null) {
            presenter.setRoomId(form.room_id);
        } else {
            finish();
            return;
        }
        // Order matters: initViews creates themeGrid, themeAdapter and helpView, which
        // bindListeners and loadThemes both use.
        initViews();
        bindListeners();
        themeAdapter.loadThemes();
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_gif_loading);
        loadingGif = (GifImageView) findViewById(R.id.giftView_loading);
        GifLoader.loadGif(getActivity(), loadingGif);
        backButton = (ImageView) findViewById(R.id.iv_top_left);
        helpButton = (ImageView) findViewById(R.id.iv_top_right);
        diamondText = (TextView) findViewById(R.id.txt_top_right);
        shopText = (TextView) findViewById(R.id.txt_shop);
        themeGrid = (PullToRefreshGridView) findViewById(R.id.prl_themeshop);
        // Pull gestures are turned off on the grid, so theme loading starts from code rather than
        // from the user pulling.
        themeGrid.setMode(PullToRefreshBase.Mode.DISABLED);

        themeAdapter = new ThemeAdapter(this,presenter,themeGrid.getRefreshableView());
        themeGrid.setAdapter(themeAdapter);

        ViewGroup root = getRootView();
        // The help overlay is inflated with root as its parent for layout params but not attached,
        // then added by hand and hidden until the help icon is tapped.
        helpView = LayoutInflater.from(this).inflate(R.layout.activity_theme_store_help, root, false);
        root.addView(helpView);
        helpView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        // txt_help_ok is inside the help overlay, and it can be found here only because initViews
        // already added that overlay to the root.
        findViewById(R.id.txt_help_ok).setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed makes the back icon also set RESULT_OK.
                ThemeStoreActivity.this.onBackPressed();
            }
        });
        themeGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                themeAdapter.loadThemes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                themeAdapter.loadMoreThemes();
            }
        });
        helpButton.setOnClickListener(this);
        shopText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One handler serves three views: the help icon shows the overlay, the shop text asks for
        // a pay URL, and the OK button hides the overlay.
        if (v.getId() == R.id.iv_top_right) {
            helpView.setVisibility(View.VISIBLE);
        }else if (v.getId()==R.id.txt_shop){
            presenter.requestPayUrl();
        }else if (v.getId()==R.id.txt_help_ok){
            helpView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTheme(ThemeP p) {
        // Opens the shared confirm dialog with the "diamond" type string and the pay URL from the
        // response.
        ConfirmDialog.getInstance().show(getActivity(), "diamond", p.getPay_url());
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported on every back exit, whether or not anything was bought.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void requestDataFinish() {
        // Clears every loading indicator: the progress dialog, the grid's refresh state, and the
        // GIF overlay, whose animated drawable is removed from the view.
        hideProgress();
        themeGrid.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        loadingGif.setImageDrawable(null);
    }

    @Override
    public void updateTheme(ThemeP p) {
          // The balance text changes only when the response carries a non-empty value; otherwise
          // the previous balance stays on screen.
          if (!TextUtils.isEmpty(p.getDiamond())){
              diamondText.setText(p.getDiamond());
          }

        themeAdapter.notifyThemesChanged();
    }

    @Override
    public void startRequestData() {
        showProgress(getString(R.string.txt_progress), true);
    }

    @Override
    public void requestDataFail(String message) {
        hideProgress();
        showToast(message);
    }

    @Override
    public void removeTheme(ThemeP p) {
        showToast("购买成功！");
        // Builds a ROOMTHEME action carrying the purchased theme's four image URLs, serializes it
        // with Gson and sends it on the room's channel from form.
        AgroaMsg msg=new AgroaMsg();
        msg.action= AgroaMsg.ActionType.ROOMTHEME.getVelue();
        msg.themeUrl=p.getRoom_theme().getTheme_image_url();
        msg.title_background_image_url=p.getRoom_theme().getTitle_background_image_url();
        msg.avatar_background_image_url=p.getRoom_theme().getAvatar_background_image_url();
        msg.seat_background_image_small_url=p.getRoom_theme().getSeat_background_image_small_url();
        AgoraHelper.getInstance(this).sendChannelMessage(form.channel_name, new Gson().toJson(msg));
        // Sets the result before finishing so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

}
