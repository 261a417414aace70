/*
 * Reads display metrics, package version and lock state from a Context the caller passes in, and
 * formats numbers for display. The two width and height pairs read from different sources.
 * getScreenWidth and getScreenHeight use the resources' metrics, while getWidth and getHeight ask
 * the default display for its real size through realMetrics. formatTime splits its input at
 * MIN_TIMESTAMP_SECONDS, showing small values as durations and large ones as dates through
 * formatMoment.
 */
package com.app.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 屏幕和设备：屏幕宽高、dp 换算、版本号、是否锁屏，以及几个显示用的格式化和随机数
 */
public class ScreenUtil {
    /** 不早于 2001 年的 Unix 秒数，小于它的数当作时长 */
    private static final long MIN_TIMESTAMP_SECONDS = 1000000000L;
    /**
     * One Random is shared by all calls to randomInt.
     */
    private static final Random random = new Random();

    /** 应用可用区域的宽（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 应用可用区域的高（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕的实际分辨率宽（含系统栏） */
    public static int getWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /** 屏幕的实际分辨率高（含系统栏） */
    public static int getHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // Multiplies dp by the display density, e.g. 16 dp at density 3.0 gives 48.0; the result
        // is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 锁屏界面正显示着，或者屏幕关着 */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // When neither system service is available, the result is false.
        if (keyguard != null && keyguard.isKeyguardLocked()) {
            return true;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && !power.isInteractive();
    }

    /** [min, max] 里的随机整数，两端都可能取到 */
    public static int randomInt(int min, int max) {
        // Swapped bounds are accepted, e.g. randomInt(5, 2) behaves like randomInt(2, 5).
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        // nextInt's bound is exclusive, hence the +1; e.g. min 2, max 5 gives 2 + nextInt(4), so a
        // value from 2 to 5. If max - min + 1 exceeds the int range, nextInt gets a non-positive
        // bound and throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /** 按 pattern 格式化日期；date 为 null 时是空字符串 */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter is built for each call, so no SimpleDateFormat state is shared between
        // callers; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 时长或时间点的显示：小于 Unix 时间戳量级的数是秒数，显示为 mm:ss（满一小时为 h:mm:ss），
     * 如 65 为 "01:05"；Unix 秒时间戳显示为今天 "HH:mm"、今年 "MM-dd HH:mm"、更早 "yyyy-MM-dd"
     */
    public static String formatTime(int value) {
        // The multiplication runs in long, e.g. 1700000000 becomes 1700000000000 ms without int
        // overflow.
        if (value >= MIN_TIMESTAMP_SECONDS) {
            return formatMoment(value * 1000L);
        }
        // Negative values show as "00:00".
        int seconds = Math.max(value, 0);
        int hours = seconds / 3600;
        // e.g. 3725 gives hours 1, minutes 2, secs 5, so "1:02:05".
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    private static String formatMoment(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        // The year is compared first, so the same day of year in another year still shows the full
        // date.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The real metrics include the areas under system bars; without a WindowManager the resources'
     * metrics are copied instead.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            manager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * A missing package gives null, which the callers turn into 0 or an empty string.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
