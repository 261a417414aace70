/*
 * Runs phone-number registration: the user types a phone number, asks for a verification code,
 * enters that code and a password, ticks the terms box and submits. Clicks go to the presenter,
 * which answers through onCodeSent and onRegisterSuccess. onCodeSent starts a 60-second countdown
 * that blocks resending. One shared text watcher enables the submit button and the code link only
 * while the fields they need hold text. After a successful registration the screen logs into
 * signalling, stores a few preferences, opens the profile-completion screen and closes itself.
 */
package com.app.yuewangame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.model.protocol.LoginRegistP;
import com.app.util.SharedPrefs;
import com.app.yuewangame.iview.MobileVerityView;
import com.app.yuewangame.presenter.MobileVerityPresenter;
import com.io.agoralib.AgoraHelper;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.Map;

public class MobileVerityActivity extends YWBaseActivity implements View.OnClickListener, MobileVerityView {

    EditText phoneEdit, codeEdit, passwordEdit;

    TextView getCodeText, privacyText, treatyText, hintText;

    Button nextButton;

    ImageButton clearButton;

    ImageView finishImage, arrowImage;

    MobileVerityPresenter presenter;

    CheckBox treatyCheckBox;

    /**
     * Holds the running resend countdown. It is replaced on each code request and cancelled in
     * onDestroy, so no tick touches the views after the screen is gone.
     */
    CountDownTimer countDownTimer;

