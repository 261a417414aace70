/*
 * Matches the user with a random opponent for a small game and plays a short "versus" animation
 * before launching it. Presenter matching starts in initViews, and the current user fills the left
 * slot. A "match_notice" broadcast with a nonzero game id and user_info fills the opponent, game
 * icon and game name. Left, right and scale animations then run. When the left animation ends, the
 * match URL opens and the screen finishes. Cancel or the top-left ids stop matching and finish.
 * The receiver is unregistered in finish or, failing that, in onDestroy.
 */
package com.app.yuewangame.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.MatchGameP;
import com.app.model.protocol.UserDetailP;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.game.iview.SmallGameView;
import com.app.yuewangame.game.presenter.RandomSmallGamePresenter;

public class RandomSmallGameActivity extends CommonActivity implements View.OnClickListener, SmallGameView {
    private MatchGameP matchGame;
    private UserDetailP currentUser;
    private ImageLoader imageLoader;
    private CircleImageView leftAvatar;
    private CircleImageView rightAvatar;
    private CircleImageView gameIcon;
    private TextView leftName;
    private TextView rightName;
    private TextView gameName;
    private View leftLayout;
    private View rightLayout;
    private View vsLayout;
    private View cancelView;
    private RandomSmallGamePresenter presenter;
    private SmallGameMatchReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private View titleLayout;

    @Override
    protected BasePresenter getPresenter() {
        return obtainPresenter();
    }

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_random_small_game;
    }

    @Override
    public void initViews() {
        matchGame = (MatchGameP) getParam();
        currentUser = UserManager.getInstance().getCurrentUser();
        findViewById(com.app.hx.R.id.layout_title).setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        // titleView comes from CommonActivity; white text stands out on the now transparent title
        // bar.
        titleView.setTextColor(getResources().getColor(com.app.hx.R.color.white));
        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);

        gameName = (TextView) findViewById(com.yougeng.main.R.id.tv_game_name);
        leftAvatar = (CircleImageView) findViewById(com.yougeng.main.R.id.iv_left);
        rightAvatar = (CircleImageView) findViewById(com.yougeng.main.R.id.iv_right);
        leftName = (TextView) findViewById(com.yougeng.main.R.id.tv_left);
        rightName = (TextView) findViewById(com.yougeng.main.R.id.tv_right);
        gameIcon = (CircleImageView) findViewById(com.yougeng.main.R.id.iv_game_img);
        leftLayout = findViewById(com.yougeng.main.R.id.rl_left);
        rightLayout = findViewById(com.yougeng.main.R.id.rl_right);
        vsLayout = findViewById(com.yougeng.main.R.id.v_match_game_vs);
        cancelView = findViewById(com.yougeng.main.R.id.v_cancel_match_game);
        titleLayout = findViewById(com.yougeng.main.R.id.ll_title);
        gameIcon.setRoundness(5, 5);
        // Different border colors mark the two sides: orange-red for the user on the left, blue
        // for the opponent on the right.
        leftAvatar.setBorder(Color.parseColor("#FF664F"), 5);
        rightAvatar.setBorder(Color.parseColor("#1B7FFF"), 5);
        //请求匹配
        obtainPresenter().startMatching();
        if (!CommonUtils.isEmpty(currentUser.getAvatar_small_url())) {
            imageLoader.display(currentUser.getAvatar_small_url(), leftAvatar, com.yougeng.main.R.drawable.img_default_photo);
        }
        leftName.setText(currentUser.getNickname());
        // Passes a transparent image and a listener that does nothing, so leaving goes through the
        // cancel view.
        setLeftPic(com.app.hx.R.color.transparent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void initListeners() {
        cancelView.setOnClickListener(this);
        LogUtil.log("XX", "注册随机小游戏广播");
        receiver = new SmallGameMatchReceiver();
        IntentFilter intentFilter = new IntentFilter("match_notice");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void showProgress(String msg) {
        // The msg argument is ignored; the dialog always shows the same matching text.
        showProcess("匹配中...", com.app.hx.R.layout.layout_custom_progress_dialog, true);
    }

    protected RandomSmallGamePresenter obtainPresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new RandomSmallGamePresenter(this);
        }
        return presenter;
    }

    /**
     * The receiver is unregistered here, or in onDestroy when the screen is destroyed without
     * finish.
     */
    @Override
    public void finish() {
        // As in MatchGameActivity, nulling receiver tells onDestroy that unregistering is already
        // done.
        broadcastManager.unregisterReceiver(receiver);
        receiver = null;
        LogUtil.log("XX测试", "取消注册匹配广播");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.yougeng.main.R.id.v_cancel_match_game:
            case com.app.hx.R.id.iv_top_left:
            case com.app.hx.R.id.btn_top_left:
            case com.app.hx.R.id.view_top_left:
                // stopMatching runs before finish on every exit path listed here, so the matching
                // request is ended as the screen closes.
                obtainPresenter().stopMatching();
                finish();
                break;
        }
    }

    /**
     * Turns a match broadcast into the versus display and then the game launch; it has no timeout
     * of its own.
     */
    class SmallGameMatchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log("XX测试", "游戏匹配到了");
            if (intent.getAction() != null && "match_notice".equals(action)) {
                //游戏匹配
                final WebSocketMsgForm msg = intent.getParcelableExtra("parcel");
                // Both a nonzero game id and user_info are required; otherwise the broadcast is
                // ignored and matching continues.
                if (msg.getGame_id() != 0 && !CommonUtils.isNull(msg.getUser_info())) {
                    UserDetailP user_info = msg.getUser_info();
                    rightName.setText(user_info.getNickname());
                    if (!CommonUtils.isEmpty(user_info.getAvatar_url())) {
                        imageLoader.display(user_info.getAvatar_url(), rightAvatar, com.yougeng.main.R.drawable.img_default_photo);
                    }

                    // The title row shows the matched game's icon and name taken from the message.
                    showView(titleLayout);
                    if (!CommonUtils.isEmpty(msg.getGame_icon_small_url())) {
                        imageLoader.display(msg.getGame_icon_small_url(), gameIcon, com.yougeng.main.R.drawable.img_default_photo);
                    }
                    gameName.setText(msg.getGame_name());

                    final Animation leftAnim = AnimationUtils.loadAnimation(getCurrentContext(), com.app.hx.R.anim.anim_translate_left);

                    Animation rightAnim = AnimationUtils.loadAnimation(getCurrentContext(), com.app.hx.R.anim.anim_translate_right);

                    Animation scaleAnim = AnimationUtils.loadAnimation(getCurrentContext(), com.yougeng.main.R.anim.anim_scale_center);
                    // Called before the result views are shown and animated.
                    requestDataFinish();
                    showView(vsLayout);
                    showView(leftLayout);
                    showView(rightLayout);
                    vsLayout.startAnimation(scaleAnim);
                    leftLayout.startAnimation(leftAnim);
                    rightLayout.startAnimation(rightAnim);
                    // Only the left slide has a listener, so its duration decides when the game
                    // opens; the right and scale animations just play alongside.
                    leftAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Opens the game URL from the message, then finish unregisters the
                            // receiver and closes the screen.
                            CommonUtils.openUrl(msg.getUrl(), true);
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

}
