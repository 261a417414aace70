/*
 * Edits a room's topic and its description. The UserForm passed in supplies room_id and
 * channel_name. onAfterCreate asks the presenter to load the current topic, and showTopicDetails
 * fills both fields and their counters. One TextWatcher updates the counter of whichever field has
 * focus. Saving sends both texts to the presenter. On success the topic text is sent to the room's
 * channel as a ROOMDES message before the screen closes.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.TopicDetailsP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.yuewangame.iview.TopicSettingView;
import com.app.yuewangame.presenter.TopicSettingPresenter;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.yougeng.main.R;

public class TopicSettingActivity extends YWBaseActivity implements TextWatcher, TopicSettingView {

    private TextView topicLengthText;
    private TextView contentLengthText;
    private EditText topicEdit;
    private EditText contentEdit;

    private TopicSettingPresenter presenter;

    private UserForm form;

    @Override
    public BasePresenter getPresenter() {
        return providePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topic_setting);
        initViews();
        // Views and form are assigned before super.onCreateContent runs.
        super.onCreateContent(savedInstanceState);
    }

    private void initViews() {
        topicLengthText = findViewById(R.id.tv_topic_lenth);
        contentLengthText = findViewById(R.id.tv_topic_content_lenth);
        topicEdit = findViewById(R.id.edt_topic);
        contentEdit = findViewById(R.id.edt_topic_content);

        // The form comes from getParam. room_id is read when loading and when saving, and
        // channel_name when broadcasting.
        form = (UserForm) getParam();
        if (form == null) {

        }
    }

    @Override
    protected void addViewAction() {
        setTitle("设置房间话题");
        setLeftPic(com.app.hx.R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read when the button is pressed and sent together, whether or
                // not they changed.
                presenter.saveTopic(form.room_id, topicEdit.getText().toString(), contentEdit.getText().toString());
            }
        });

        // One watcher serves both fields. onTextChanged tells them apart by focus.
        topicEdit.addTextChangedListener(this);
        contentEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole text of the field that changed. For example, typing "hello" into the
        // focused topic field shows "5/12". An empty field shows "0/12", or "0/2000" for the
        // description.
        if (topicEdit.isFocused()) {
            if (TextUtils.isEmpty(s))
                topicLengthText.setText("0/12");
            else
                topicLengthText.setText(s.length() + "/12");
        } else if (contentEdit.isFocused()) {
            if (TextUtils.isEmpty(s))
                contentLengthText.setText("0/2000");
            else
                contentLengthText.setText(s.length() + "/2000");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void showTopicDetails(TopicDetailsP topic) {
        // Counters are set directly here because text set from code updates a counter through the
        // watcher only when that field has focus. An empty topic or description leaves its field
        // and counter as they were.
        if (!TextUtils.isEmpty(topic.getTopic())) {
            topicEdit.setText(topic.getTopic());
            topicLengthText.setText(topic.getTopic().length() + "/12");
        }
        if (!TextUtils.isEmpty(topic.getTopic_content())) {
            contentEdit.setText(topic.getTopic_content());
            contentLengthText.setText(topic.getTopic_content().length() + "/2000");
        }
    }

    @Override
    public void onSaveSuccess() {
        AgroaMsg agroaMsg = new AgroaMsg();
        agroaMsg.action = AgroaMsg.ActionType.ROOMDES.getVelue();
        // Only the topic text goes into the channel message. The description is not sent.
        agroaMsg.content = topicEdit.getText().toString();
        Gson gson = new Gson();
        AgoraHelper.getInstance(this).sendChannelMessage(form.channel_name, gson.toJson(agroaMsg));
        showToast("保存成功");
        finish();
    }

    @Override
    public void requestDataFail(String content) {
        // A null or empty message falls back to a generic save-failed toast.
        if (TextUtils.isEmpty(content)) {
            showToast("保存失败");
        } else {
            showToast(content);
        }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        presenter.loadTopic(form.room_id);
    }

    /**
     * 实例化Presenter
     */
    public TopicSettingPresenter providePresenter() {
        if (presenter == null) {
            presenter = new TopicSettingPresenter(this);
        }
        return presenter;
    }
}
