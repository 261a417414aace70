/*
 * Shows the settings screen: privacy and call toggles, cache clearing, the version label, links to
 * other activities and web pages, and logout. initViews reads the current user from UserManager,
 * sets each control from it, and only then attaches the listeners that forward changes to
 * SettingPresenter. The presenter reports success through the update* callbacks, which write the
 * new value both to userDetail and to UserManager's current user. On failure,
 * onSettingUpdateFailed sets the control back while revertingSetting is raised. Cache clearing
 * runs on a worker thread and posts a message to cleanHandler, which updates the size labels on
 * the handler's thread.
 */
package com.app.yuewangame.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.FRuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProductChannelsDetailP;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseFragment;
import com.app.util.LogUtil;
import com.app.yuewangame.AccountSecurityActivity;
import com.app.yuewangame.ForbidActivity;
import com.app.yuewangame.YWQrCodeActivity;
import com.app.yuewangame.chatMessage.widget.CacheUtil;
import com.app.yuewangame.chatMessage.widget.CommomDialog;
import com.app.yuewangame.iview.SettingView;
import com.app.yuewangame.presenter.SettingPresenter;
import com.suke.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, SettingView {

    /**
     * Taken from UserManager in initViews. Every update callback writes the same value to this
     * object and to UserManager.getInstance().getCurrentUser().
     */
    private UserDetailP userDetail;
    private CheckBox hidePhoneCheck;//隐藏手机型号
    private CheckBox acceptMessageCheck;
    private TextView versionText;
    private SwitchButton voiceCallSwitch;//接受好友语音邀请
    private SwitchButton videoCallSwitch;//接受好友视频邀请
    /**
     * True only while onSettingUpdateFailed is resetting a control. The two CheckBox listeners
     * return early while it is set.
     */
    private boolean revertingSetting;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        setRootView(v);
        // Issued from onCreateView, before initViews runs later in onActivityCreated.
        presenter.loadSettings();
        return v;
    }

    LinearLayout layoutCallCenter;//拨打客服
    LinearLayout layoutAboutUser;
    LinearLayout layoutPlayExplain;//玩法说明
    LinearLayout  layoutPreventQuit;//防闪退
    Button btnLoginOut;
    SettingPresenter presenter;
    TextView cacheText;
    TextView musicCacheText;
    @Override
    protected BasePresenter createPresenter() {
        // Created on first call and reused after that, because the listeners and callbacks all use
        // this one field.
        if (presenter == null) {
            presenter = new SettingPresenter(this);
        }
        return presenter;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "setting");
        setTitleText("设置");
        setLeftIcon(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // initViews must run first, because bindListeners uses the layout fields assigned there.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        layoutAboutUser.setOnClickListener(this);
        layoutCallCenter.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
        layoutPlayExplain.setOnClickListener(this);
        findView(R.id.layout_scan_code).setOnClickListener(this);//扫一扫
        findView(R.id.layout_setting_music_cache).setOnClickListener(this);
        // Both cache rows lead to the same clear-cache dialog in onClick.
        findView(R.id.layout_setting_cache).setOnClickListener(this);        //缓存
        findView(R.id.layout_setting_check_update).setOnClickListener(this);        //检查更新
        findView(R.id.layout_setting_account_security).setOnClickListener(this);    //账号安全
        findView(R.id.layout_setting_prevent_quit).setOnClickListener(this);        //防闪退

        findView(R.id.layout_setting_forbid_user).setOnClickListener(this);        //禁止列表
    }

    private void initViews() {
        userDetail = UserManager.getInstance().getCurrentUser();
        hidePhoneCheck = (CheckBox) findView(R.id.sb_phone_sign);
        acceptMessageCheck = (CheckBox) findView(R.id.switch_button);
        videoCallSwitch = (SwitchButton) findView(R.id.sb_video_call);
        voiceCallSwitch = (SwitchButton) findView(R.id.sb_voice_call);
        layoutCallCenter = (LinearLayout) findView(R.id.layout_setting_call_center);
        layoutAboutUser = (LinearLayout) findView(R.id.layout_setting_about_user);
        btnLoginOut = (Button) findView(R.id.btn_setting_login_out);
        layoutPlayExplain = (LinearLayout) findView(R.id.layout_setting_play_explain);//玩法说明
        cacheText = (TextView) findView(R.id.txt_cache);
        musicCacheText = (TextView) findView(R.id.txt_music_cache);
        versionText = (TextView) findView(R.id.txt_version);

        try {
            // Both labels show the same getTotalCacheSize result. If it throws, the labels keep
            // their layout text.
            cacheText.setText(CacheUtil.getTotalCacheSize(getActivity()));
            musicCacheText.setText(CacheUtil.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getVersionName returns an empty string when the package lookup fails, so the label is
        // then blank.
        versionText.setText("" + getVersionName(getActivity()));
        // The mapping is inverted: a stored 0 means checked. The listener below keeps the same
        // mapping, sending 0 when checked and 1 when unchecked.
        if (userDetail.getIs_accept_message() == 0) {
            acceptMessageCheck.setChecked(true);
        } else {
            acceptMessageCheck.setChecked(false);
        }

        // The initial state is set before the listener is attached, so loading the screen sends no
        // request to the presenter.
        hidePhoneCheck.setChecked(userDetail.isHidePhone());
        LogUtil.log("XX", "设备显示状态1:" + userDetail.getHide_device_model());
        hidePhoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingSetting) return;
                LogUtil.print("XX", "是否显示手机型号:" + isChecked);
                presenter.setHideDeviceModel(isChecked);
            }
        });
        acceptMessageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingSetting) return;
                if (isChecked) {
                    presenter.setAcceptMessage(0);
                } else {
                    presenter.setAcceptMessage(1);
                }
            }
        });
        // A stored 0 or 1 means off, and any other value means on. Toggling sends 2 for on and 1
        // for off. For example, a stored 2 shows as on, and switching it off sends 1.
        if (userDetail.getIs_accept_friend_voice() == 1 || userDetail.getIs_accept_friend_voice() == 0) {
            voiceCallSwitch.setChecked(false);
        } else {
            voiceCallSwitch.setChecked(true);
        }
        voiceCallSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    presenter.setAcceptFriendVoice(2);

                } else {
                    presenter.setAcceptFriendVoice(1);
                }
            }
        });
        // Same mapping as the voice switch: 0 or 1 means off, anything else means on, and toggling
        // sends 2 or 1.
        if (userDetail.getIs_accept_friend_video() == 1 || userDetail.getIs_accept_friend_video() == 0) {
            videoCallSwitch.setChecked(false);
        } else {
            videoCallSwitch.setChecked(true);
        }
        videoCallSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    presenter.setAcceptFriendVideo(2);
                } else {
                    presenter.setAcceptFriendVideo(1);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_scan_code://扫一扫
                goTo(YWQrCodeActivity.class);
                break;
            case R.id.layout_setting_account_security://账号安全
                goTo(AccountSecurityActivity.class);
                break;
            case R.id.layout_setting_play_explain://玩法说明
                // Analytics event with an empty attribute map, sent before the strategy page
                // opens.
                MobclickAgent.onEvent(getActivity(), "10022", new HashMap<String, String>());
                // Opens a relative path through the controller's URL handler.
                presenter.getController().getUrlHandler().openUrl("/m/product_channels/strategies", true);
                break;
            case R.id.layout_setting_prevent_quit://防闪退
                presenter.getController().getUrlHandler().openUrl("/m/product_channels/anti_flashback", true);
                break;
            case R.id.layout_setting_forbid_user://禁止列表
                goTo(ForbidActivity.class);
                break;
            case R.id.layout_setting_cache: //缓存
                showClearCacheDialog();
                break;
            case R.id.layout_setting_music_cache:
                showClearCacheDialog();
                break;
            case R.id.layout_setting_check_update:
                // Passes false to checkUpdate.
                presenter.getController().checkUpdate(false);
                break;
            case R.id.layout_setting_call_center: //客服
                MobclickAgent.onEvent(getActivity(), "10023", new HashMap<String, String>());
                presenter.getController().getUrlHandler().openUrl("/m/product_channels/service", false);
                break;
            case R.id.layout_setting_about_user: //关于
                MobclickAgent.onEvent(getActivity(), "10024", new HashMap<String, String>());

                presenter.getController().getUrlHandler().openUrl("/m/product_channels/about", false);
                break;
            case R.id.btn_setting_login_out: //退出
                // Leaving the seat may need confirmation first. See logout.
                logout();
                break;
            default:
                break;
        }
    }


    @Override
    public void requestDataFinish() {
        // Only hides the progress dialog shown by startRequestData.
        hideProgress();
    }

    @Override
    public void requestDataFail(String error) {
        hideProgress();
        showToast(error);
    }

    @Override
    public void updateHideDeviceModel(boolean isCheck) {
        // The checkbox state is stored as 2 for true and 1 for false. For example, checking the
        // box stores 2 in both user objects.
        if (isCheck) {
            userDetail.setHide_device_model(2);
            UserManager.getInstance().getCurrentUser().setHide_device_model(2);
            LogUtil.log("XX", "设备显示状态2:" + userDetail.getHide_device_model());
        } else {
            userDetail.setHide_device_model(1);
            UserManager.getInstance().getCurrentUser().setHide_device_model(1);
            LogUtil.log("XX", "设备显示状态3:" + userDetail.getHide_device_model());

        }
    }

    @Override
    public void updateFriendVoiceSetting(int isAccept) {
        // Keeps the local copy and UserManager's user in step, so a later initViews shows the
        // saved value.
        userDetail.setIs_accept_friend_voice(isAccept);
        UserManager.getInstance().getCurrentUser().setIs_accept_friend_voice(isAccept);
    }

    @Override
    public void updateFriendVideoSetting(int isAccept) {
        userDetail.setIs_accept_friend_video(isAccept);
        UserManager.getInstance().getCurrentUser().setIs_accept_friend_video(isAccept);
    }

    @Override
    public void updateAcceptMessage(int isAccept) {
        userDetail.setIs_accept_message(isAccept);
        UserManager.getInstance().getCurrentUser().setIs_accept_message(isAccept);
    }

    /**
     * Type 1 restores the value passed in, and types 2 to 4 flip the control back. A CheckBox
     * fires its change listener on setChecked whenever the state actually changes, so the revert
     * is flagged and the listeners of types 1 and 4 skip the presenter while it runs.
     */
    @Override
    public void onSettingUpdateFailed(String error, boolean isCheck, int type) {
        // Hides the progress dialog and shows the error first. The flag is then raised only around
        // the setChecked calls.
        requestDataFail(error);
        revertingSetting = true;
        if (type == 1) {
            hidePhoneCheck.setChecked(isCheck);
        } else if (type == 2) {
            if (voiceCallSwitch.isChecked()) {
                voiceCallSwitch.setChecked(false);
            } else {
                voiceCallSwitch.setChecked(true);
            }
        } else if (type == 3) {
            if (videoCallSwitch.isChecked()) {
                videoCallSwitch.setChecked(false);
            } else {
                videoCallSwitch.setChecked(true);
            }
        } else if (type == 4) {
            if (acceptMessageCheck.isChecked()) {
                acceptMessageCheck.setChecked(false);
            } else {
                acceptMessageCheck.setChecked(true);
            }
        }
        revertingSetting = false;

    }

    @Override
    public void startRequestData() {
        // Stays visible until requestDataFinish, requestDataFail or netUnablePrompt hides it.
        showProgress(getString(R.string.txt_progress));


    }

    @Override
    public void netUnablePrompt() {
        super.netUnablePrompt();
        // Hides the progress dialog after the base handling, then shows the network message.
        hideProgress();
        showToast(getString(com.app.hx.R.string.net_unable_prompt));
    }

    @Override
    public void onGeneralResult(GeneralResultP generalResultP) {
        // Hides the progress dialog before AppController processes the result.
        requestDataFinish();
        AppController.getInstance().handleGeneralResult(getActivity(), generalResultP);
    }

    @Override
    public void onProductChannelsDetail(ProductChannelsDetailP productChannelsDetailList) {

    }


    private void logout() {
        Map<String, String> map = new HashMap<>();
        map.put("name","退出");
        MobclickAgent.onEvent(getActivity(), "10030",map);
        // With a current seat, logout waits for confirmLeaveSeat. presenter.logout runs only when
        // the callback's object, cast to Boolean, is true. With no seat, logout runs at once.
        if (FRuntimeData.getInstance().getCurrentSeat() != null) {
            AppController.getInstance().confirmLeaveSeat(new DataCallback() {
                @Override
                public void dataCallback(Object object) {
                    handleResult((Boolean) object);
                }


                public void handleResult(Boolean result) {
                    if (result) {
                        presenter.logout();
                    }
                }
            });
        } else {
            presenter.logout();
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment.
     * Messages posted by the worker thread in showClearCacheDialog are handled there, which is
     * where the labels are updated.
     */
    private Handler cleanHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is sent only after a clear whose re-measured size text starts with
                // "0". It shows a toast and refreshes both labels. Message 1 only refreshes the labels.
                case 0:
                    showToast("清理完成");

                case 1:
                    try {
                        // Re-measures the cache after clearing. Both labels get the same value, as
                        // in initViews.
                        cacheText.setText(com.app.yuewangame.chatMessage.widget.CacheUtil.getTotalCacheSize(getActivity()));
                        musicCacheText.setText(com.app.yuewangame.chatMessage.widget.CacheUtil.getTotalCacheSize(getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void showClearCacheDialog() {
        final CommomDialog dialog = new CommomDialog(getActivity(), com.app.hx.R.style.dialog, "确认清除Hi本地缓存数据？", new CommomDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    // The clear and the re-measure run off the calling thread. Any exception is
                    // swallowed, no message is sent, and the labels keep their old text.
                    new Thread() {
                        public void run() {
                            try {
                                com.app.yuewangame.chatMessage.widget.CacheUtil.clearAllCache(getActivity());
                                String dataSize = com.app.yuewangame.chatMessage.widget.CacheUtil.getTotalCacheSize(getActivity());
                                // If the size text does not begin with "0", message 1 is posted:
                                // there is no toast, only a label refresh.
                                if (dataSize.startsWith("0")) {
                                    cleanHandler.sendEmptyMessage(0);
                                } else {
                                    cleanHandler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                    // Dismissed right after the thread starts, without waiting for the clear to
                    // finish.
                    dialog.dismiss();
                }
            }
        });
        // Touching outside the dialog cancels it without calling the confirm branch.
        dialog.setCanceledOnTouchOutside(true);
        dialog.withTitle("清除本地缓存").show();
    }

    /**
     * 获得应用程序的版本名称
     */
    public static String getVersionName(Context context) {
        // Stays empty if the package lookup throws NameNotFoundException.
        String verName = "";
        try {
            // Looks up the app's own package with flags 0, which is enough to read versionName.
            verName = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

}
