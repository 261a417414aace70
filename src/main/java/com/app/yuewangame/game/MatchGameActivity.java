/*
 * Runs the waiting screen of a one-to-one match. A ripple plays around the user's avatar until a
 * match arrives, either through the presenter's showMatchSuccess callback or through a local
 * "match_notice" broadcast. On a match, both users are shown side by side, and after 1.5 seconds
 * the screen opens ChatActivity or the match URL, then finishes. The UserForm param picks the
 * mode. In chat mode, presenter matching starts after 3 seconds and has no timeout. Otherwise a
 * match for gameId is requested at once, and a 30-second timer closes the screen unless matched
 * was set. The receiver is registered in initListeners and unregistered in finish or onDestroy.
 */
package com.app.yuewangame.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.MatchGameP;
import com.app.model.protocol.UserDetailP;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.utils.TaskUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.game.iview.MatchGameView;
import com.app.yuewangame.game.presenter.MatchGamePresenter;
import com.skyfishjy.library.RippleBackground;

public class MatchGameActivity extends CommonActivity implements View.OnClickListener, MatchGameView {

    private View matchingLayout;
    private View cancelView;
    private View successLayout;
    private View vsLayout;
    private UserForm userForm;
    private UserDetailP currentUser;
    private CircleImageView leftAvatar;
    private CircleImageView rightAvatar;
    private TextView leftName;
    private TextView rightName;
    private View detailsLayout;
    /**
     * Stays "" unless the param carries a nonzero game_id; onBackPressed treats "" as having no
     * request to cancel.
     */
    private String gameId = "";
    /**
     * Defaults to true, so a missing param or a zero game_id keeps chat mode even if the form says
     * otherwise.
     */
    private boolean needChat = true;
    /**
     * Written only by the broadcast receiver; the timer in the non-chat mode reads it to decide
     * whether to close the screen.
     */
    private boolean matched;
    private RippleBackground rippleBackground;
    //用户头像
    private CircleImageView userHead;
    private ImageLoader imageLoader;
    private MatchNoticeReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private MatchGamePresenter presenter;

    @Override
    public BasePresenter getPresenter() {
        // getPresenter and the delayed callbacks both go through obtainPresenter, so a single
        // presenter is created lazily and reused.
        return obtainPresenter();
    }

