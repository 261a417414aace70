/*
 * Hosts a web page and bridges its events to native controls and to the shared FRuntimeData.
 * onPageFinish stores the open_mobile_event query parameter of each loaded URL. While that value
 * is 1, the close and back actions, web status 4, shakes and speaker volume readings are passed to
 * the page as JavaScript calls. Otherwise the close button and an unconsumed back press finish the
 * activity. Each close request sent to the page also schedules a 500 ms check on hander, which
 * closes through the app's URL router unless the page has taken control. onDestroy cancels pending
 * hander work and releases the widget.
 */
package com.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.SpeakerController;
import com.app.listener.ShakeListener;
import com.app.listener.HelperListener;
import com.app.model.FRuntimeData;
import com.app.model.form.WebForm;
import com.app.widget.CoreWidget;
import com.app.widget.webwidgetoriginal.WebWidget;
import com.app.widget.webwidgetoriginal.WebWidgetListener;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

public class WebActivityOriginal extends BaseCameraActivity implements
		ShakeListener.ShakeCallback, HelperListener, WebWidgetListener {
	private WebWidget webWidget = null;
	private View netErrorView = null;
	private Button btnRefresh = null;
	private MyHander hander = new MyHander(this);

	/**
	 * Holds the activity only through a WeakReference, so a message delivered after the activity
	 * has been collected is dropped at the null check.
	 */
	private static class MyHander extends Handler {
		private WeakReference<WebActivityOriginal> mActivity = null;
		public MyHander(WebActivityOriginal activity) {
			mActivity = new WeakReference<WebActivityOriginal>(activity);
		};

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WebActivityOriginal activity = mActivity.get();
			if(activity == null){
				return;
			}
			// Only WebActionCloseForJS is handled, and it closes through the main controller's URL
			// router instead of calling finish.
			if (msg.what == WebActionCloseForJS) {
				AppController.getMainController().getUrlRouter().openUrl("app://close/web/game/local");
			}
		}
	}

	private static final int WebActionCloseForJS = 1;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_network_error) {
				refresh();
			} else if (v.getId() == R.id.view_top_left) {
				backAction();

			} else if (v.getId() == R.id.view_top_right) {
				// With page events on, the page is first asked to close itself. If after 500 ms JS
				// control is still off and the current room id is 0, the close message is sent.
				// Any other value finishes the activity at once.
				if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
					webWidget.executeJs("javascript:appCloseWebView()");
					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!FRuntimeData.getInstance().isJsControl()
									&& FRuntimeData.getInstance()
									.getCurrentRoomId() == 0) {
								hander.sendEmptyMessage(WebActionCloseForJS);
							}
						}
					}, 500);
				} else {
					finish();
				}
			} else if(v.getId() == R.id.img_web_back){ // 全屏返回按钮
				backAction();
			}
		}
	};

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_webold);
		// addViewAction attaches listeners to btnRefresh and img_back_full_screen, so these
		// lookups must run before it or it throws NullPointerException.
		netErrorView = this.findViewById(R.id.network_error);
		btnRefresh = (Button) this.findViewById(R.id.btn_network_error);
		img_back_full_screen = (ImageView) findViewById(R.id.img_web_back);
		findViewById(R.id.title_details);
		// The listener is only created here; it is started in onResume and stopped in onPause and
		// onDestroy.
		shakeListener = new ShakeListener(this);
		shakeListener.setCallback(this);
		super.onCreateContent(savedInstanceState);

	}

	@Override
	protected CoreWidget onCreateWidget() {
		webWidget = (WebWidget) findViewById(R.id.widget_web);
		webWidget.init(this, "", true);
		return webWidget;
	}

	@Override
	protected void addViewAction() {
		btnRefresh.setOnClickListener(onClickListener);

		setLeftPic(R.drawable.icon_back_finish, onClickListener);
		setRightPic(R.drawable.icon_close, onClickListener);
		SpeakerController.getInstance().addListener(this);

		img_back_full_screen.setOnClickListener(onClickListener);
	}

	/**
	 * 刷新页面
	 */
	private void refresh() {
		netErrorView.setVisibility(View.GONE);
		webWidget.setVisibility(View.VISIBLE);
		webWidget.reload();
	}

	@Override
	public WebForm getForm() {
		return (WebForm) getParam();
	}

	@Override
	public void onFinish() {
		finish();
	}

	@Override
	public void webError() {
		netErrorView.setVisibility(View.VISIBLE);
		webWidget.setVisibility(View.GONE);
	}

	@Override
	public void title(String title) {
		this.setTitle(title);
	}

	/**
	 * Returns true only for status 2, or for status 4 while open_mobile_event is 1; the latter
	 * also asks the page to close with the same 500 ms fallback. For example, status 4 with the
	 * value -1 returns false and runs no JavaScript.
	 */
	@Override
	public boolean onWebViewStatus(int status) {
		boolean ret = true;
		if (status == 4) {
			if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
				webWidget.executeJs("javascript:appCloseWebView()");
				hander.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!FRuntimeData.getInstance().isJsControl()
								&& FRuntimeData.getInstance()
										.getCurrentRoomId() == 0) {
							hander.sendEmptyMessage(WebActionCloseForJS);
						}
					}
				}, 500);
			} else {
				ret = false;
			}
		} else if (status != 2) {
			ret = false;
		}
		return ret;
	}

	@Override
	public void getPicture(DataCallback<String> callback) {
		takePicture(callback, CropActivity.class, 0);
	}

	@Override
	public void onPageFinish(WebView view) {
		if (view != null) {
			String url = view.getUrl();
			if (url != null) {
				Uri parsedUri = null;
				try {
					parsedUri = Uri.parse(url);
				} catch (UnsupportedOperationException e) {
				}

				// getQueryParameter throws UnsupportedOperationException on non-hierarchical URIs
				// such as "mailto:x", so those are filtered out here; they reset the value and
				// close the activity.
				if (parsedUri != null && parsedUri.isHierarchical()) {
					String result = parsedUri
							.getQueryParameter("open_mobile_event");
					if (!TextUtils.isEmpty(result)) {
						try {
							int vResult = Integer.parseInt(result);
							FRuntimeData.getInstance().setOpen_mobile_event(
									vResult);
						} catch (Exception e) {
							FRuntimeData.getInstance()
							.setOpen_mobile_event(-1);
						}
					} else {
						FRuntimeData.getInstance().setOpen_mobile_event(-1);
					}
				} else {
					FRuntimeData.getInstance().setOpen_mobile_event(-1);
					finish();
				}
			} else {
				FRuntimeData.getInstance().setOpen_mobile_event(-1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppController.getInstance().onActivityResult(requestCode, resultCode,
				data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().destroy();
		if (shakeListener != null) {
			shakeListener.stop();
		}
		SpeakerController.getInstance().removeListener();
		// Drops pending 500 ms checks and queued close messages so none of them runs after
		// destroy. JS control is reset because FRuntimeData is shared through getInstance and the
		// flag would otherwise carry over to the next page.
		hander.removeCallbacksAndMessages(null);
		FRuntimeData.getInstance().setJsControl(false);
		webWidget.release();
		super.onDestroy();
	}

	private ShakeListener shakeListener;

	@Override
	public void onShake() {
		if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
			if (webWidget != null) {
				webWidget.executeJs("javascript:shakePhoneCallback()");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shakeListener != null) {
			shakeListener.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (shakeListener != null) {
			shakeListener.stop();
		}
	}

	@Override
	public void onAudioVolumeIndication(List<Integer> result) {
		if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
			if (webWidget != null) {
				// Readings are sent only when the list is non-empty. Gson turns [3, 10] into
				// "[3,10]", so the page receives listenerById([3,10]).
				if (result != null && result.size() > 0) {
					String json = new Gson().toJson(result);
					if (!TextUtils.isEmpty(json)) {
						webWidget.executeJs("javascript:listenerById("
								+ json + ")");
					}

				}
			}
		}
	}

	private ImageView img_back_full_screen;
	
	/**
	 * FULL SCREEN EVENT
	 * hides the title bar and shows the full screen back button
	 */
	@Override
	public void webFullScreen() {
		// Hides the title bar if the layout has one and shows the full-screen back button, which
		// backAction handles like the top-left button.
		View titleView = findViewById(R.id.title_details);
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
		img_back_full_screen.setVisibility(View.VISIBLE);
	}
	
	/**
	 * BACK BUTTON ACTION
	 * goes back in the web page, otherwise asks the page to close or finishes
	 */
	private void backAction() {
		// The widget gets the back key first. Only if it does not consume it is the page asked to
		// close, with the 500 ms fallback, or the activity finished.
		if (!webWidget.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
			if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
				webWidget.executeJs("javascript:appCloseWebView()");
				hander.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!FRuntimeData.getInstance().isJsControl()
								&& FRuntimeData.getInstance()
										.getCurrentRoomId() == 0) {
							hander.sendEmptyMessage(WebActionCloseForJS);
						}
					}
				}, 500);

			} else {
				finish();
			}
		}
	}

}
