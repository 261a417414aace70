/*
 * Runs the launch screen: it makes the window translucent and full screen, registers itself as the
 * splash-ad listener, and waits for the base launch class to call startFinish. If other activities
 * sit below it in the task, it only routes the launch link's room and closes. Otherwise it asks
 * the presenter for start data and may set up a splash ad. The ad callbacks and the presenter end
 * in navigateNext, which picks the next screen from the session id and two SharedPrefs flags. A
 * numeric room_id from the launch Uri is passed on to HomeActivity.
 */
package com.app.yuewangame;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.CoreLaunchActivity;
import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.gdtunionlib.GDTUnionController;
import com.app.gdtunionlib.IGDTSplashListener;
import com.app.presenter.BasePresenter;
import com.app.model.FRuntimeData;
import com.app.model.RuntimeData;
import com.app.util.LogUtil;
import com.app.util.SharedPrefs;
import com.app.yuewangame.iview.SplashView;
import com.app.yuewangame.presenter.SplashPresenter;
import com.qq.e.comm.util.AdError;
import com.yougeng.main.R;

public class SplashActivity extends CoreLaunchActivity implements IGDTSplashListener, SplashView {

    /**
     * onADTick fills this with the whole seconds left, placed after a line break under the label.
     */
    private static final String SKIP_TEXT_FORMAT = "跳过\n %d ";
    private TextView skipView;
    private ImageView logoView;
    private ViewGroup adContainer;

    //广告开始展示的时间
    private long adStartTime = 0L;
    //广告最短展示时间
    private long minDisplayTime = 2000L;

    private SplashPresenter presenter;

    @Override
    public BasePresenter getPresenter() {
        // Lazy creation in providePresenter means getPresenter and loadAd share one
        // SplashPresenter.
        return providePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // 设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_splash);
        super.onCreateContent(savedInstanceState);
        // Views are looked up only after setContentView has inflated the layout that holds them.
        adContainer = findViewById(R.id.layout_splash_ad);
        skipView = findViewById(R.id.skip_view);
        logoView = findViewById(R.id.img_logo);
        // Registers this activity for the ad callbacks below: onADPresent, onNoAD, onADDismissed
        // and onADTick.
        GDTUnionController.Companion.setCtx(this).setListener(this);
    }

    @Override
    protected void startFinish(boolean isStart) {
        // When the activity is not the task root, it was started over screens that are already
        // open. No ad or navigation runs then; only the link's room is opened through the router.
        if (!isTaskRoot()) {
            handleDeepLink();
            finish();
        } else {
            loadAd();
            // The splash view is set up only when sid is non-empty and holds 's' at index 1 or
            // later. For example, "as1" passes, while "s12" (index 0) fails. navigateNext applies
            // the same test.
            if (!TextUtils.isEmpty(RuntimeData.getInstance().getSid()) && RuntimeData.getInstance().getSid().indexOf('s') > 0)
                GDTUnionController.Companion.getSplashAd().initSplashView(this, adContainer, skipView);
        }
    }

    private void loadAd() {
        // Relies on presenter having been created through getPresenter or providePresenter;
        // otherwise this call fails on null.
        presenter.loadStartData();
    }

    @Override
    public void startAd() {
        loadAd();
    }

    @Override
    public void navigateNext() {

        // Checks run in this order. A failing sid test goes to ThirdAuthActivity. If third_auth is
        // set, HomeActivity is next. If perfect_customer is unset, PerfectCustomerActivity is
        // next. Otherwise HomeActivity. For example, sid "abs" with third_auth false and
        // perfect_customer true reaches the last branch.
        if (TextUtils.isEmpty(RuntimeData.getInstance().getSid()) || RuntimeData.getInstance().getSid().indexOf('s') <= 0) {
            goTo(ThirdAuthActivity.class);
        } else if(SharedPrefs.getInstance().getBoolean("third_auth")) {
            goTo(HomeActivity.class, roomLinkForm());
        } else if(!SharedPrefs.getInstance().getBoolean("perfect_customer")){
            goTo(PerfectCustomerActivity.class);
        } else {
            // On a cold start no home screen is up to take handleDeepLink's room request: the room
            // link goes with the home screen, which opens the room itself once it is up.
            goTo(HomeActivity.class, roomLinkForm());
        }
        // Closes the splash in every branch, so going back from the next screen does not return
        // here.
        finish();
    }