    public MatchGamePresenter obtainPresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new MatchGamePresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_match_game;
    }

    @Override
    public void initViews() {
        currentUser = UserManager.getInstance().getCurrentUser();
        findViewById(com.app.hx.R.id.layout_title).setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        userHead = (CircleImageView) findViewById(com.yougeng.main.R.id.tv_user_head);
        rippleBackground = (RippleBackground) findViewById(com.yougeng.main.R.id.rippleView);
        matchingLayout = findViewById(com.yougeng.main.R.id.v_match_game_ing);
        cancelView = findViewById(com.yougeng.main.R.id.v_cancel_match_game);
        successLayout = findViewById(com.yougeng.main.R.id.v_match_game_success);
        vsLayout = findViewById(com.yougeng.main.R.id.v_match_game_vs);
        leftAvatar = (CircleImageView) findViewById(com.yougeng.main.R.id.iv_user_left);
        leftAvatar.setBorder(Color.parseColor("#FFFFFF"), 3);
        rightAvatar = (CircleImageView) findViewById(com.yougeng.main.R.id.iv_user_right);
        rightAvatar.setBorder(Color.parseColor("#FFFFFF"), 3);
        leftName = (TextView) findViewById(com.yougeng.main.R.id.tv_user_left);
        rightName = (TextView) findViewById(com.yougeng.main.R.id.tv_user_right);
        detailsLayout = findViewById(com.yougeng.main.R.id.ll_match_details);

        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        if (!CommonUtils.isEmpty(currentUser.getAvatar_url())) {
            imageLoader.display(currentUser.getAvatar_url(), userHead, com.yougeng.main.R.drawable.img_default_photo);
        }
        //移除返回按钮
        findViewById(com.app.hx.R.id.iv_top_left).setVisibility(View.GONE);
        findViewById(com.app.hx.R.id.btn_top_left).setVisibility(View.GONE);
        findViewById(com.app.hx.R.id.view_top_left).setVisibility(View.GONE);

        rippleBackground.startRippleAnimation();

        userForm = (UserForm) getParam();
        //是否补充参数
        if (userForm != null && userForm.game_id != 0) {
            // Example: a form with game_id 7 and isNeedChat false gives gameId "7" and needChat
            // false, which selects the 30-second branch below.
            gameId = String.valueOf(userForm.game_id);
            needChat = userForm.isNeedChat;
        }

        if (needChat) {
            // Chat mode: matching starts only from onFinish of this 3 * 1000 ms delay, and no
            // timeout is armed.
            TaskUtils.delay(getActivity(), 3 * 1000, new TaskUtils.TaskCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    obtainPresenter().startMatching();
                }
            });
        } else {
            TaskUtils.delay(getActivity(), 30 * 1000, new TaskUtils.TaskCallback() {
                @Override
                public void onStart() {
                    // The request is sent from onStart, at the beginning of the wait.
                    // isDiamondGame is sent as 1 or 0, the same mapping cancelMatch uses in
                    // onBackPressed.
                    obtainPresenter().requestMatch(gameId, userForm.isDiamondGame ? 1 : 0);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    // If a match broadcast arrived first, matched is true and the screen is left
                    // to the receiver's own transition.
                    if (!matched) {
                        MatchGameActivity.this.showToast("匹配超时~~~");
                        MatchGameActivity.this.finish();
                    }
                }
            });
        }


    }

    @Override
    public void initListeners() {
        userHead.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        LogUtil.log("XX测试", "注册匹配广播");
        receiver = new MatchNoticeReceiver();
        // Only the action "match_notice" reaches this receiver; the same action is used by
        // RandomSmallGameActivity's receiver.
        IntentFilter intentFilter = new IntentFilter("match_notice");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Every exit path (back, cancel, timeout, success, failure) ends here, so the receiver is
     * unregistered and the ripple stopped in one place. onDestroy unregisters the receiver too
     * when the screen is destroyed without finish.
     */
    @Override
    public void finish() {
        broadcastManager.unregisterReceiver(receiver);
        // A null receiver tells onDestroy, which follows finish, that unregistering is already
        // done, so it is not repeated.
        receiver = null;
        LogUtil.log("XX测试", "取消注册匹配广播");
        if (rippleBackground != null){
            rippleBackground.stopRippleAnimation();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers the screen being destroyed without finish having run.
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These ids finish directly, without the cancelMatch call that onBackPressed makes;
            // the top-left views are hidden in initViews.
            case com.app.hx.R.id.iv_top_left:
            case com.app.hx.R.id.btn_top_left:
            case com.app.hx.R.id.view_top_left:
                finish();
                break;
            case com.yougeng.main.R.id.v_cancel_match_game:
                // The cancel view takes the back path, so a pending non-chat request is cancelled
                // before the screen closes.
                onBackPressed();
                break;
        }
    }

    /**
     * Presenter success path. The left side is the current user and the right side is the matched
     * user, both loaded from small avatar URLs. The matching views are then hidden, and after 1500
     * ms ChatActivity opens with the matched user and the returned game list. Unlike the receiver,
     * this path does not set matched.
     */
    @Override
    public void showMatchSuccess(final MatchGameP matchInfo) {

        final UserDetailP matchUser = matchInfo.getMatch_user();
        //匹配到了
        if (!CommonUtils.isEmpty(currentUser.getAvatar_small_url())) {
            imageLoader.display(currentUser.getAvatar_small_url(), leftAvatar, com.yougeng.main.R.drawable.img_default_photo);
        }
        leftName.setText(currentUser.getNickname());

        if (!CommonUtils.isEmpty(matchUser.getAvatar_small_url())) {
            imageLoader.display(matchUser.getAvatar_small_url(), rightAvatar, com.yougeng.main.R.drawable.img_default_photo);
        }
        rightName.setText(matchUser.getNickname());


        showDetailViews();
        successLayout.setVisibility(View.VISIBLE);


        // Hiding the cancel view keeps the match from being cancelled during the 1.5-second wait
        // before navigation.
        hideMatchViews();
        //1.5秒后跳转聊天

        TaskUtils.delay(getActivity(), 1500, new TaskUtils.TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                MessageChatForm messageChatForm = new MessageChatForm();
                messageChatForm.toUserId = String.valueOf(matchUser.getId());
                messageChatForm.toNickName = matchUser.getNickname();
                messageChatForm.toUserAvatar = matchUser.getAvatar_small_url();
                messageChatForm.setInStatus(1);
                messageChatForm.setChatType("user");
                // The games from the match result travel into the chat screen with the target
                // user.
                messageChatForm.setGameList(matchInfo.getGames());
                MatchGameActivity.this.goTo(ChatActivity.class, messageChatForm);
                // Finishing after goTo removes this screen and unregisters its receiver once chat
                // is opened.
                finish();
            }
        });
    }

    /**
     * Reveals the result area and both user slots; used by the presenter path and the broadcast
     * path alike.
     */
    private void showDetailViews() {
        detailsLayout.setVisibility(View.VISIBLE);
        leftAvatar.setVisibility(View.VISIBLE);
        rightAvatar.setVisibility(View.VISIBLE);
        leftName.setVisibility(View.VISIBLE);
        rightName.setVisibility(View.VISIBLE);
    }


    /**
     * Removes the ripple, the avatar and the cancel view so that only the match result stays
     * visible.
     */
    private void hideMatchViews() {
        matchingLayout.setVisibility(View.GONE);
        rippleBackground.setVisibility(View.GONE);
        userHead.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
    }

    @Override
    public void requestDataFail(final String message) {
        // The failure message is shown when the 2000 ms delay starts, and the screen closes when
        // it ends, through finish, which also unregisters the receiver.
        TaskUtils.delay(getActivity(), 2000, new TaskUtils.TaskCallback() {
            @Override
            public void onStart() {
                showToast(message);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // cancelMatch is sent only when a server request can be pending: non-chat mode, a nonempty
        // gameId and a form present. In chat mode the screen just finishes.
        if (!needChat && !CommonUtils.isEmpty(gameId) && !CommonUtils.isNull(userForm)) {
            obtainPresenter().cancelMatch(gameId, userForm.isDiamondGame ? 1 : 0);
        }
        finish();
    }


    /**
     * Handles the match broadcast in both modes; the opponent comes from the parcel's user_info,
     * and the next screen depends on the form's isNeedChat.
     */
    class MatchNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log("XX测试", "游戏匹配到了");
            // The filter already restricts the action; this check also rejects any other intent
            // passed in.
            if (intent.getAction() != null && "match_notice".equals(action)) {
                //游戏匹配
                final WebSocketMsgForm matchMsg = intent.getParcelableExtra("parcel");
                // A message without user_info is not a match, and the screen keeps waiting.
                if (!CommonUtils.isNull(matchMsg.getUser_info())) {
                    //匹配到了
                    if (!CommonUtils.isEmpty(currentUser.getAvatar_small_url())) {
                        imageLoader.display(currentUser.getAvatar_small_url(), leftAvatar, com.yougeng.main.R.drawable.img_default_photo);
                    }
                    leftName.setText(currentUser.getNickname());

                    // Unlike the presenter path, the opponent avatar here uses the full avatar_url
                    // rather than the small one.
                    if (!CommonUtils.isEmpty(matchMsg.getUser_info().getAvatar_url())) {
                        imageLoader.display(matchMsg.getUser_info().getAvatar_url(), rightAvatar, com.yougeng.main.R.drawable.img_default_photo);
                    }
                    rightName.setText(matchMsg.getUser_info().getNickname());


                    showDetailViews();
                    successLayout.setVisibility(View.VISIBLE);


                    hideMatchViews();
                    // Setting matched keeps the 30-second timer from closing the screen during the
                    // 1.5-second transition.
                    matched = true;
                    //1.5秒后跳转

                    TaskUtils.delay(getActivity(), 1500, new TaskUtils.TaskCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFinish() {
                            // True opens a chat with the opponent and the message's games; false
                            // opens the URL carried in the message.
                            if (userForm.isNeedChat) {
                                MessageChatForm messageChatForm = new MessageChatForm();
                                messageChatForm.toUserId = String.valueOf(matchMsg.getUser_info().getId());
                                messageChatForm.toNickName = matchMsg.getUser_info().getNickname();
                                messageChatForm.toUserAvatar = matchMsg.getUser_info().getAvatar_url();
                                messageChatForm.setInStatus(1);
                                messageChatForm.setChatType("user");
                                messageChatForm.setGameList(matchMsg.getGames());
                                MatchGameActivity.this.goTo(ChatActivity.class, messageChatForm);
                            } else {
                                CommonUtils.openUrl(matchMsg.getUrl(), true);
                            }
                            // Runs after either branch, so this screen never stays behind the chat
                            // or the opened URL.
                            finish();
                        }
                    });

                }
            }
        }
    }


}
