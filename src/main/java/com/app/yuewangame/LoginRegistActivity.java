/*
 * Drives phone login by SMS verification code: the user types a phone number, asks the presenter
 * for a code, then logs in with the phone and that code. Every edit in the three fields re-runs
 * afterTextChanged, which decides whether the login button and the get-code link are enabled. A
 * successful code request comes back through onCodeRequested and starts a 60-second countdown that
 * blocks new requests. On login success the phone is stored in shared preferences and the local
 * phone history, the signalling client logs in, and the home screen opens. A popup lists earlier
 * phones through an adapter that shares the lazily created presenter with click handling and
 * getPresenter.
 */
package com.app.yuewangame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.dao.UserNameDao;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.UserPhoneB;
import com.app.util.SharedPrefs;
import com.app.yuewangame.adapter.PhoneListAdapter;
import com.app.yuewangame.iview.LoginRegistView;
import com.app.yuewangame.presenter.LoginRegistPresenter;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.ChannelManager;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.Map;

public class LoginRegistActivity extends YWBaseActivity implements
        TextWatcher, View.OnClickListener, LoginRegistView {

    ImageButton backButton;
    TextView registerText;
    EditText phoneEdit;
    EditText passwordEdit;
    EditText codeEdit;
    TextView getCodeText;
    ImageView arrowImage;
    Button loginButton;
    TextView forgetText;
    ImageButton clearButton;
    LoginRegistPresenter presenter;
    /**
     * Holds the running code countdown so it can be cancelled when a new one starts or the screen
     * is destroyed; it stays null until the first successful code request.
     */
    CountDownTimer countDownTimer;

    private ImageView morePhoneView;
    private ImageView phoneClearView;
    private PopupWindow popupWindow;
    private PhoneListAdapter phoneAdapter;

    @Override
    public BasePresenter getPresenter() {
        return getLoginPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusbar();
        setContentView(R.layout.activity_login_regist);
        MobclickAgent.onEvent(this, "login");
        initViews();
        initPopup();
    }

    /**
     * Creates the presenter on first use and returns the same instance afterwards, so
     * getPresenter, the popup adapter and onClick all work against one presenter, with its stored
     * verify code and phone list.
     */
    public LoginRegistPresenter getLoginPresenter() {
        if (presenter == null) {
            presenter = new LoginRegistPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "login");
        // Cancelling stops the timer's callbacks from touching views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The unchecked cast lets each field take its own View subtype; an id whose view is of another
     * type fails with ClassCastException when it is assigned.
     */
    private <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    private void initViews() {
        backButton = findView(R.id.img_login_finish);
        registerText = findView(R.id.txt_login_phone_register);
        phoneEdit = findView(R.id.edt_login_phone);
        passwordEdit = findView(R.id.edt_login_password);
        codeEdit = findView(R.id.edt_login_code);
        getCodeText = findView(R.id.tv_login_getcode);
        arrowImage = findView(R.id.img_arrow);
        loginButton = findView(R.id.btn_login);
        forgetText = findView(R.id.txt_forget_password);
        clearButton = findView(R.id.img_login_clear);
        phoneClearView = findView(R.id.iv_phone_clear);
        morePhoneView = findView(R.id.iv_more_phone);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        // The login button starts unclickable; afterTextChanged makes it clickable once both the
        // phone and code fields have text.
        loginButton.setClickable(false);
        phoneEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        phoneClearView.setOnClickListener(this);
        morePhoneView.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        // Prefills the last phone saved by onLoginSuccess or onPerfectInfoRequired, with the
        // cursor at the end. The text listener is already attached, so this setText runs
        // afterTextChanged and shows the clear icon and the active code link at once.
        String phone = SharedPrefs.getInstance().getString("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any touch-down that reaches the activity, because no child view consumed it, hides the
        // soft keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // All three field values are read before the switch, even for cases that do not use them.
        String phone = phoneEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        String code = codeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.iv_phone_clear:
                phoneEdit.setText("");
                break;
            case R.id.img_login_finish:
                finish();
                break;
            case R.id.iv_more_phone:
                popupWindow.showAsDropDown(morePhoneView);
                break;
            case R.id.img_login_clear:
                passwordEdit.setText("");
                break;
            case R.id.tv_login_getcode:
                // Only emptiness is checked here, and the untrimmed phone text is passed to the
                // presenter.
                if (phoneEdit.getText().toString().length() > 0) {
                    presenter.requestVerifyCode(phone);
                    Map<String, String> map = new HashMap<>();
                    map.put("src", "获取验证码");
                    MobclickAgent.onEvent(this, "10001", map);
                } else {
                    showToast("请输入手机号！");
                }
                break;
            case R.id.btn_login:
                // Login is refused while the presenter reports an empty verify code. Otherwise the
                // typed code is sent with the phone.
                if (TextUtils.isEmpty(presenter.getVerifyCode())) {
                    showToast("请先获取验证码！");
                } else {
                    presenter.login(phone, code);
                    Map<String, String> map = new HashMap<>();
                    map.put("src", "登陆");
                    MobclickAgent.onEvent(this, "10003", map);
                }
                break;
            case R.id.txt_login_phone_register:
                // Registration replaces this screen, while forgot-password keeps it on the back
                // stack.
                goTo(MobileVerityActivity.class);
                finish();
                break;
            case R.id.txt_forget_password:
                goTo(ForgetPasswordActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Logs the signalling client in with the app id, signalling key and user id (as a string) from
     * the response. It then saves the trimmed phone and resets two preference flags. The phone is
     * added to history only if the DAO query finds no matching entry, so a repeated login adds no
     * duplicate. Finally it clears the channel manager, opens the home screen and finishes with
     * RESULT_OK.
     */
    @Override
    public void onLoginSuccess(UserDetailP p) {
        // 登录信令
        AgoraHelper.getInstance(this)
                .loginSignalWithKey(p.getApp_id(),p.getSignaling_key(),
                        p.getId() + "");
        SharedPrefs.getInstance().putBoolean("perfect_customer", true);
        SharedPrefs.getInstance().putInt("third_auth_record", 0);
        SharedPrefs.getInstance().putString("phone", phoneEdit.getText().toString().trim());
        UserPhoneB userPhoneB = new UserPhoneB();
        userPhoneB.setUser_phone(phoneEdit.getText().toString().trim());
        // The timestamp records when this phone was last used in the history entry.
        userPhoneB.setDate(System.currentTimeMillis());
        if (!UserNameDao.getInstance().query(userPhoneB)) {
            UserNameDao.getInstance().insert(userPhoneB);
        }
        ChannelManager.getInstance().clear();
        goTo(HomeActivity.class);
        // RESULT_OK tells a caller that started this screen for a result that login went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPerfectInfoRequired() {
        SharedPrefs.getInstance().putString("phone", phoneEdit.getText().toString().trim());
        UserForm userForm = new UserForm();
        userForm.user_id = 0;
        goTo(PerfectCustomerActivity.class);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPhoneListChanged() {
        phoneAdapter.notifyDataSetChanged();
        if (presenter.getPhoneList().size() == 0) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPhoneSelected(String phone) {
        popupWindow.dismiss();
        // An empty selection only closes the popup and keeps the current text. A picked phone
        // fills the field with the cursor hidden.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setCursorVisible(false);
        }
    }

    @Override
    public void onCodeRequested() {
        Map<String, String> map = new HashMap<>();
        map.put("src", "获取验证码");
        MobclickAgent.onEvent(this, "10001", map);
        startCountDown();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 判断登录状态
        if ((phoneEdit.length() > 0 && codeEdit.length() > 0)) {
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
        }
        // The clear icon and the code link depend only on whether the phone field has text: the
        // active color and red arrow when it does, the muted color and grey arrow when it is
        // empty.
        if (phoneEdit.length() > 0) {
            phoneClearView.setVisibility(View.VISIBLE);
            getCodeText.setTextColor(Color.parseColor("#FF508D"));
            getCodeText.setClickable(true);
            arrowImage.setImageResource(R.drawable.icon_red_right_arrow);
        } else {
            phoneClearView.setVisibility(View.GONE);
            getCodeText.setTextColor(Color.parseColor("#999999"));
            getCodeText.setClickable(false);
            arrowImage.setImageResource(R.drawable.icon_gray_right_arrow);
        }
    }

    @Override
    public void requestDataFail(String message) {
        // Failures show the server message and close any progress indicator.
        showToast(message);
        hideProgress();
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
    }

    /**
     * Cancels any earlier timer so two never tick together, then counts 60000 ms in 1000 ms steps.
     * Each tick shows whole seconds left, e.g. 45300 ms remaining shows "(45)", and keeps the link
     * unclickable with its arrow hidden.
     */
    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                getCodeText.setClickable(false);
                getCodeText.setTextColor(Color.parseColor("#999999"));
                arrowImage.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                getCodeText.setText("获取验证码");
                arrowImage.setVisibility(View.VISIBLE);
                if (phoneEdit.length() > 0) {
                    getCodeText.setTextColor(Color.parseColor("#FF508D"));
                    getCodeText.setClickable(true);
                    arrowImage.setImageResource(R.drawable.icon_red_right_arrow);
                } else {
                    getCodeText.setTextColor(Color.parseColor("#999999"));
                    getCodeText.setClickable(false);
                    arrowImage.setImageResource(R.drawable.icon_gray_right_arrow);
                }
            }
        }.start();
    }

    /**
     * Builds the phone-history popup once, in onCreate after initViews. The adapter is given the
     * presenter, whose phone list onPhoneListChanged checks. Being focusable and outside-touchable
     * with a background drawable lets a tap outside close the popup.
     */
    public void initPopup() {
        View v = getLayoutInflater().inflate(R.layout.pop_login, null);
        ListView lv = (ListView) v.findViewById(R.id.lv_pop_phone);
        phoneAdapter = new PhoneListAdapter(this, presenter);
        lv.setAdapter(phoneAdapter);
        popupWindow = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
}
