/*
 * Keeps one bubble window and the room form it leads back to, in a single process-wide instance.
 * show checks the overlay permission first. Without it, show opens the settings page at most once
 * per room; with it, show either relabels the existing bubble or builds a new TextView bubble and
 * adds it through the WindowManager near the right edge at half the screen height. A drag listener
 * moves the bubble by editing its layout params. A tap that stays within touch slop calls
 * backToRoom, which dismisses the bubble before entering the room.
 */
package floatwindow.float_lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;

import floatwindow.float_lib.permission.FloatWindowChecker;

/**
 * 房间的悬浮窗，进程里只有一份：从房间退到首页（房间没有真正离开）时，show 在屏幕边上显示一个圆形的
 * 小窗，可以拖动，点它回到这个房间（AppController.enterRoom）。显示悬浮窗要"显示在其他应用上层"的权限，
 * 没有时 show 打开系统的授权页（请求码 REQUEST_PERMISSION，页面在 onActivityResult 里再 show 一次；
 * 同一个房间只打开一次）。
 * hide 和 dismiss 都把小窗拿掉；dismiss 还忘掉房间（离开了房间）
 */
public class FloatWindowManager {
    /** 打开悬浮窗授权页的请求码 */
    public static final int REQUEST_PERMISSION = 10000;
    /**
     * Bubble diameter in dp, converted to pixels and rounded in show.
     */
    private static final int SIZE_DP = 64;

    private static FloatWindowManager instance = null;

    /**
     * Null means no bubble is on screen.
     */
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private UserForm roomForm;
    /** 已经为当前房间打开过授权页（用户没给时不再反复打开） */
    private boolean permissionAsked = false;

    private FloatWindowManager() {
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /** 显示房间 form 的悬浮窗；已经显示着时换成这个房间 */
    public void show(Activity activity, UserForm form) {
        if (activity == null || form == null) {
            return;
        }
        // The comparison is by reference, so even a new form object for the same room resets the
        // flag.
        if (form != roomForm) {
            permissionAsked = false;
        }
        roomForm = form;
        // The application context builds the bubble, the window service and the metrics; the
        // activity is needed only to start the permission page for a result.
        Context app = activity.getApplicationContext();
        if (!FloatWindowChecker.getInstance().hasPermission(app)) {
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermission(activity);
            }
            return;
        }
        // Once permission is granted, a later refusal can open the settings page again.
        permissionAsked = false;
        // An existing bubble only gets the new room's label.
        if (floatView != null) {
            updateText();
            return;
        }
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        float density = app.getResources().getDisplayMetrics().density;
        // Example: 64dp at density 3 is 192.5, which truncates to 192 px.
        int size = (int) (SIZE_DP * density + 0.5f);

        TextView bubble = new TextView(app);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC7300FF);
        background.setStroke((int) (2 * density), 0xFFFFFFFF);
        bubble.setBackground(background);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(0xFFFFFFFF);
        bubble.setTextSize(12);
        bubble.setMaxLines(2);
        bubble.setEllipsize(TextUtils.TruncateAt.END);
        // Side padding is one eighth of the size, 24 px at 192.
        bubble.setPadding(size / 8, 0, size / 8, 0);
        bubble.setOnTouchListener(new DragListener(ViewConfiguration.get(app).getScaledTouchSlop()));
        floatView = bubble;
        updateText();

        params = new WindowManager.LayoutParams();
        // Android O and later require the application-overlay type for such windows; older
        // versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and input go to whatever is below. No layout limits lets the
        // bubble be dragged partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = size;
        params.height = size;
        // Example: width 1080, size 192 and density 3 give x = 1080 - 192 - 24 = 864.
        params.x = app.getResources().getDisplayMetrics().widthPixels - size - (int) (8 * density);
        params.y = app.getResources().getDisplayMetrics().heightPixels / 2;
        try {
            windowManager.addView(floatView, params);
        } catch (RuntimeException e) {
            // 系统不让加（权限刚被收回等）：不显示
            floatView = null;
        }
    }

    /** 拿掉悬浮窗（房间还在） */
    public void hide(Context context) {
        // Only the view goes. roomForm and permissionAsked stay, so a show for the same form will
        // not reopen the settings page.
        removeView();
    }

    /** 拿掉悬浮窗并忘掉房间（已经离开房间） */
    public void dismiss() {
        removeView();
        roomForm = null;
        permissionAsked = false;
    }

    private void removeView() {
        if (floatView != null && windowManager != null) {
            try {
                windowManager.removeView(floatView);
            } catch (RuntimeException e) {
                // 已经不在窗口上
            }
        }
        // Cleared even when removal failed or no window manager exists, so show will build a fresh
        // bubble.
        floatView = null;
    }

    private void updateText() {
        if (!(floatView instanceof TextView) || roomForm == null) {
            return;
        }
        // Label falls back from the nickname to the room id when it is positive, then to a plain
        // room label.
        String name = !TextUtils.isEmpty(roomForm.nickName) ? roomForm.nickName
                : (roomForm.room_id > 0 ? "房间 " + roomForm.room_id : "房间");
        ((TextView) floatView).setText(name + "\n点击返回");
    }

    private void requestPermission(Activity activity) {
        // Below M, hasPermission already returns true, so show never reaches this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, REQUEST_PERMISSION);
        } catch (ActivityNotFoundException e) {
            // 没有授权页的系统：不显示悬浮窗
        }
    }

    /** 点悬浮窗：回到房间 */
    private void backToRoom() {
        UserForm form = roomForm;
        // roomForm is copied first because dismiss clears it; the bubble is gone before the room
        // opens.
        dismiss();
        if (form != null) {
            AppController.getInstance().enterRoom(form);
        }
    }

    /** 拖动小窗；没有移动超过 touchSlop 的一次按下算点击 */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        DragListener(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the bubble itself moves under the
                    // finger, which would skew view-relative ones.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Example with a touch slop of 24: a move of (10, 20) is 22.4 and stays a tap;
                    // a move of (20, 20) is 28.3 and starts a drag.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging && windowManager != null && floatView != null) {
                        // Each position is the start plus the total offset since down, so small
                        // rounding does not add up.
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(floatView, params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        // performClick keeps the click reported for accessibility before the room
                        // opens.
                        v.performClick();
                        backToRoom();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
