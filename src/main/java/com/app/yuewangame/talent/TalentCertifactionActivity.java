/*
 * Shows the current user's video and voice talent certification states and their talent
 * description, reloading them through TalentCertifactionPresenter every time the screen resumes.
 * Results arrive through the view callbacks showTalentInfo and showDescription. The stored
 * TalentListP decides whether a tap on a certification row is blocked while it is under review.
 * Editing the description goes through a dialog whose confirmed text is kept locally and passed to
 * the presenter to save; showDescription then closes the dialog and shows the saved text.
 */
package com.app.yuewangame.talent;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.model.protocol.TalentListP;
import com.app.presenter.BasePresenter;
import com.app.utils.CommonUtils;
import com.app.yuewangame.talent.iview.TalentCertifactionView;
import com.app.yuewangame.talent.presenter.TalentCertifactionPresenter;
import com.app.yuewangame.views.DialogTalentDescription;

/**
 * 简介：才艺认证
 */
public class TalentCertifactionActivity extends CommonActivity implements View.OnClickListener, TalentCertifactionView {

    private TalentCertifactionPresenter presenter;

    private TextView videoStateView;
    private TextView voiceStateView;
    private View videoLayout;
    private View voiceLayout;
    private TextView promptView;
    private TextView descriptionView;
    /**
     * Last loaded talent info; it stays null until the first showTalentInfo call, and while it is
     * null both certification rows navigate freely.
     */
    private TalentListP talentInfo;

    private View descriptionLayout;
    private DialogTalentDescription.Builder descriptionDialog;
    /**
     * Text last confirmed in the dialog, used as a fallback when the save result comes back empty.
     */
    private String description = "";

    @Override
    public BasePresenter getPresenter() {
        return providePresenter();
    }

    /**
     * Lazily creates a single presenter shared by getPresenter, the dialog listener and onResume.
     */
    public TalentCertifactionPresenter providePresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new TalentCertifactionPresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_talent_centifaction;
    }

    @Override
    public void initViews() {
        setupTitleAndSettings();
        videoLayout = findViewById(com.yougeng.main.R.id.ll_video);
        voiceLayout = findViewById(com.yougeng.main.R.id.ll_voice);
        videoStateView = (TextView) findViewById(com.yougeng.main.R.id.tv_video_state);
        voiceStateView = (TextView) findViewById(com.yougeng.main.R.id.tv_voice_state);
        promptView = (TextView) findViewById(com.app.hx.R.id.tv_prompt);
        descriptionLayout = findViewById(com.yougeng.main.R.id.v_et_descrription);
        descriptionView = (TextView) findViewById(com.yougeng.main.R.id.tv_description);
        descriptionDialog = new DialogTalentDescription.Builder(getActivity());
        descriptionDialog.setTitle("编辑才艺描述");
        descriptionDialog.setOnConfirmListener(new DialogTalentDescription.OnDescriptionConfirmListener() {
            @Override
            public void onConfirm(String content) {
                // Keeps the confirmed text before saving, so showDescription can still display it
                // if the save returns nothing.
                description = content;
                providePresenter().saveDescription(content);
            }
        });
        setupBindLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means that returning from the certification or settings screens
        // refreshes the displayed states.
        providePresenter().loadTalentInfo();
    }

    private void setupBindLink() {
        SpannableString spannableString = new SpannableString("绑定“Mo互动空间”微信公众号，新邀请及时提醒，不错过每一位用户！如何绑定？");
        // 高亮公众号名称，末尾“如何绑定？”可点击
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF000000")), 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The spans use fixed character offsets, 3 to 9 for the quoted name and 33 to the end for
        // the trailing question, so changing the text means recomputing these offsets.
        spannableString.setSpan(new UnderlineSpan(), 33, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3D80")), 33, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.openWebUrl("m/talent_auth_histories/bind", true);
            }
        }, 33, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link text
        // would be styled but would not respond.
        promptView.setMovementMethod(LinkMovementMethod.getInstance());
        promptView.setText(spannableString);
    }

    private void setupTitleAndSettings() {
        setTitle("才艺认证");
        setRightText("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(TalentSettingActivity.class);
            }
        });
    }

    @Override
    public void bindListeners() {
        videoLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.yougeng.main.R.id.ll_video:
                // Status 3 blocks the row with a review-in-progress toast instead of opening the
                // certification screen; any other status, or info not loaded yet, navigates.
                if (talentInfo != null && talentInfo.getVideo_auth_status() == 3) {
                    showToast("审核中，请耐心等待~");
                    break;
                }
                goTo(VideoCertificationActivity.class);
                break;
            case com.yougeng.main.R.id.ll_voice:
                if (talentInfo != null && talentInfo.getVoice_auth_status() == 3) {
                    showToast("审核中，请耐心等待~");
                    break;
                }
                goTo(SpeechAuthenticationActivity.class);
                break;
            case com.yougeng.main.R.id.v_et_descrription:
                descriptionDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void showTalentInfo(TalentListP talentInfo) {
        this.talentInfo = talentInfo;
        videoStateView.setText(talentInfo.getVideoState());
        voiceStateView.setText(talentInfo.getVoiceState());
        descriptionView.setText(talentInfo.getDescription());
        // The loaded description also becomes the dialog's hint text.
        descriptionDialog.setHint(talentInfo.getDescription());
    }

    @Override
    public void showDescription(String content) {
        descriptionDialog.dismiss();
        // Empty content from the save falls back to the description the user confirmed locally.
        descriptionView.setText(CommonUtils.isEmpty(content) ? description : content);
    }
}
