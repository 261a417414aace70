/*
 * Entry screen for chat matching. It shows the user's avatar and, when the param form has a
 * channel_name, uses it as a white title. The start button opens MatchGameActivity with a new
 * UserForm whose isNeedChat is true, and the back icon finishes the screen.
 */
package com.app.yuewangame.game;

import android.view.View;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.UserDetailP;
import com.app.utils.CommonUtils;
import com.app.views.SpreadView;
import com.app.widget.CircleImageView;

public class StartMatchGameActivity extends CommonActivity implements View.OnClickListener {

    private View startButton;
    private SpreadView spreadView;
    private UserDetailP currentUser;
    private CircleImageView userAvatar;
    private ImageLoader imageLoader;
    private UserForm userForm;

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_start_match_game;
    }

    @Override
    public void initViews() {
        currentUser = UserManager.getInstance().getCurrentUser();
        findViewById(com.app.hx.R.id.layout_title).setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        spreadView = (SpreadView) findViewById(com.yougeng.main.R.id.sv);
        userAvatar = (CircleImageView) findViewById(com.yougeng.main.R.id.tv_user_head);
        startButton = findViewById(com.yougeng.main.R.id.v_start_match);

        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        if (!CommonUtils.isEmpty(currentUser.getAvatar_url())) {
            imageLoader.display(currentUser.getAvatar_url(), userAvatar, com.yougeng.main.R.drawable.img_default_photo);
        }

        userForm = (UserForm) getParam();
        // The param is optional; without it, or with an empty channel_name, the default title and
        // colour remain.
        if (!CommonUtils.isNull(userForm)) {
            String channel_name = userForm.channel_name;
            if (!CommonUtils.isEmpty(channel_name)) {
                setTitle(channel_name);
                titleView.setTextColor(getResources().getColor(com.app.hx.R.color.white));
            }
        }

    }

    @Override
    public void initListeners() {
        // Registers this activity as the back icon's listener, so the top-left ids reach onClick
        // and finish the screen.
        setLeftPic(com.yougeng.main.R.drawable.icon_back_white, this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.app.hx.R.id.iv_top_left:
            case com.app.hx.R.id.btn_top_left:
            case com.app.hx.R.id.view_top_left:
                finish();
                break;
            case com.yougeng.main.R.id.v_start_match:
                // A new form is sent, not the received one. MatchGameActivity keeps needChat true
                // whether or not game_id is set, so it runs in chat mode: matching after 3
                // seconds, no timeout.
                UserForm userForm = new UserForm();
                userForm.isNeedChat = true;
                goTo(MatchGameActivity.class, userForm);
                break;
        }
    }
}