    private ImageView phoneClearImage;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_mobile_verity);
        super.onCreateContent(savedInstanceState);
        MobclickAgent.onEvent(this, "register");
        initViews();
        presenter = new MobileVerityPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "register");
        if (countDownTimer != null) countDownTimer.cancel();
    }

    //隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // An activity's onTouchEvent only receives touches that no child view consumed, so this
        // hides the keyboard when the user taps empty space; the event is still passed on to the
        // base class.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                // The flag 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }
        }
        return super.onTouchEvent(motionEvent);
    }


    /**
     * Unchecked cast: the target type is inferred from the assignment, so an id bound to a
     * different widget type throws ClassCastException where the result is stored.
     */
    private <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    private void initViews() {
        phoneEdit = findView(R.id.edt_register_phone);
        codeEdit = findView(R.id.edt_register_code);
        getCodeText = findView(R.id.tv_register_getcode);
        arrowImage = findView(R.id.img_arrow);
        passwordEdit = findView(R.id.edt_register_password);
        nextButton = findView(R.id.btn_register_next);
        privacyText = findView(R.id.tv_register_yinsi);
        clearButton = findView(R.id.img_register_clear);
        finishImage = findView(R.id.img_details_finish);
        treatyText = findView(R.id.tv_register_treaty);
        treatyCheckBox = findView(R.id.cbx_treaty);
        phoneClearImage = findView(R.id.iv_phone_clear);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        getCodeText.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it.
        // Here and for the submit button below, this keeps the control inert until the text
        // watcher enables it.
        getCodeText.setClickable(false);
        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        finishImage.setOnClickListener(this);
        nextButton.setClickable(false);
        privacyText.setOnClickListener(this);
        treatyText.setOnClickListener(this);
        phoneClearImage.setOnClickListener(this);
        // One watcher serves all three fields; it reads every field itself, so it does not matter
        // which one fired.
        VerityTextWatcher verityTextWatcher = new VerityTextWatcher();
        phoneEdit.addTextChangedListener(verityTextWatcher);
        codeEdit.addTextChangedListener(verityTextWatcher);
        passwordEdit.addTextChangedListener(verityTextWatcher);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.img_details_finish:
                finish();
                break;
            case R.id.iv_phone_clear:
                phoneEdit.setText("");
                break;
            case R.id.img_register_clear:
                passwordEdit.setText("");
                break;
            case R.id.tv_register_getcode:
                // Only emptiness is checked, not the number format.
                if (phoneEdit.getText().toString().length() > 0) {
                    // The countdown is not started here; it only begins when the presenter calls
                    // onCodeSent.
                    presenter.getVerifyCode(phone);
                    Map<String, String> maps = new HashMap<>();
                    maps.put("src", "获取验证码");
                    MobclickAgent.onEvent(
                            this,
                            "10001", maps);
                } else showToast("请输入手机号！");
                break;
            case R.id.btn_register_next:
                // The button is enabled by phone and code alone, so the terms box is checked only
                // here; an unchecked box gives a toast instead of a request.
                if (treatyCheckBox.isChecked()) {
                    presenter.register(phone, password, verifyCode);
                } else showToast("请勾选用户使用条款和隐私政策");
                break;
            case R.id.tv_register_treaty:
                presenter.getAppController().getFunctionRouter().openWebPage("/m/product_channels/user_agreement", true);
                break;
            case R.id.tv_register_yinsi:
                presenter.getAppController().getFunctionRouter().openWebPage("/m/product_channels/privacy_agreement", true);
                break;
            default:
                break;
        }
    }

    public void startCountDown() {
        // Cancelling the earlier timer first keeps two timers from writing the same label.
        if (countDownTimer != null) countDownTimer.cancel();
        // 60 000 ms in all, ticking every 1 000 ms. The label shows whole seconds by integer
        // division: for example, 45 300 ms left shows 45.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setText("重发(" + millisUntilFinished / 1000 + ")秒");
                // Re-applied on every tick, so the link is blocked again within a second even if
                // the text watcher made it clickable.
                getCodeText.setClickable(false);
                getCodeText.setBackground(getResources().getDrawable(R.drawable.shape_verity_code_bg));
                getCodeText.setTextColor(Color.parseColor("#FF666666"));

            }

            @Override
            public void onFinish() {
                getCodeText.setText("获取验证码");
                // When time runs out the link becomes clickable again with the active style,
                // whatever the phone field holds.
                getCodeText.setClickable(true);
                getCodeText.setBackground(getResources().getDrawable(R.drawable.shape_third_login));
                getCodeText.setTextColor(Color.parseColor("#F45189"));
            }
        }.start();
    }

    @Override
    public void onCodeSent() {
        startCountDown();
    }

    @Override
    public void onRegisterSuccess(LoginRegistP loginRegistP) {
        // Signs in to signalling with the app id and key from the response; the numeric user id
        // becomes a string by concatenation with "".
        AgoraHelper.getInstance(this).loginSignalWithKey(loginRegistP.getApp_id(), loginRegistP.getSignaling_key(), "" + loginRegistP.getId());
        // Marks the profile as not yet completed and resets the third-party auth record before the
        // profile screen opens. The trimmed phone number is stored under "phone".
        SharedPrefs.getInstance().putBoolean("perfect_customer", false);
        SharedPrefs.getInstance().putInt("third_auth_record", 0);
        SharedPrefs.getInstance().putString("phone",phoneEdit.getText().toString().trim());
        goTo(PerfectCustomerActivity.class);
        Map<String, String> maps = new HashMap<>();
        MobclickAgent.onEvent(
                MobileVerityActivity.this,
                "10002", maps);
        // Finishing removes this screen, so going back from the profile screen does not return
        // here.
        this.finish();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Enables submit only when both phone and code are non-empty; the password does not count. The
     * phone field alone drives the code link, its arrow icon and the phone clear button.
     */
    class VerityTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (phoneEdit.length() > 0
                    && codeEdit.length() > 0) {
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
            } else {
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
            }
            if (phoneEdit.length() > 0) {
                phoneClearImage.setVisibility(View.VISIBLE);
                getCodeText.setTextColor(Color.parseColor("#FF508D"));
                getCodeText.setClickable(true);
                arrowImage.setImageResource(R.drawable.icon_red_right_arrow);
            } else {
                phoneClearImage.setVisibility(View.GONE);
                getCodeText.setTextColor(Color.parseColor("#999999"));
                getCodeText.setClickable(false);
                arrowImage.setImageResource(R.drawable.icon_gray_right_arrow);
            }

        }
    }


}
