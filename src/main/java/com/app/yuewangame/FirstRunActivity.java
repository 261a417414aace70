/*
 * Shows a first-launch screen with two buttons. One button opens the login screen and the other
 * opens mobile verification; Back closes the screen.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.app.activity.YWBaseActivity;
import com.yougeng.main.R;

public class FirstRunActivity extends YWBaseActivity implements View.OnClickListener {


	Button loginButton;
	Button registerButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusbar();
		setContentView(R.layout.activity_first_run);
		loginButton = (Button) findViewById(R.id.btn_first_login);
		registerButton = (Button) findViewById(R.id.btn_first_register);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id, and any id other than the two buttons falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.btn_first_login:
			goTo(LoginRegistActivity.class);
			break;
		case R.id.btn_first_register:
			goTo(MobileVerityActivity.class);
			break;
		default:
			break;
		}
	}

	// Back closes the screen and reports the key as not handled
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
