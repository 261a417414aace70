/*
 * Edits a group's introduction. The group bean passed as the activity parameter pre-fills the
 * field, and a counter shows the length against 50. Submit writes the text into that bean and asks
 * GroupCreatePresenter to save it, and the presenter's showGroupChat callback closes the screen.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.i.BasePresenter;
import com.app.model.protocol.CreateRuleP;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.yuewangame.chatMessage.presenter.GroupCreatePresenter;
import com.app.yuewangame.chatMessage.view.GroupRuleView;
import com.app.yy.message.R;

/**
 * @类名： GroupEditActivity
 * @描述： 群编辑
 */
public class GroupEditActivity extends YWBaseActivity implements View.OnClickListener, GroupRuleView {
    private GroupChatB group;
    private EditText introduceEdit;
    private TextView countText;
    private TextView submitText;
    private GroupCreatePresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new GroupCreatePresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before the base onCreateContent runs.
        setContentView(R.layout.activity_groupedit);
        super.onCreateContent(savedInstanceState);

        group = (GroupChatB) getParam();
        // Edit mode is switched on before the check below, so the field is always pre-filled; a
        // null introduction becomes an empty field.
        presenter.setEditMode(true);
        initViews();
        if (presenter.isEditMode()) {
            introduceEdit.setText(group.getIntroduce() == null ? "" : "" + group.getIntroduce());
        }
    }


    private void initViews() {
        setTitle("群介绍");
        setLeftPic(R.drawable.icon_return_arrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        introduceEdit = (EditText) this.findViewById(R.id.edit_group_introduce);
        countText = (TextView) this.findViewById(R.id.txt_introduce_count);
        submitText = (TextView) this.findViewById(R.id.txt_submit);

        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 50; for example, 12 characters shows "12/50".
                countText.setText(introduceEdit.getText().length() + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        submitText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_submit) {
            // The passed bean is changed in place before it is saved.
            group.setIntroduce(introduceEdit.getText().toString());
            presenter.saveGroupChat(group);
        }

    }

    @Override
    public void showGroupChat(GroupChatP groupChatP) {
        // Saving succeeded, so the screen returns to its caller.
        finish();
    }

    @Override
    public void showRule(CreateRuleP createRuleP) {

    }
}
