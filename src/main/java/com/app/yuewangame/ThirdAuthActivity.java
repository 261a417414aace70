/*
 * Login screen with three routes: account login, registration, and third-party authorization
 * through ShareManager. A platform icon click stores the chosen platform in lastAuthRecord and
 * checks that the platform app is installed and the terms box is ticked. It then authorizes and
 * hands the returned ThirdAuthB, with that record, to the presenter's thirdLogin. The presenter
 * answers through onLoginSuccess, onNeedPerfectInfo or requestDataFail. Each of these clears the
 * ShareManager loading state that the auth callback set. Results from the login and register
 * screens either close this screen or go to ShareManager.
 */
package com.app.yuewangame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.ThirdAuthB;
import com.app.util.SharedPrefs;
import com.app.utils.CommonUtils;
import com.app.yuewangame.iview.ThirdAuthView;
import com.app.yuewangame.presenter.ThirdAuthPresenter;
import com.io.agoralib.ChannelManager;
import com.umeng.share.ThirdAuthCallback;
import com.umeng.share.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yougeng.main.R;

public class ThirdAuthActivity extends YWBaseActivity implements View.OnClickListener, ThirdAuthView {

	private Button loginButton;
	private TextView registerText;
	private ImageView qqLoginIcon;
	private ImageView weiboLoginIcon;
	private ImageView wxLoginIcon;
	private TextView thirdTermsText;
	private CheckBox checkBox;
	private TextView privacyTermsText;
	private TextView record1Text;
	private TextView record2Text;
	private TextView record3Text;

	private ThirdAuthPresenter presenter;

