/*
 * Runs a search-by-ID-then-act screen that subclasses reuse. A subclass supplies the presenter,
 * which is created on first use and also serves as the base presenter. The search button sends the
 * filtered ID text to the presenter, and the presenter answers through onUserFound. onUserFound
 * rejects the current user, keeps the found user as target, fills the user row and then calls
 * onTargetShown. findUserViews must run before bindListeners, because both buttons it wires come
 * from there.
 */
package com.app.yuewangame;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.utils.StringFilterUtil;
import com.app.yuewangame.iview.FindUserView;
import com.app.yuewangame.presenter.FindUserPresenter;

/**
 * 按 ID 找到一个人，显示他的头像、昵称和 ID，再用一个按钮对他做事（加好友、设管理员）。
 * 子类在 initViews 里调用 findUserViews 找出这些控件，在 onAction 里做事
 */
public abstract class FindUserActivity<P extends FindUserPresenter<?>> extends CommonActivity implements View.OnClickListener, FindUserView {

    /**
     * Created on first use by getFindUserPresenter.
     */
    private P presenter;
    /** 找到的是自己时的提示 */
    private final String selfMessage;

    private EditText idEdit;
    private Button searchButton;
    private View userLayout;
    private ImageView avatarView;
    private TextView nameText;
    private TextView idText;
    /** The button that acts on the user found */
    protected Button actionButton;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    /** The user found, once known */
    protected UserDetailP target;

    /**
     * The subclass supplies the toast text shown when the search finds the current user.
     */
    protected FindUserActivity(String selfMessage) {
        this.selfMessage = selfMessage;
    }

    protected abstract P createFindUserPresenter();

    /** 对找到的 target 做事 */
    protected abstract void onAction(UserDetailP target);

    /** 显示了找到的人之后：子类再显示它自己的部分；me 是自己 */
    protected void onTargetShown(UserDetailP user, UserDetailP me) {
    }

    @Override
    protected BasePresenter getPresenter() {
        return getFindUserPresenter();
    }

    /**
     * Lazy creation means getPresenter, onClick and onUserFound all share one instance.
     */
    protected P getFindUserPresenter() {
        if (presenter == null) {
            presenter = createFindUserPresenter();
        }
        return presenter;
    }

    /** 找出搜索框、搜索按钮、这个人的一栏（先藏起来）和做事的按钮 */
    protected void findUserViews(int idEditId, int searchButtonId, int userLayoutId, int avatarId, int nameId, int idTextId, int actionButtonId) {
        idEdit = (EditText) findViewById(idEditId);
        searchButton = (Button) findViewById(searchButtonId);
        userLayout = findViewById(userLayoutId);
        avatarView = (ImageView) findViewById(avatarId);
        nameText = (TextView) findViewById(nameId);
        idText = (TextView) findViewById(idTextId);
        actionButton = (Button) findViewById(actionButtonId);
        // Hidden until onUserFound shows a user.
        userLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        // Throws a NullPointerException if findUserViews has not run yet.
        searchButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by id, so the two ids must differ.
        if (v.getId() == searchButton.getId()) {
            getFindUserPresenter().searchUser(StringFilterUtil.filter(idEdit.getText().toString()));
        } else if (v.getId() == actionButton.getId() && target != null) {
            onAction(target);
        }
    }

    @Override
    public void onUserFound(UserDetailP user) {
        UserDetailP me = getFindUserPresenter().getCurrentUser();
        // When the match is the current user, the toast is shown, and the previous target and row
        // stay as they were.
        if (me != null && me.getId() == user.getId()) {
            showToast(selfMessage);
            return;
        }
        target = user;
        userLayout.setVisibility(View.VISIBLE);
        imageLoader.displayImage(user.getAvatar_small_url(), avatarView, com.app.hx.R.drawable.avatar_default_round);
        nameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        // Shows uid when it is positive, otherwise id; for example, uid 0 and id 42 give "ID:42".
        idText.setText("ID:" + (user.getUid() > 0 ? user.getUid() : user.getId()));
        // The hook runs last, after the common row is filled, and receives the current user, which
        // may be null.
        onTargetShown(user, me);
    }
}
