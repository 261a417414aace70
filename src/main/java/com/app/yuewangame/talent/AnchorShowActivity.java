/*
 * Displays one anchor's profile, passed in as an AnchorDetailP activity parameter, together with a
 * video showcase, a voice showcase or both, hosted as fragments in one container. The activity
 * closes early if the parameter, its user or any showcase is missing. voiceMode records which
 * showcase is visible; mode-button clicks swap the fragments with a show/hide transaction, restyle
 * both buttons and switch the contact label and satisfied count to that mode. Opening another
 * screen, contacting, chatting or going back first pauses the visible fragment's playback. The
 * chat button either opens a chat or, when the anchor refuses strangers or the current mode, shows
 * an invite dialog that is built once and reused.
 */
package com.app.yuewangame.talent;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.model.FRuntimeData;
import com.app.model.protocol.AnchorDetailP;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.DetailsActivity;
import com.app.yuewangame.chatMessage.ChatActivity;
import com.app.yuewangame.talent.iview.AnchorShowView;
import com.app.yuewangame.talent.page.VoiceFragment;
import com.app.yuewangame.talent.page.VideoFragment;
import com.app.yuewangame.talent.presenter.AnchorShowPresenter;

import java.lang.reflect.Field;

/**
 * 简介：展示界面
 */
public class AnchorShowActivity extends CommonActivity implements View.OnClickListener, AnchorShowView {

    /**
     * Bundle key under which the same AnchorDetailP is handed to whichever showcase fragments are
     * created.
     */
    public static final String ANCHOR_DETAIL_KEY = "ANCHORDETAILP";

    private AnchorShowPresenter presenter;

    private ImageLoader avatarLoader;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView cityView;
    private TextView chatButton;
    private View complaintView;
    private View closeView;
    private TextView countView;
    private View videoLayout;
    private View voiceLayout;
    private Button contactButton;
    private ImageView videoIcon;
    private ImageView voiceIcon;
    private TextView descriptionView;
    private VoiceFragment voiceFragment;
    private VideoFragment videoFragment;
    private UserDetailP user;
    /**
     * True while the voice showcase is the visible one; it decides which fragment gets paused and
     * which acceptance flag the chat button checks.
     */
    private boolean voiceMode;
    private View numLayout;
    private String userId;
    private AnchorDetailP anchorDetail;
    private Dialog inviteDialog;
    private ImageView gradesView;

