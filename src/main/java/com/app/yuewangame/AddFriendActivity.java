package com.app.yuewangame;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.form.UserForm;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.utils.StringFilterUtil;
import com.app.yuewangame.iview.AddFriendView;
import com.app.yuewangame.presenter.AddFriendPresenter;
import com.yougeng.main.R;

/**
 * 加好友。资料页的“加好友”带着对方（UserForm.user_id）打开，直接写验证消息发申请；
 * 消息页菜单里的“添加好友”不带对方，先按 ID 找到人再发申请
 */
public class AddFriendActivity extends CommonActivity implements View.OnClickListener, AddFriendView {

    private AddFriendPresenter presenter;

    private View searchLayout;
    private EditText idEdit;
    private Button searchButton;
    private View userLayout;
    private ImageView avatarView;
    private TextView nameText;
    private TextView idText;
    private EditText messageEdit;
    private Button sendButton;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    /** The user the request goes to, once known */
    private UserDetailP target;

    @Override
    protected BasePresenter getPresenter() {
        return getAddFriendPresenter();
    }

    protected AddFriendPresenter getAddFriendPresenter() {
        if (presenter == null) {
            presenter = new AddFriendPresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void initViews() {
        setTitle("添加好友");
        searchLayout = findViewById(R.id.layout_add_friend_search);
        idEdit = (EditText) findViewById(R.id.edt_add_friend_id);
        searchButton = (Button) findViewById(R.id.btn_add_friend_search);
        userLayout = findViewById(R.id.layout_add_friend_user);
        avatarView = (ImageView) findViewById(R.id.img_add_friend_avatar);
        nameText = (TextView) findViewById(R.id.txt_add_friend_name);
        idText = (TextView) findViewById(R.id.txt_add_friend_id);
        messageEdit = (EditText) findViewById(R.id.edt_add_friend_message);
        sendButton = (Button) findViewById(R.id.btn_add_friend_send);
        userLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // From a profile the user is known: the search row is not needed.
        if (getParam() instanceof UserForm && ((UserForm) getParam()).user_id > 0) {
            searchLayout.setVisibility(View.GONE);
            getAddFriendPresenter().loadUser(((UserForm) getParam()).user_id);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindListeners() {
        searchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_friend_search) {
            getAddFriendPresenter().searchUser(StringFilterUtil.filter(idEdit.getText().toString()));
        } else if (v.getId() == R.id.btn_add_friend_send) {
            if (target == null) {
                return;
            }
            getAddFriendPresenter().sendRequest(target.getId(), messageEdit.getText().toString().trim());
        }
    }

    /**
     * Shows who the request goes to, with a default message naming the sender. One's own account
     * and existing friends cannot be asked.
     */
    @Override
    public void onUserFound(UserDetailP user) {
        UserDetailP me = getAddFriendPresenter().getCurrentUser();
        if (me != null && me.getId() == user.getId()) {
            showToast("不能添加自己为好友哦~");
            return;
        }
        target = user;
        userLayout.setVisibility(View.VISIBLE);
        imageLoader.displayImage(user.getAvatar_small_url(), avatarView, com.app.hx.R.drawable.avatar_default_round);
        nameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        idText.setText("ID:" + (user.getUid() > 0 ? user.getUid() : user.getId()));
        if (user.isIs_friend()) {
            messageEdit.setVisibility(View.GONE);
            sendButton.setEnabled(false);
            sendButton.setText("已是好友");
        } else {
            messageEdit.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(messageEdit.getText()) && me != null && !TextUtils.isEmpty(me.getNickname())) {
                messageEdit.setText("我是" + me.getNickname());
            }
            sendButton.setEnabled(true);
            sendButton.setText("发送申请");
        }
    }

    @Override
    public void onRequestSent() {
        showToast("好友申请已发送，等待对方同意");
        finish();
    }
}