	/**
	 * 0 means no platform recorded. onClick sets 1 for WEIXIN, 2 for SINA and 3 for QQ, and this
	 * value goes to thirdLogin.
	 */
	private int lastAuthRecord = 0;


	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setTransparentStatusbar();
		setContentView(R.layout.activity_thirdauth);
		super.onCreateContent(savedInstanceState);
		initViews();
		bindListeners();
	}

	private void initViews() {
		loginButton = findViewById(R.id.btn_login);
		registerText = findViewById(R.id.tv_register);
		qqLoginIcon = (ImageView) findViewById(R.id.txt_qq_login);
		weiboLoginIcon = (ImageView) findViewById(R.id.txt_weibo_login);
		wxLoginIcon = (ImageView) findViewById(R.id.txt_wx_login);
		thirdTermsText = findViewById(R.id.txt_third_terms);
		checkBox = findViewById(R.id.check_box);
		privacyTermsText = findViewById(R.id.txt_yinsi_terms);
		record1Text = findViewById(R.id.txt_record_1);
		record2Text = findViewById(R.id.txt_record_2);
		record3Text = findViewById(R.id.txt_record_3);

		// The stored value selects which record label to show. 0 or any value outside 1 to 3 shows
		// none.
		lastAuthRecord = SharedPrefs.getInstance().getInt("third_auth_record");
		if(lastAuthRecord == 1) {
			record1Text.setVisibility(View.VISIBLE);
		} else if(lastAuthRecord == 2) {
			record2Text.setVisibility(View.VISIBLE);
		} else if(lastAuthRecord == 3) {
			record3Text.setVisibility(View.VISIBLE);
		}
	}

	private void setTermsText() {
		thirdTermsText.setText(
				CommonUtils.getColorStateText(
						getResources()
								.getColor(com.app.hx.R.color.color_sure_dialog),
				thirdTermsText.getText().toString(),
						getString(R.string.string_third_user_terms)));
	}

	private void bindListeners() {
		this.loginButton.setOnClickListener(this);
		this.registerText.setOnClickListener(this);
		// Each tag carries the icon's SHARE_MEDIA, so onClick reads the platform from the view.
		// That same value is passed to isInstalled and authorize.
		qqLoginIcon.setTag(SHARE_MEDIA.QQ);
		weiboLoginIcon.setTag(SHARE_MEDIA.SINA);
		wxLoginIcon.setTag(SHARE_MEDIA.WEIXIN);
		qqLoginIcon.setOnClickListener(this);
		weiboLoginIcon.setOnClickListener(this);
		wxLoginIcon.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		privacyTermsText.setOnClickListener(this);
		thirdTermsText.setOnClickListener(this);
	}


	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			// One presenter instance, created on first call, is the one onClick and the auth
			// callback use through the field.
			presenter = new ThirdAuthPresenter(this);
		}
		return presenter;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Login and register both start with request code 450. onActivityResult closes this screen
		// when either returns RESULT_OK.
		if (id == R.id.btn_login) {
			//直接登录
			goToForResult(LoginRegistActivity.class, 450);
		} else if (id == R.id.tv_register) {
			//注册
			goToForResult(MobileVerityActivity.class, 450);
		} else if (id == R.id.txt_qq_login || id == R.id.txt_weibo_login || id == R.id.txt_wx_login) {
			//微信、qq 、新浪微博
			boolean isCheck = checkBox.isChecked();
			String isinstall = null;
			// The type is read from the tag that bindListeners set, so for these three ids it is
			// one of the three platforms.
			SHARE_MEDIA type = (SHARE_MEDIA) v.getTag();
			if (type.equals(SHARE_MEDIA.WEIXIN)) {
				isinstall = "请先安装微信";
				lastAuthRecord = 1;
			}
			else if (type.equals(SHARE_MEDIA.SINA)) {
				isinstall = "请先安装微博";
				lastAuthRecord = 2;
			}
			else if (type.equals(SHARE_MEDIA.QQ)) {
				isinstall = "请先安装QQ";
				lastAuthRecord = 3;
			}
			// If the ShareManager check fails, the toast shows the message for the platform chosen above.
			// Failing it takes priority over the terms checkbox.
			if (ShareManager.getInstance().isInstalled(this, type)) {
				if (isCheck) {
					// The callback reads lastAuthRecord when it fires, so it sends the platform of
					// the latest click. It turns on loading before the login request.
					ShareManager.getInstance().authorize(this, (SHARE_MEDIA) v.getTag(),
							new ThirdAuthCallback() {
								@Override
								public void onAuthComplete(ThirdAuthB client) {
									ShareManager.getInstance().setLoading(true);
									presenter.thirdLogin(client, lastAuthRecord);
								}
							});
				} else
					this.showToast("亲，请勾选并同意用户条款哟");
			} else {
				Toast.makeText(getApplicationContext(), isinstall, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.txt_yinsi_terms) {
			presenter.getController().getFunctionRouter().openWebPage("/m/product_channels/privacy_agreement", true);
		} else if (id == R.id.txt_third_terms) {
			presenter.getController().getFunctionRouter().openWebPage("/m/product_channels/user_agreement", true);
		}
	}

	/**
	 * 第三方授权成功之后自动登录
	 */
	@Override
	public void onLoginSuccess() {
		ShareManager.getInstance().setLoading(false);
		ChannelManager.getInstance().onLogin();
		// After a successful login the home screen opens and this screen closes, so back does not
		// return here.
		goTo(HomeActivity.class);
		finish();
	}

	@Override
	public void onNeedPerfectInfo() {
		ShareManager.getInstance().setLoading(false);
		UserForm form = new UserForm();
		// The form carries a fixed nickname into PerfectCustomerActivity, which opens in place of
		// this screen.
		form.nickName = "第三方";
		goTo(PerfectCustomerActivity.class, form);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from login or register closes this screen. Every other result, including a
		// non-OK 450, is forwarded to ShareManager.
		if (requestCode == 450
				&& resultCode == Activity.RESULT_OK) {
			this.finish();
		} else {
			ShareManager.getInstance().onActivityResult2(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ShareManager's release2 runs after the base teardown each time the screen is destroyed.
		ShareManager.getInstance().release2(this);
	}

	@Override
	public void requestDataFail(String message) {
		showToast(message);
		// Clears the loading state that onAuthComplete set, after the failure message is shown.
		ShareManager.getInstance().setLoading(false);
	}

}
