/*
 * A phone, SMS code and password form that works in one of two modes. A non-empty click_from in
 * the UserForm param selects password reset: codes are requested as "reset_password" and the form
 * goes to submitRegisterInfo. Otherwise the screen works as SMS login: codes are requested as
 * "login" and the form goes to register. After a code request, the presenter calls
 * onVerifyCodeReceived, which keeps the SMS token, and onCodeSent, which starts a 60-second resend
 * lockout. Success ends in onLoginSuccess, which saves preferences and opens HomeActivity, or in
 * onPasswordReset, which closes the screen.
 */
package com.app.yuewangame;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.MobileVerifyCodeP;
import com.app.model.protocol.bean.RegisterB;
import com.app.util.SharedPrefs;
import com.app.yuewangame.iview.IForgetPasswordView;
import com.app.yuewangame.presenter.RegisterPresenter;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends YWBaseActivity implements
		TextWatcher, View.OnClickListener, IForgetPasswordView {

	EditText phoneEdit;
	EditText codeEdit;
	Button getCodeButton;
	EditText passwordEdit;
	Button submitButton;
	ImageButton clearPasswordButton;
	/**
	 * Holds the last verify-code response. Its SMS token is attached on submit, and it stays null
	 * until a code has been received.
	 */
	MobileVerifyCodeP mobileVerifyCode;
	private ImageView clearPhoneView;
	RegisterPresenter presenter;

	ImageView finishButton;

	CountDownTimer countDownTimer;

	RegisterB registerBean;

	/**
	 * Empty selects login mode and non-empty selects reset mode. A null click_from from the param
	 * is treated like empty by TextUtils.isEmpty.
	 */
	private String clickFrom = "";

	@Override
	public BasePresenter getPresenter() {
		// Delegates to the lazy getter so that only one presenter is created. onClick uses the
		// presenter field directly, so it relies on this having run first.
		return getPresenterInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceData) {
		super.onCreate(savedInstanceData);
		setTransparentStatusbar();
		if (getParam() != null) {
			clickFrom = ((UserForm) getParam()).click_from;
		}
		setContentView(R.layout.activity_forget_password);
		initViews();
	}

	public RegisterPresenter getPresenterInstance() {
		if (presenter == null) {
			presenter = new RegisterPresenter(this);
		}
		return presenter;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	private void initViews() {
		phoneEdit = findView(R.id.edt_forget_phone);
		codeEdit = findView(R.id.edt_forget_code);
		getCodeButton = findView(R.id.btn_forget_getcode);
		passwordEdit = findView(R.id.edt_forget_password);
		submitButton = findView(R.id.btn_forget_login);
		clearPasswordButton = findView(R.id.img_forget_clear);
		finishButton = findView(R.id.img_forget_finish);
		clearPhoneView = findView(R.id.iv_phone_clear);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);
		clearPasswordButton.setOnClickListener(this);
		// This must follow setOnClickListener, which makes a view clickable. afterTextChanged
		// enables the button only once all three fields have text.
		submitButton.setClickable(false);
		finishButton.setOnClickListener(this);
		clearPhoneView.setOnClickListener(this);
		// Prefills the phone number that onLoginSuccess saved after the last success and places
		// the cursor after it.
		String str = SharedPrefs.getInstance().getString("phone");
		if (!TextUtils.isEmpty(str)) {
			phoneEdit.setText(str);
			phoneEdit.setSelection(str.length());
		}
		registerBean = new RegisterB();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A touch that reaches the activity itself, such as a tap on empty space, hides the soft
		// keyboard on ACTION_DOWN.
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
		String mobile = phoneEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		String code = codeEdit.getText().toString();
		switch (v.getId()) {
		case R.id.img_forget_finish:
			finish();
			break;
		case R.id.iv_phone_clear:
			phoneEdit.setText("");
			break;
		case R.id.btn_forget_getcode:
			// An empty phone only shows a toast. Otherwise a code is requested for the current
			// mode and an analytics event is logged.
			if (!TextUtils.isEmpty(mobile)) {
				if (!TextUtils.isEmpty(clickFrom)) {
					presenter.requestVerifyCode(mobile, "reset_password");
				} else {
					presenter.requestVerifyCode(mobile, "login");
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("src", "获取验证码");
				MobclickAgent.onEvent(this, "10001", map);
			} else {
				showToast("请输入手机号！");
			}
			break;
		case R.id.img_forget_clear:
			passwordEdit.setText("");
			break;
		case R.id.btn_forget_login:
			registerBean.setMobile(mobile);
			registerBean.setPassword(pwd);
			registerBean.setAuth_code(code);
			// If no code response has arrived yet, the request is sent with an empty SMS token.
			if (mobileVerifyCode != null) {
				registerBean.setSms_token(mobileVerifyCode.getSms_token());
			} else {
				registerBean.setSms_token("");
			}
			if (!TextUtils.isEmpty(clickFrom)) {
				presenter.submitRegisterInfo(registerBean);
			} else {
				presenter.register(registerBean);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onVerifyCodeReceived(MobileVerifyCodeP verifyCode) {
		mobileVerifyCode = verifyCode;
		showToast("验证码已发送，请查收！！！");
		requestDataFinish();
	}

	@Override
	public void onLoginSuccess() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("src", "忘记密码");
		MobclickAgent.onEvent(this, "10004", map);
		SharedPrefs.getInstance().putBoolean("perfect_customer", true);
		SharedPrefs.getInstance().putInt("third_auth_record", 0);
		// The trimmed phone is saved so that initViews can prefill it the next time.
		SharedPrefs.getInstance().putString("phone", phoneEdit.getText().toString().trim());
		goTo(HomeActivity.class);
		finish();
	}

	@Override
	public void onCodeSent() {
		startCountDown();
	}

	@Override
	public void onPasswordReset() {
		showToast("重置密码成功！");
		requestDataFinish();
		finish();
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
		// This runs for an edit to any of the three watched fields and recomputes all button
		// states from the current lengths. For example, phone and password filled with the code
		// empty leaves submit grey and unclickable.
		if (phoneEdit.length() > 0 && codeEdit.length() > 0
				&& passwordEdit.length() > 0) {
			submitButton.setBackground(getResources().getDrawable(
					R.drawable.selector_perfect_btn));
			submitButton.setClickable(true);
		} else {
			submitButton.setBackground(getResources().getDrawable(
					R.drawable.shape_loginregister_btn));
			submitButton.setClickable(false);
		}
		if (phoneEdit.length() > 0) {
			clearPhoneView.setVisibility(View.VISIBLE);
		} else {
			clearPhoneView.setVisibility(View.GONE);
		}
		if (passwordEdit.length() > 0) {
			clearPasswordButton.setVisibility(View.VISIBLE);
		} else {
			clearPasswordButton.setVisibility(View.GONE);
		}
	}

	public void startCountDown() {
		// Counts 60 seconds in 1-second ticks. Integer division floors the remaining time, so
		// 59400 ms shows 59. The button stays disabled during ticks and is restored with its
		// original label and colour in onFinish.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				getCodeButton.setText("重发(" + millisUntilFinished / 1000 + ")秒");
				getCodeButton.setClickable(false);
				getCodeButton.setBackground(getResources().getDrawable(
						R.drawable.shape_verity_code_bg));
				getCodeButton.setTextColor(Color.parseColor("#FF666666"));
			}

			@Override
			public void onFinish() {
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
				getCodeButton.setBackground(getResources().getDrawable(
						R.drawable.shape_third_login));
				getCodeButton.setTextColor(Color.parseColor("#F45189"));

			}
		}.start();
	}

	@Override
	public void requestDataFail(String error) {
		showToast(error);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from touching the views of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