    @Override
    protected BasePresenter getPresenter() {
        return providePresenter();
    }

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_anchor_show;
    }

    @Override
    public void initViews() {
        // Without a parameter there is nothing to show, so the activity finishes before any view
        // lookup.
        if (getParam() == null) {
            finish();
            return;
        }

        avatarLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        avatarView = (CircleImageView) findViewById(com.app.hx.R.id.img_head);
        nameView = (TextView) findViewById(com.yougeng.main.R.id.tv_anchor_name);
        cityView = (TextView) findViewById(com.yougeng.main.R.id.tv_anchor_city);
        chatButton = (TextView) findViewById(com.yougeng.main.R.id.tv_chat);
        complaintView = findViewById(com.yougeng.main.R.id.iv_prompt);
        closeView = findViewById(com.app.hx.R.id.iv_close);
        countView = (TextView) findViewById(com.yougeng.main.R.id.tv_count);
        videoLayout = findViewById(com.yougeng.main.R.id.ll_video);
        voiceLayout = findViewById(com.yougeng.main.R.id.ll_voice);
        descriptionView = (TextView) findViewById(com.yougeng.main.R.id.tv_description);
        contactButton = (Button) findViewById(com.yougeng.main.R.id.btn_contact);
        videoIcon = (ImageView) findViewById(com.yougeng.main.R.id.iv_video);
        voiceIcon = (ImageView) findViewById(com.yougeng.main.R.id.iv_voice);
        sexView = (TextView) findViewById(com.yougeng.main.R.id.tv_sex);
        gradesView = (ImageView) findViewById(com.yougeng.main.R.id.img_details_grades);
        numLayout = findViewById(com.yougeng.main.R.id.ll_num);
        anchorDetail = (AnchorDetailP) getParam();
        user = anchorDetail.getUser_info();
        // A missing user or a non-positive id also ends the activity, before bindAnchorData would
        // read from the user.
        if (CommonUtils.isNull(user) || user.getId() <= 0) {
            //数据不存在
            finish();
            return;
        }
        bindAnchorData();
    }

    /**
     * Creates the presenter lazily and caches it in the field, so getPresenter and later calls
     * share one instance.
     */
    protected AnchorShowPresenter providePresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new AnchorShowPresenter(this);
        }
        return presenter;
    }

    @Override
    public void bindListeners() {
        videoLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
        complaintView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    public void bindAnchorData() {
        // Stores the anchor detail in the shared runtime data, keyed by the user id, before any UI
        // binding.
        FRuntimeData.getInstance().addCallerGiftInfo(user.getId(), anchorDetail);
        // With no small avatar URL the view keeps whatever default the layout or loader provides.
        if (!CommonUtils.isEmpty(user.getAvatar_small_url())) {
            avatarLoader.displayImage(user.getAvatar_small_url(), avatarView, com.yougeng.main.R.drawable.img_default_photo);
        }
        userId = String.valueOf(user.getId());
        cityView.setText(user.getCity_name());
        nameView.setText(user.getNickname());
        // Sex 0 selects the female badge styling and every other value the male one; an age of 0
        // leaves the badge text untouched.
        if (user.getSex() == 0) {
            sexView.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.shape_details_woman));
            sexView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.yougeng.main.R.drawable.icon_room_gril), null, null, null);
        } else {
            sexView.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.shape_details_man));
            sexView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.yougeng.main.R.drawable.icon_room_boy), null, null, null);
        }
        if (user.getAge() != 0) {
            sexView.setText(" " + String.valueOf(user.getAge()));
        }
        // The segment string is turned into a drawable id through getGradeResId; with no segment
        // the grade icon is removed from the layout.
        if (!CommonUtils.isEmpty(user.getSegment())) {
            gradesView.setImageResource(getGradeResId(user.getSegment()));
        } else {
            gradesView.setVisibility(View.GONE);
        }
        descriptionView.setText(anchorDetail.getDescription());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // One bundle is shared by both fragments, so both receive the same AnchorDetailP
        // reference.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ANCHOR_DETAIL_KEY, anchorDetail);
        if (!CommonUtils.isEmpty(anchorDetail.getVideo_url())) {
            videoFragment = new VideoFragment();
            videoFragment.setArguments(bundle);
            fragmentTransaction.add(com.yougeng.main.R.id.fl_content, videoFragment);
        }
        if (!CommonUtils.isEmpty(anchorDetail.getVoice_url())) {
            voiceFragment = new VoiceFragment();
            voiceFragment.setArguments(bundle);
            fragmentTransaction.add(com.yougeng.main.R.id.fl_content, voiceFragment);
        }

        // With both showcases present, isVideo picks the one shown first and both mode buttons are
        // revealed; with only one, that one is shown and its matching call label is set; with
        // neither, the activity finishes without committing the transaction.
        if (!CommonUtils.isNull(videoFragment)) {
            if (!CommonUtils.isNull(voiceFragment)) {
                showView(voiceLayout);
                showView(videoLayout);
                if (anchorDetail.isVideo()) {
                    showVideoState();
                    fragmentTransaction.show(videoFragment).hide(voiceFragment).commit();
                } else {
                    showVoiceState();
                    fragmentTransaction.show(voiceFragment).hide(videoFragment).commit();
                }

            } else {
                showVideoState();
                fragmentTransaction.show(videoFragment).commit();
                contactButton.setText("视频通话");
            }
        } else if (!CommonUtils.isNull(voiceFragment)) {
            showVoiceState();
            fragmentTransaction.show(voiceFragment).commit();
            contactButton.setText("语音通话");
            voiceMode = true;
        } else {
            finish();
        }
        // Hides the contact button, keeping its space, when the anchor is the current user; this
        // reads the presenter field, which only providePresenter assigns.
        if (user.getId() > 0 && user.getId() == presenter.getCurrentUser().getId()) {
            contactButton.setVisibility(View.INVISIBLE);
        } else {
            contactButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the anchor data once the activity is destroyed.
        user = null;
        anchorDetail = null;
    }

    private void showVoiceState() {
        voiceMode = true;
        videoLayout.setBackgroundResource(com.app.hx.R.color.transparent);
        videoIcon.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.icon_anchor_show_video));
        voiceLayout.setBackgroundResource(com.yougeng.main.R.drawable.shape_circle_anchor_show_voice_bg);
        voiceIcon.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.icon_anchor_show_voice1));
        contactButton.setText("语音通话");
        // Shows the voice satisfied count only when it is positive; for example 0 hides numLayout
        // and 12 shows "12".
        int count = anchorDetail.getVoice_satisfied_num();
        if (count > 0) {
            numLayout.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(count));
        } else {
            numLayout.setVisibility(View.GONE);
        }
    }

    private void showVideoState() {
        voiceMode = false;
        voiceLayout.setBackgroundResource(com.app.hx.R.color.transparent);
        voiceIcon.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.icon_anchor_show_voice));
        videoLayout.setBackgroundResource(com.yougeng.main.R.drawable.shape_circle_anchor_show_voice_bg);
        videoIcon.setBackground(getResources().getDrawable(com.yougeng.main.R.drawable.icon_anchor_show_video1));
        contactButton.setText("视频通话");
        // Same rule with the video count: the row is hidden for 0 or negative values.
        int count = anchorDetail.getVideo_satisfied_num();
        if (count > 0) {
            numLayout.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(count));
        } else {
            numLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a public field named exactly by segment on the generated R.drawable class and reads
     * its int id. R.drawable fields are static, so the instance passed to get is ignored. Any
     * failure, such as no field with that name, is caught and the fallback drawable id is
     * returned.
     */
    public int getGradeResId(String segment) {
        int resId = com.app.hx.R.drawable.abc_btn_switch_to_on_mtrl_00001;
        com.app.yy.yuewangame.R.drawable drawable = new com.app.yy.yuewangame.R.drawable();
        Field field;
        try {
            field = com.app.yy.yuewangame.R.drawable.class.getField(segment);
            resId = (Integer) field.get(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.app.hx.R.id.img_head:
                // Playback of the visible showcase is paused before the profile screen for this
                // user id opens.
                pauseActiveMedia();
                UserForm userForm = new UserForm();
                userForm.user_id = user.getId();
                goTo(DetailsActivity.class, userForm);
                break;
            case com.yougeng.main.R.id.iv_prompt:
                pauseActiveMedia();
                // Opens the complaint web page with the anchor's id as the user_id query
                // parameter.
                presenter.getAppController().getFunctionRouter().openWebUrl("/m/complaints?user_id=" + userId, true);
                break;

            case com.app.hx.R.id.iv_close:
                // Routes through onBackPressed so the visible showcase is paused before the
                // activity closes.
                onBackPressed();
                break;

            case com.yougeng.main.R.id.ll_video:
                // Switches only while voice is showing; the voice player is paused before its
                // fragment is hidden, so audio does not keep playing behind the video.
                if (voiceMode) {
                    showVideoState();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    if (!CommonUtils.isNull(voiceFragment)) {
                        voiceFragment.pausePlay();
                        fragmentTransaction.show(videoFragment).hide(voiceFragment).commit();
                    } else {
                        fragmentTransaction.show(videoFragment).commit();
                    }
                }
                break;
            case com.yougeng.main.R.id.ll_voice:
                // Mirror of the video case: the video is paused and hidden when present, and voice
                // is shown.
                if (!voiceMode) {
                    showVoiceState();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    if (!CommonUtils.isNull(videoFragment)) {
                        videoFragment.pauseVideo();
                        fragmentTransaction.show(voiceFragment).hide(videoFragment).commit();
                    } else {
                        fragmentTransaction.show(voiceFragment).commit();
                    }
                }
                break;
            case com.yougeng.main.R.id.btn_contact:
                pauseActiveMedia();
                if (!CommonUtils.isNull(anchorDetail)) {
                    contactUser();
                }
                break;
            case com.yougeng.main.R.id.tv_chat:
                pauseActiveMedia();
                // Chat opens only if the anchor accepts strangers (flag not 2) and also accepts
                // the current mode, because && binds tighter than ||; for example, voiceMode true
                // with stranger flag 1 and voice flag 2 shows the invite dialog instead.
                if (anchorDetail.getIs_accept_stranger() != 2
                        && (voiceMode && anchorDetail.getIs_accept_voice() != 2 || !voiceMode && anchorDetail.getIs_accept_video() != 2)) {
                    MessageChatForm form = new MessageChatForm();
                    form.toNickName = user.getNickname();
                    form.toUserId = String.valueOf(user.getId());
                    form.toUserAvatar = user.getAvatar_small_url();
                    form.setChatType("user");
                    goTo(ChatActivity.class, form);
                } else {
                    showInviteDialog();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Pauses only the fragment that matches voiceMode, and skips it when that showcase was never
     * created.
     */
    private void pauseActiveMedia() {
        if (!voiceMode) {
            if (!CommonUtils.isNull(videoFragment)) {
                videoFragment.pauseVideo();
            }
        } else {
            if (!CommonUtils.isNull(voiceFragment)) {
                voiceFragment.pausePlay();
            }
        }
    }

    public void showInviteDialog() {
        // The dialog is built and wired once and then cached, so later calls only show it again.
        if (CommonUtils.isNull(inviteDialog)) {
            inviteDialog = new Dialog(getActivity(), com.app.hx.R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(com.yougeng.main.R.layout.dialog_invite_chat_anchor, null);
            View cancel = view.findViewById(com.app.hx.R.id.v_cancel);
            View sure = view.findViewById(com.yougeng.main.R.id.v_sure);
            view.findViewById(com.app.hx.R.id.tv_prompt);
            View vTemp = view.findViewById(com.yougeng.main.R.id.v_temp);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteDialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactUser();
                    inviteDialog.dismiss();
                }
            });
            // Any touch on v_temp dismisses the dialog; returning false lets the touch continue to
            // other handlers.
            vTemp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    inviteDialog.dismiss();
                    return false;
                }
            });
            inviteDialog.setContentView(view);
            Window window = inviteDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            // Sizes the dialog window to the full screen width and height and centres it.
            wl.width = ScreenUtil.getScreenWidth(getActivity());
            wl.height = ScreenUtil.getScreenHeight(getActivity());
            inviteDialog.getWindow().setAttributes(wl);
        }
        inviteDialog.show();
    }

    private void contactUser() {
    }

    /**
     * Callback from AnchorShowView that opens a user chat with this anchor; unlike the chat-button
     * path, it passes the full-size avatar URL.
     */
    @Override
    public void startChat() {
        MessageChatForm form = new MessageChatForm();
        form.toNickName = user.getNickname();
        form.toUserId = "" + user.getId();
        form.toUserAvatar = user.getAvatar_url();
        form.setChatType("user");
        goTo(ChatActivity.class, form);
    }

    @Override
    public void onBackPressed() {
        // Both branches pause the visible showcase, if it exists, before the default back handling
        // closes the activity.
        if (!voiceMode) {
            if (!CommonUtils.isNull(videoFragment)) {
                videoFragment.pauseVideo();
            }
            super.onBackPressed();
        } else {
            if (!CommonUtils.isNull(voiceFragment)) {
                voiceFragment.pausePlay();
            }
            super.onBackPressed();
        }
    }

}