    /**
     * 实例化Presenter
     */
    public SplashPresenter providePresenter() {
        if (presenter == null) {
            presenter = new SplashPresenter(this,this);
        }
        return presenter;
    }

    public void handleDeepLink() {
        Intent intent = getIntent();
        if (intent != null) {
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            String deepLink = "";

            if (uri != null) {
                String host = uri.getHost();
                deepLink = intent.getDataString();

                String roomId = uri.getQueryParameter("room_id");
                String otherId = uri.getQueryParameter("user_id");

                if (!TextUtils.isEmpty(roomId)) {
                    try {
                        deepLink = "app://rooms/detail?id=" + Integer.parseInt(roomId);
                        AppController.getRouter().openUrl(deepLink);
                    } catch (Exception e) {
                        // nothing to do
                    }

                }

            }
        }
    }

    /** The start link's room as the home screen reads it (client_url app://rooms/detail?id=N), or null */
    private UserForm roomLinkForm() {
        // Returns null when there is no intent, no data Uri, or a room_id that is empty or not all
        // digits. "-5" is rejected here even though parseInt in handleDeepLink accepts it. "007"
        // is kept as written.
        Uri uri = getIntent() == null ? null : getIntent().getData();
        String roomId = uri == null ? null : uri.getQueryParameter("room_id");
        if (TextUtils.isEmpty(roomId) || !TextUtils.isDigitsOnly(roomId)) {
            return null;
        }
        UserForm form = new UserForm();
        form.client_url = "app://rooms/detail?id=" + roomId;
        return form;
    }

    @Override
    public void checkPermissions() {
        // Runtime permission checks exist only from API 23. Below that level the start continues
        // at once.
        if (Build.VERSION.SDK_INT > 22) {
            myRequestPermission();
        } else {
            appStart();
        }
    }

    private void myRequestPermission() {
        int i1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int i2 = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int i3 = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        int i4 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        // If any one of the four is missing, all four are requested together under request code
        // 200. appStart runs here only when every one is already granted.
        if (i1 != PackageManager.PERMISSION_GRANTED || i2 != PackageManager.PERMISSION_GRANTED || i3 != PackageManager.PERMISSION_GRANTED || i4 != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            //加载页面数据
            appStart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GDTUnionController.Companion.getSplashAd().ondestoryListener();
    }

    @Override
    public void onADDismissed() {
        // Navigation happens only when FRuntimeData holds a non-empty types list. With a null or
        // empty list, a dismissal leaves the screen in place.
        if(FRuntimeData.getInstance().getTypes() != null && FRuntimeData.getInstance().getTypes().size() > 0) {
            navigateNext();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                "AD_DEMO",
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                        adError.getErrorMsg())
        );
        // 无广告时，按最短展示时间计算跳转前的延迟
        long alreadyDelay = (System.currentTimeMillis() - adStartTime >
                minDisplayTime) ? 0 : minDisplayTime -
                (System.currentTimeMillis() - adStartTime);
        // The delay is whatever remains of minDisplayTime since adStartTime. An ad shown 500 ms
        // before failing waits 1500 ms. If no ad was ever presented, adStartTime is still 0, the
        // elapsed time exceeds 2000, and the delay is 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(FRuntimeData.getInstance().getTypes() != null && FRuntimeData.getInstance().getTypes().size() > 0) {
                    navigateNext();
                }
            }
        }, alreadyDelay);
    }

    @Override
    public void onADPresent() {
        // Gives onNoAD its start point and hides the logo so the ad is not covered.
        adStartTime = System.currentTimeMillis();
        logoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {
        LogUtil.log("splash_ad","onADClicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds to the nearest second. For example, 2600 ms shows 3 and 2400 ms shows 2.
        skipView.setText(String.format(SKIP_TEXT_FORMAT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {

    }
}
