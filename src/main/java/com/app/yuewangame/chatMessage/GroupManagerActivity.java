/*
 * Lists the admins of the group passed in as the screen's parameter, reloads them each time the
 * screen resumes, and lets the user switch the list between normal and edit mode. The edit state
 * is held only in the right button's label ("编辑" or "完成") and pushed to the adapter. The adapter
 * works with this screen's presenter and group id, and the presenter calls showGroupChatList with
 * the loaded admins and refresh after a deletion. Admins are capped at five, and the add module is
 * hidden once that cap is reached.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.core.BasePresenter;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.widget.NoScrollListView;
import com.app.yuewangame.chatMessage.adapter.MemberAdapter;
import com.app.yuewangame.chatMessage.presenter.GroupManagerPresenter;
import com.app.yuewangame.chatMessage.view.GroupChatListView;
import com.app.yy.message.R;

public class GroupManagerActivity extends YWBaseActivity implements View.OnClickListener,
        GroupChatListView {

    private GroupChatB groupChat;
    /**
     * The group's numeric id, sent as a string when admins are loaded.
     */
    private int groupId;

    private TextView countText,//家族成员人数
            addText;//添加成员
    private LinearLayout addLayout;//添加成员的模块
    private RelativeLayout emptyLayout;//没有内容显示的布局
    private NoScrollListView memberList;//成员列表
    private Button rightButton;//编辑 或者 完成按钮
    //适配器
    private MemberAdapter memberAdapter;

    private GroupManagerPresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null)
            presenter = new GroupManagerPresenter(this);
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupmanager);
        super.onCreateContent(savedInstanceState);
        groupChat = (GroupChatB) getParam();
        if (groupChat != null) {
            groupId = groupChat.getId();
        } else {
            finish();
        }
        bindViews();
    }

    private void bindViews() {
        //添加成员的模块
        addLayout = (LinearLayout) findViewById(R.id.ll_groupmanager_add);
        //成员人数
        countText = (TextView) findViewById(R.id.txt_groupmanager_count);
        //成员列表
        memberList = (NoScrollListView) findViewById(R.id.lv_groupmanager_list);
        //没有内容显示的布局
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_groupmanager_empty);

        //添加成员
        addText = (TextView) findViewById(R.id.txt_groupmanager_add);
        //编辑 或者 完成按钮
        rightButton = (Button) findViewById(R.id.btn_top_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means admins added in GroupAddAdminActivity appear when the
        // user returns.
        presenter.loadAdmins(String.valueOf(groupId));
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("管理员");
        setLeftPic(R.drawable.icon_return_arrow, this);
        rightButton.setText("编辑");
        //初始化适配器-----
        memberAdapter = new MemberAdapter(this, presenter, groupId);
        memberList.setAdapter(memberAdapter);

        addLayout.setOnClickListener(this);
        addText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_top_left) {
            finish();
        } else if (id == R.id.ll_groupmanager_add) {
            // The add module leaves edit mode before it opens the add screen; the plain add text
            // link below opens that screen without changing the mode.
            rightButton.setText("编辑");
            memberAdapter.setEditMode(false);//成员不再是可删除状态
            goTo(GroupAddAdminActivity.class, groupChat);
        } else if (id == R.id.txt_groupmanager_add) {
            goTo(GroupAddAdminActivity.class, groupChat);
        } else if (id == R.id.btn_top_right) {
            // The button's label is the only record of edit mode, so the comparison against "编辑"
            // decides which way to switch.
            if (rightButton.getText().toString().equals("编辑")) {
                rightButton.setText("完成");
                memberAdapter.setEditMode(true);
            } else {
                rightButton.setText("编辑");
                memberAdapter.setEditMode(false);
            }
        }
    }

    @Override
    public void showGroupChatList(GroupChatP groupChatP) {
        if (groupChatP.getUsers() != null && groupChatP.getUsers().size() > 0) {
            rightButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Shows the count against the cap of five, for example "3/5" with three admins; at
            // exactly five the add module is hidden.
            countText.setText(groupChatP.getUsers().size() + "/" + 5);
            memberAdapter.refresh();
            if (groupChatP.getUsers().size() == 5) {
                addLayout.setVisibility(View.GONE);
            } else {
                addLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // With no admins, editing is hidden and reset to "编辑" and non-edit mode, so the list
            // starts in normal mode when admins appear again.
            emptyLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            rightButton.setText("编辑");
            memberAdapter.setEditMode(false);
        }
    }

    @Override
    public void refresh() {
        // Called after an admin is deleted; it reloads the list from the server so the count and
        // rows match the new state.
        presenter.loadAdmins(String.valueOf(groupId));
        showToast("删除成功!");
    }

    @Override
    public void requestDataFail(String error) {
        showToast(error);
    }
}
