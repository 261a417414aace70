/*
 * Screen that shows one game's details before a match: what the player's wins and rank are, what
 * the game costs and pays, and a rotating broadcast line. initView reads the UserForm passed in
 * and, when present, asks the presenter for details. The presenter answers through onGameDetails,
 * which fills the views, stores the result in details and builds the rule dialog. Taps on the
 * start button then read details to check the player's balance before going to matchmaking. The
 * share button asks for share data, and onShareDetails builds the share popup.
 */
package com.app.yuewangame.game;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.core.BasePresenter;
import com.app.core.ImageLoader;
import com.app.dialog.DialogHelper;
import com.app.form.UserForm;
import com.app.model.GameScenesB;
import com.app.model.protocol.GameDetailsP;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.model.protocol.bean.UserAccount;
import com.app.util.ScreenUtil;
import com.app.utils.AutoScrollTimer;
import com.app.utils.BitmapUtils;
import com.app.utils.CommonUtils;
import com.app.views.AutoTextView;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.game.presenter.GameDetailsPresenter;
import com.app.yuewangame.game.view.GameDetailsView;
import com.yougeng.main.R;

import java.util.List;

public class GameDetailsActivity extends CommonActivity implements View.OnClickListener,GameDetailsView {

    /**
     * Same values as the 1/0 flag that initView sends to getGameDetails for common and diamond
     * games.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_DIAMOND = 1;

    private View fastStartView;
    private View rankingView;
    private TextView winCountView;
    private TextView dayRankingView;
    private Dialog promptDialog;
    private GameDetailsPresenter presenter;
    private CircleImageView avatarImage;
    private TextView rewardTextView;
    private TextView feeView;
    private CircleImageView userAvatarView;
    private ImageLoader imageLoader;
    private UserForm form;
    private com.umeng.share.SharePopupWindow shareAnimator;
    private View shareView;
    private Bitmap shareBitmap;
    /**
     * Null until onGameDetails runs; the fast-start click does nothing while it is null.
     */
    private GameDetailsP details;
    private View diamondTypeView;
    private View joinView;
    private View rewardView;
    private View bottomGradientView;
    private AutoTextView broadcastView;
    private AutoScrollTimer broadcastTimer;
    private View detailsView;

    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_ready;
    }

    /**
     * Creates the presenter lazily and keeps it, so getPresenter, initView and the click handlers
     * all use one instance.
     */
    protected GameDetailsPresenter createPresenter() {
        if (CommonUtils.isEmpty(presenter))
            presenter = new GameDetailsPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // Created here so it is never null in onClick; its content is only set later, when
        // showRulePrompt runs with the loaded rule text.
        promptDialog = new Dialog(getContext(), com.app.hx.R.style.custom_dialog2);
        findViewById(R.id.rl_game_content);
        View broadcastLayout = findViewById(R.id.ll_broadcast);
        broadcastView = (AutoTextView) findViewById(R.id.tv_broadcast);
        broadcastView.setTextColor(Color.parseColor("#FFFFFF"));
        avatarImage = (CircleImageView) findViewById(R.id.iv_game_img);
        avatarImage.setRoundRadius(10, 10);
        bottomGradientView = findViewById(R.id.v_game_img_bottom_gradient);
        joinView = findViewById(R.id.v_game_join);
        rewardView = findViewById(R.id.v_game_reward);
        diamondTypeView = findViewById(R.id.v_game_type_diamond);
        userAvatarView = (CircleImageView) findViewById(R.id.iv_user_avatar);
        rankingView = findViewById(R.id.v_ranking);
        winCountView = (TextView) findViewById(R.id.tv_win_count);
        dayRankingView = (TextView) findViewById(R.id.tv_day_ranking);
        feeView = (TextView) findViewById(R.id.tv_fee);
        rewardTextView = (TextView) findViewById(R.id.tv_reward);
        fastStartView =  findViewById(R.id.v_fast_start);
        shareView = findViewById(R.id.v_share_qq_wechat);
        detailsView = findViewById(R.id.ll_game_details);
        form = (UserForm) getParam();
        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        // Details are only requested when a form was passed, so onGameDetails can rely on form
        // being non-null.
        if (!CommonUtils.isEmpty(form))
            createPresenter().getGameDetails(form.game_id, form.isDiamondGame ? 1 : 0);
        UserForm param = (UserForm)getParam();
        if (!CommonUtils.isEmpty(param)){

            setTitle(param.channel_name);
            final List<String> broadcasts = param.broadcast;
            // With no broadcast lines the whole broadcast strip is hidden instead of showing an
            // empty ticker.
            if (!CommonUtils.isEmpty(broadcasts)) {
                // Any earlier timer is stopped first so two timers never write to the same view.
                if (!CommonUtils.isEmpty(broadcastTimer)){
                    broadcastTimer.stop();
                    broadcastTimer = null;
                }
                // The first line is shown at once rather than waiting for the first tick.
                broadcastView.setText(broadcasts.get(0));

                // The timer is given broadcasts.size() as its bound, and each tick uses its
                // current count as the index into the list.
                broadcastTimer = new AutoScrollTimer(0, broadcasts.size(), getActivity(), new AutoScrollTimer.TickListener() {
                    @Override
                    public void onTick(int currentSecond, int maxSecond) {
                        broadcastView.setText(broadcasts.get(currentSecond));
                    }
                });
                broadcastTimer.start(0, 3000);
                broadcastView.requestFocus();

            }else {
                broadcastLayout.setVisibility(View.GONE);
            }

        }else {
            broadcastLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void initListener() {
        setLeftPic(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_prompt).setOnClickListener(this);
        rankingView.setOnClickListener(this);
        fastStartView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        broadcastView.requestFocus();
        super.onResume();
    }

    /**
     * Diamond games show four extra views: the image gradient, the join and reward views and the
     * diamond badge; common games hide all four.
     */
    public void setDiamondMode(boolean isDiamond){
        if (isDiamond){
            showView(bottomGradientView);
            showView(joinView);
            showView(rewardView);
            showView(diamondTypeView);
        }else {
            hideView(bottomGradientView);
            hideView(joinView);
            hideView(rewardView);
            hideView(diamondTypeView);
        }
    }

    @Override
    public void onGameDetails(GameDetailsP object) {
        // The diamond flag comes from the launching form, not from the server response.
        setDiamondMode(form.isDiamondGame);
        if (!CommonUtils.isTextEmpty(UserManager.getInstance().getCurrentUser().getAvatar_small_url())) {
            imageLoader.displayImage(UserManager.getInstance().getCurrentUser().getAvatar_small_url(), userAvatarView, R.drawable.img_default_photo);
        }

        if (!CommonUtils.isTextEmpty(object.getIcon_url())) {
            imageLoader.displayImage(object.getIcon_url(), avatarImage, R.drawable.img_game_default);
        }

        winCountView.setText(String.valueOf(object.getWin_num()));
        dayRankingView.setText(String.valueOf(object.getRank()));

        // Reward and fee stay at their layout defaults when the response has no scenes object.
        if (!CommonUtils.isEmpty(object.getScenes())) {
            GameScenesB scenes = object.getScenes();
            rewardTextView.setText(String.valueOf(scenes.getReward()));
            feeView.setText(String.valueOf(scenes.getFee()));
        }

        details = object;

        // The rule dialog is rebuilt from each response, so the prompt button shows the latest
        // rule text.
        showRulePrompt(object.getRule_text());
    }

    @Override
    public void onShareDetails(ShareDetailsP object) {
        initShareView(object);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_prompt:
                if (!CommonUtils.isEmpty(promptDialog))
                    promptDialog.show();
                else
                    showToast("\u6570\u636e\u52a0\u8f7d\u9519\u8bef~");
                break;
            case R.id.v_fast_start:
                //判断余额是否够用
                if (details == null)
                    break;
                UserAccount user_account = details.getUser_account();
                GameScenesB scenes = details.getScenes();
                // The balance check is skipped when the account or scenes data is missing, and the
                // flow falls through to the normal confirm dialog.
                if (!CommonUtils.isEmpty(user_account) && !CommonUtils.isEmpty(scenes))
                    if ((scenes.getFee() > user_account.getDiamond() && CommonUtils.isEqual(scenes.getPay_type(), "diamond")) || (scenes.getFee() > user_account.getGold() && CommonUtils.isEqual(scenes.getPay_type(), "gold"))) {


                        ConfirmDialog.getInstance().show(getActivity(), "\u4f59\u989d\u4e0d\u8db3,\u8bf7\u9009\u62e9\u662f\u5426\u5145\u503c~", scenes.getPay_type(), user_account.getPay_url());

                        break;
                    }
                // When the balance is enough, the player confirms first. The match screen then
                // gets a fresh form carrying only this game's id and diamond flag, with chat
                // turned off.
                CommonUtils.showConfirmDialog(getContext(), null, new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        UserForm object = new UserForm();
                        object.isNeedChat = false;
                        object.game_id = form.game_id;
                        object.isDiamondGame = form.isDiamondGame;
                        goTo(MatchGameActivity.class, object);
                    }
                });
                break;
            case R.id.v_share_qq_wechat:
                // Sharing is two steps: this request, then onShareDetails builds the popup from
                // the reply.
                createPresenter().getShareDetails(form.game_id);
                break;
            case R.id.v_ranking:
                // Opens the web ranking page for this game, with the game id as a query parameter.
                CommonUtils.openWeb("m/games/rank?game_id=" + form.game_id, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the broadcast timer so it no longer ticks into this activity's views after it is
        // gone.
        if (!CommonUtils.isEmpty(broadcastTimer))
            broadcastTimer.stop();
        // Frees the snapshot taken for sharing, if one was made and not yet recycled.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化分享视图
     */
    private void initShareView(ShareDetailsP object) {
        // Takes a new bitmap of the details area on every share request.
        shareBitmap = BitmapUtils.createBitmap(detailsView);
        // On the first call only the popup is constructed; later calls reuse it and call
        // showAtBottom. Its share-result callback reports the type, success flag and coins back
        // through the presenter.
        if (shareAnimator == null) {
            shareAnimator = new com.umeng.share.SharePopupWindow(this, shareView, object) {
                @Override
                protected void onShareResult(int shareType, int is_sucess, int coins) {
                    createPresenter().reportShare(shareType, is_sucess, coins);
                }
            };
        }else {
            shareAnimator.showAtBottom();
        }
    }

    /**
     * 显示游戏规则提示
     */
    private void showRulePrompt(String rule) {
        View view = LayoutInflater.from(getContext()).inflate(com.app.hx.R.layout.layout_dialog_game_prompt, null);
        // The close and cancel controls both just dismiss the dialog.
        view.findViewById(com.app.hx.R.id.v_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });

        ((TextView) view.findViewById(com.app.hx.R.id.tv_content)).setText(rule);

        view.findViewById(com.app.hx.R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setContentView(view);
        // The dialog window is centered and sized to the full screen width and height.
        WindowManager.LayoutParams layoutParams = promptDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ScreenUtil.getScreenWidth(getContext());
        layoutParams.height = ScreenUtil.getScreenHeight(getContext());
        promptDialog.getWindow().setAttributes(layoutParams);
    }


}
