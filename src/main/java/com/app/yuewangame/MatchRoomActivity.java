/*
 * Shows a room-matching screen with the user's avatar, a ripple animation and a 10-second
 * countdown label, then asks UserManager for a match after a random delay. The countdown is only a
 * display; the match request runs from matchRunnable posted on the Handler. Its callback opens the
 * returned room through AppController unless the screen is finishing. Cancelling just finishes the
 * screen, and onDestroy stops the timer and the animation.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.RoomsTypeP;
import com.app.util.ScreenUtil;
import com.skyfishjy.library.RippleBackground;
import com.yougeng.main.R;

/**
 * 匹配房间
 */
public class MatchRoomActivity extends YWBaseActivity {

    private Button cancelButton;
    private int waitSeconds;
    private TextView waitTimerText;
    private ImageLoader imageLoader = new ImageLoader(0);
    private RippleBackground rippleView;
    private ImageView avatarView;
    private Handler handler = new Handler();
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_matchroom);
        super.onCreateContent(savedInstanceState);
        waitTimerText = (TextView) findViewById(R.id.txt_wait_timer);
        cancelButton = (Button) findViewById(com.app.hx.R.id.btn_cancle);
        rippleView = (RippleBackground)findViewById(R.id.rippleView);
        avatarView = (ImageView)findViewById(R.id.icon_user_avatar);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The avatar loads only when user details are cached; otherwise the layout's own image
        // stays.
        if(UserManager.getInstance().getUserDetail()!=null){
            imageLoader.display(UserManager.getInstance().getUserDetail().getAvatar_url(),avatarView,com.app.hx.R.drawable.avatar_default_round);
        }
        // Ticks every second over 10000 ms, e.g. 7400 ms left shows "7s". onFinish does nothing,
        // so the last tick's text stays after the timer ends.
        countDownTimer = new CountDownTimer(10000 , 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                waitTimerText.setText("匹配中，预计等待时间" + millisUntilFinished/1000 + "s");
            }
            @Override
            public void onFinish() { }
        }.start();

        // The delay is randomInt(0,7) plus 2 seconds; a draw of 3 gives 5 seconds, posted as 5000
        // ms.
        int seconds = ScreenUtil.randomInt(0,7);
        seconds +=2;
        handler.postDelayed(matchRunnable,seconds*1000);
        rippleView.startRippleAnimation();
    }

    /**
     * Sends one match request. The callback casts its result to RoomsTypeP and opens that room
     * with click_from "match".
     */
    public void requestMatch(){
        UserManager.getInstance().matchRoom(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                onMatchResult((RoomsTypeP)object);
            }

            public void onMatchResult(RoomsTypeP roomsTypeP){
                // A room opens only for a non-null result without error while this screen is not
                // finishing (the user may have cancelled). Otherwise nothing happens.
                if(!MatchRoomActivity.this.isFinishing()&&roomsTypeP!=null&&roomsTypeP.isErrorNone()){
                    UserForm userForm = new UserForm();
                    userForm.room_id = roomsTypeP.getId();
                    userForm.click_from = "match";
                    AppController.getInstance().openRoom(userForm);
                }
            }
        });
    }

    private Runnable matchRunnable = new Runnable() {
        @Override
        public void run() {
            requestMatch();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after cancel stops it from being cancelled a second time.
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (rippleView!=null){
            rippleView.stopRippleAnimation();
        }
        handler.removeMessages(0);
    }
}
