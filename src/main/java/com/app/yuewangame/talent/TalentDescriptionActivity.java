/*
 * Screen where the user writes a talent description, prefilled first from the activity parameter
 * and then from whatever the presenter passes back to setDescription after loadDescription. A text
 * watcher keeps the character counter and the commit view's enabled state in step with the text. A
 * toggle view flips the checked flag, which also gates commit. Commit passes the current text to
 * the presenter. The presenter is created lazily and reused through getOrCreatePresenter.
 */
package com.app.yuewangame.talent;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.TalentListP;
import com.app.utils.CommonUtils;
import com.app.yuewangame.talent.view.TalentDescriptionView;
import com.app.yuewangame.talent.presenter.TalentDescriptionPresenter;

public class TalentDescriptionActivity extends CommonActivity implements TextWatcher,View.OnClickListener,TalentDescriptionView{

    private TextView promptText;
    private View commitView;
    private View checkView;
    /**
     * Starts true, so commit becomes enabled as soon as text is present; onClick flips it and
     * onTextChanged reads it.
     */
    private boolean checked = true;
    private EditText descriptionEditText;
    private TextView restCountText;
    private TalentListP talent;
    private TalentDescriptionPresenter presenter;

    /**
     * Shown only when the presenter delivers an empty description.
     */
    private String hint = "简单介绍一下你的特长或爱好吧～";

    @Override
    public BasePresenter getPresenter() {
        return getOrCreatePresenter();
    }

    /**
     * Creates the presenter on first use, so getPresenter and initViews share one instance
     * whichever runs first.
     */
    public TalentDescriptionPresenter getOrCreatePresenter() {
        if(CommonUtils.isNull(presenter)){
            presenter = new TalentDescriptionPresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_talent_description;
    }

    @Override
    public void initViews() {
        setTitle("完善才艺资料");
        promptText = findViewById(com.app.hx.R.id.tv_prompt);
        commitView = findViewById(com.yougeng.main.R.id.v_commit);
        checkView = findViewById(com.yougeng.main.R.id.v_check);
        descriptionEditText = findViewById(com.yougeng.main.R.id.et_description);
        // The listener is attached before any prefill, so the setText below also runs
        // onTextChanged and updates the counter and commit state.
        descriptionEditText.addTextChangedListener(this);
        restCountText = findViewById(com.yougeng.main.R.id.tv_rest_count);
        // The parameter may be absent, which the next check handles by leaving the field empty.
        talent = (TalentListP) getParam();
        if(!CommonUtils.isNull(talent) && !CommonUtils.isEmpty(talent.getDescription())){
            descriptionEditText.setText(talent.getDescription());
            descriptionEditText.setSelection(talent.getDescription().length());
        }
        initPromptSpan();
        // Runs after the parameter prefill. A non-empty result replaces that text, while an empty
        // one only sets the hint and keeps it.
        getOrCreatePresenter().loadDescription();

    }


    private void initPromptSpan(){
        //绑定“Hi语音平台”微信公众号，新邀请及时提醒，不错过每一位用户！如何绑定？
        // The platform name is highlighted; the trailing question is an underlined link.

        SpannableString spannableString = new SpannableString("绑定“Hi语音平台”微信公众号，新邀请及时提醒，不错过每一位用户！如何绑定？");
        // Span ranges are fixed character offsets into the literal above, so changing its wording
        // means recomputing 3..9 and 33.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF000000")),3,9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The underline, colour and click spans all use 33 to the end, covering the trailing
        // question.
        spannableString.setSpan(new UnderlineSpan(),33,spannableString.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3D80")),33,spannableString.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.openUrl("m/talent_auth_histories/bind",true);
            }
        },33,spannableString.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setText(spannableString);
    }
    @Override
    public void setClickListeners() {
        commitView.setOnClickListener(this);
        checkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.yougeng.main.R.id.v_commit:
                getOrCreatePresenter().submitDescription(descriptionEditText.getText().toString());
                break;
            case com.yougeng.main.R.id.v_check:
                // The toggle cannot change while the field is empty, so enabling commit here never
                // happens with empty text.
                if(descriptionEditText.getText().toString().length() == 0){
                    showToast("请先完善才艺资料");
                    break;
                }
                // Unchecking disables commit. Rechecking re-enables it, since the text is known to
                // be non-empty at this point.
                if(checked){
                    v.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.img_talent_normal));
                    checked = false;
                    commitView.setEnabled(false);
                }else{
                    v.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.img_talent_checked));
                    checked = true;
                    commitView.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Commit is enabled whenever the text is non-empty and the toggle is checked. The counter
        // shows length over 18, e.g. 5 characters gives "5/18".
        if(s.length()>0 && checked){
            commitView.setEnabled(true);
        }else{
            commitView.setEnabled(false);
        }

        // The 18 only appears in the label and is not enforced here, so 20 characters would show
        // "20/18".
        restCountText.setText(s.length()+"/"+18);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void closeApp() {
        // The broadcast goes out before this activity finishes itself.
        AppController.getInstance().sendBroadcast("action.finish.app.activity");
        finish();
    }

    @Override
    public void setDescription(String description) {
        // An empty result sets only the hint, so any text prefilled from the parameter stays
        // visible.
        if(CommonUtils.isEmpty(description)){
            descriptionEditText.setHint(hint);
        }else{
            // setText also fires onTextChanged, so the counter is set once there and once again on
            // the next line.
            descriptionEditText.setText(description);
            restCountText.setText(description.length()+"/"+18);
            descriptionEditText.setSelection(description.length());
        }
    }
}
