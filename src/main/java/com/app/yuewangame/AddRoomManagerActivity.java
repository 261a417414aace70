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
import com.app.model.protocol.bean.AgroaMsg;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.utils.StringFilterUtil;
import com.app.yuewangame.iview.AddRoomManagerView;
import com.app.yuewangame.presenter.AddRoomManagerPresenter;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.yougeng.main.R;

/**
 * 添加房间管理员（房间管理员页打开，带着 UserForm.room_id）：按 ID 找到人，设为管理员后在房间的信令频道里
 * 通知一声（和撤掉管理员一样），再回到管理员列表
 */
public class AddRoomManagerActivity extends CommonActivity implements View.OnClickListener, AddRoomManagerView {

    private AddRoomManagerPresenter presenter;

    private EditText idEdit;
    private Button searchButton;
    private View userLayout;
    private ImageView avatarView;
    private TextView nameText;
    private TextView idText;
    private Button addButton;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    private int roomId;
    /** The user found by the last search */
    private UserDetailP target;

    @Override
    protected BasePresenter getPresenter() {
        return getManagerPresenter();
    }

    protected AddRoomManagerPresenter getManagerPresenter() {
        if (presenter == null) {
            presenter = new AddRoomManagerPresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_room_manager;
    }

    @Override
    public void initViews() {
        setTitle("添加管理员");
        // Without a room there is nothing to manage.
        if (!(getParam() instanceof UserForm) || ((UserForm) getParam()).room_id <= 0) {
            finish();
            return;
        }
        roomId = ((UserForm) getParam()).room_id;
        idEdit = (EditText) findViewById(R.id.edt_manager_id);
        searchButton = (Button) findViewById(R.id.btn_manager_search);
        userLayout = findViewById(R.id.layout_manager_user);
        avatarView = (ImageView) findViewById(R.id.img_manager_user_avatar);
        nameText = (TextView) findViewById(R.id.txt_manager_user_name);
        idText = (TextView) findViewById(R.id.txt_manager_user_id);
        addButton = (Button) findViewById(R.id.btn_manager_add);
        userLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        if (roomId <= 0) {
            return;
        }
        searchButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_manager_search) {
            getManagerPresenter().searchUser(StringFilterUtil.filter(idEdit.getText().toString()));
        } else if (v.getId() == R.id.btn_manager_add && target != null) {
            getManagerPresenter().addManager(roomId, target.getId());
        }
    }

    @Override
    public void onUserFound(UserDetailP user) {
        UserDetailP me = getManagerPresenter().getCurrentUser();
        if (me != null && me.getId() == user.getId()) {
            showToast("不能把自己设为管理员哦~");
            return;
        }
        target = user;
        userLayout.setVisibility(View.VISIBLE);
        imageLoader.displayImage(user.getAvatar_small_url(), avatarView, com.app.hx.R.drawable.avatar_default_round);
        nameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        idText.setText("ID:" + (user.getUid() > 0 ? user.getUid() : user.getId()));
    }

    /**
     * adminActionType 1 marks an addition on the room's signal channel, as the manager list marks
     * a removal with 0.
     */
    @Override
    public void onManagerAdded(int userId) {
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.ROOMADMIN.getVelue();
        msg.user_id = userId;
        msg.adminActionType = 1;
        AgoraHelper.getInstance(this).sendChannelMessage(AgoraHelper.getInstance(this).getSignalChannel(), new Gson().toJson(msg));
        showToast("已设为管理员");
        setResult(RESULT_OK);
        finish();
    }
}
