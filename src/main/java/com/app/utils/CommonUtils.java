/*
 * Static helpers with no shared state: emptiness and equality checks, time arithmetic and
 * formatting, image and video metadata, Base64 to file, keyboard and layout adjustments, and entry
 * points into the app's router and dialogs. Several time helpers tell timestamps from durations by
 * size alone. Values at or above MIN_TIMESTAMP_SECONDS count as Unix seconds, and values at or
 * above MIN_TIMESTAMP_MILLIS count as milliseconds. Many methods have a second name that only
 * forwards to the first.
 */
package com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.TabLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.web.BaseWebBridge;
import com.app.dialog.DialogHelper;
import com.app.model.RuntimeData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 常用的判断和转换，以及时间、键盘、图片和视频信息等小工具
 */
public class CommonUtils {
    /** 不早于 2001 年的 Unix 秒数；小于它的数当作时长（秒） */
    private static final long MIN_TIMESTAMP_SECONDS = 1000000000L;
    /** 不早于 2001 年的毫秒时间戳 */
    private static final long MIN_TIMESTAMP_MILLIS = 1000000000000L;

    /** null、空字符串、空集合和空 Map 都算空 */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        // Covers String, StringBuilder and editable text alike; whitespace-only text is not empty
        // here, unlike in isBlank.
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Any other object, e.g. an empty array or the number 0, is not empty.
        return false;
    }

    /** 下载地址对应的本地文件：应用文件目录下 download/ 里，以地址最后一段为文件名 */
    public static String getFileLocalUrl(String url) {
        if (isEmpty(url)) {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // The directory is not created here.
        File dir = new File(RuntimeData.getInstance().getContext().getFilesDir(), "download");
        return new File(dir, name).getAbsolutePath();
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /** null 或只有空白 */
    public static boolean isBlank(CharSequence text) {
        // trim removes every character up to the space character, so e.g. "  \n" counts as blank.
        return text == null || text.toString().trim().length() == 0;
    }

    /** null 或长度为 0 */
    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isTextEmpty(CharSequence text) {
        return isEmptyText(text);
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmptyList(list);
    }

    /** 两个值相等；文字（String、输入框里的文字等）按内容比较，都为 null 也算相等 */
    public static boolean isEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // A String and a StringBuilder with the same characters count as equal; other types use
        // a's equals.
        if (a instanceof CharSequence && b instanceof CharSequence) {
            return a.toString().equals(b.toString());
        }
        return a.equals(b);
    }

    /** 当前时间（毫秒） */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return now();
    }

    /** 从 since（毫秒时间戳）到现在已过了至少 interval 毫秒 */
    public static boolean hasElapsed(long interval, long since) {
        // e.g. interval 5000 with since 10 s ago gives true; a since in the future gives a
        // negative span and false.
        return now() - since >= interval;
    }

    /** 从 start 到 end（毫秒时间戳）已过了至少 minutes 分钟 */
    public static boolean hasElapsed(long start, long end, int minutes) {
        // If end is before start the span is negative, so the result is false unless minutes is 0
        // or less.
        return end - start >= minutes * 60 * 1000L;
    }

    /** 两个毫秒时间戳相隔至少 minutes 分钟（不分先后） */
    public static boolean isApartBy(long time1, long time2, int minutes) {
        // The order does not matter, e.g. two times 10 minutes apart with minutes 5 give true
        // either way.
        return Math.abs(time2 - time1) >= minutes * 60 * 1000L;
    }

    /**
     * 是否过期。两种用法：isExpired(时长毫秒, 上次时间) 是上次时间到现在已超过这个时长；
     * isExpired(上次时间, 现在) 两个都是时间点时，是已不在同一天（每天一次的提示过了一天）
     */
    public static boolean isExpired(long first, long second) {
        // Both arguments must look like millisecond timestamps for the calendar-day rule; e.g. a
        // first of 3600000 (one hour) falls through to the elapsed rule.
        if (first >= MIN_TIMESTAMP_MILLIS && second >= MIN_TIMESTAMP_MILLIS) {
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(first);
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(second);
            // Compares calendar days in the default time zone, so 23:59 and 00:01 of the next day
            // count as expired though only two minutes apart.
            return last.get(Calendar.YEAR) != current.get(Calendar.YEAR)
                    || last.get(Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR);
        }
        // Here first is the length and second the last time, e.g. first 60000 and second two
        // minutes ago gives true; the test is strictly greater, unlike hasElapsed.
        return now() - second > first;
    }

    /** 秒数显示为 mm:ss，满一小时为 h:mm:ss，如 65 为 "01:05" */
    public static String formatDuration(int seconds) {
        // Negative values become 0, shown as "00:00".
        seconds = Math.max(seconds, 0);
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        // e.g. 3725 gives "1:02:05", and 65 gives "01:05".
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * 时长或时间点的显示：Unix 时间戳（秒或毫秒）按 formatCreatedAt 显示为多久以前，
     * 更小的数是秒数，按 formatDuration 显示为 mm:ss
     */
    public static String formatTime(long value) {
        // formatCreatedAt then reads values below 1e12 as seconds and larger ones as milliseconds.
        if (value >= MIN_TIMESTAMP_SECONDS) {
            return formatCreatedAt(value);
        }
        // Only values below 1e9 get here; positive ones fit in int unchanged.
        return formatDuration((int) value);
    }

    /**
     * 发布时间（Unix 秒，毫秒也可）显示为多久以前：刚刚、N分钟前、N小时前、N天前（一周内），
     * 更早的今年显示 MM-dd，往年 yyyy-MM-dd
     */
    public static String formatCreatedAt(long createdAt) {
        // formatTime never passes such values, because it only calls this with large ones.
        if (createdAt <= 0) {
            return "";
        }
        // e.g. 1700000000 in seconds becomes 1700000000000 ms, and a 13-digit value is used as is.
        long millis = createdAt >= MIN_TIMESTAMP_MILLIS ? createdAt : createdAt * 1000L;
        long diff = now() - millis;
        // A time in the future makes diff negative, so it also shows "刚刚".
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division rounds down, e.g. 119 s ago shows "1分钟前".
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            // e.g. 6 days 23 hours ago shows "6天前"; from 7 days on, a date is shown.
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Only the year picks the date form, since every time within the last week was handled
        // above.
        String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel, e.g. 1.5 dp at density 3.0 is 4.5 and becomes 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** 数组资源（如 R.array.array_share_icon）里的各个资源 id */
    public static int[] getResourceIds(int arrayId) {
        // Entries that are not resource references give 0; the array is recycled in finally even
        // if reading throws.
        TypedArray array = RuntimeData.getInstance().getContext().getResources().obtainTypedArray(arrayId);
        try {
            int[] ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getResourceId(i, 0);
            }
            return ids;
        } finally {
            array.recycle();
        }
    }

    /** 文字 text 里的 highlight 用 color 显示；text 里没有 highlight 时把它接在后面 */
    public static CharSequence getColorStateText(int color, String text, String highlight) {
        // Null text counts as empty, so the result is only the appended, colored highlight.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (isEmpty(highlight)) {
            return builder;
        }
        String content = builder.toString();
        int index = content.indexOf(highlight);
        // A missing highlight is appended, and content is refreshed so the loop below finds it.
        if (index < 0) {
            index = builder.length();
            builder.append(highlight);
            content = builder.toString();
        }
        // Colors each non-overlapping occurrence, e.g. "a-b-a" with highlight "a" colors index 0
        // and index 4.
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), index, index + highlight.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = content.indexOf(highlight, index + highlight.length());
        }
        return builder;
    }

    /** 视频按屏幕宽铺满时的显示大小 {宽, 高}；宽高不可用时为空数组 */
    public static int[] calculateVideoSize(Context context, int videoWidth, int videoHeight) {
        if (context == null || videoWidth <= 0 || videoHeight <= 0) {
            return new int[0];
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Keeps the aspect ratio and multiplies in long so the product cannot overflow int; e.g.
        // screen 1080 and video 1920 by 1080 give 1080 by 607.
        int height = (int) ((long) screenWidth * videoHeight / videoWidth);
        return new int[]{screenWidth, height};
    }

    /** 本地图片文件的 {宽, 高}；不是本地文件或读不出时为空数组 */
    public static int[] getImageSize(String path) {
        if (isEmpty(path)) {
            return new int[0];
        }
        // Only local files work; an http address fails the isFile check below.
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (!new File(path).isFile()) {
            return new int[0];
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads the bounds only; no pixel memory is allocated.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[0];
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** 视频文件的时长（毫秒）；读不出时为 0 */
    public static long getVideoDuration(String path) {
        if (isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is milliseconds as text; a non-numeric value throws
            // NumberFormatException, which the RuntimeException catch turns into 0.
            return duration == null ? 0 : Long.parseLong(duration.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            releaseRetriever(retriever);
        }
    }

    /** 视频的一帧作缩略图；读不出时为 null */
    public static Bitmap getVideoThumbnail(String path) {
        if (isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Exceptions from release are ignored, so cleanup never replaces the method's result.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /** 把 Base64 数据解码写到文件 path（上级目录不存在时建好）；写成时返回 true */
    public static boolean decodeBase64ToFile(String base64, String path) {
        if (isEmpty(base64) || isEmpty(path)) {
            return false;
        }
        byte[] data;
        try {
            // Bad Base64, such as broken padding, throws IllegalArgumentException and returns
            // false.
            data = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; if the directory is still missing, FileOutputStream
            // throws and the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 收起软键盘 */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With no focused view, the decor view's window token still identifies the window.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    /** 收起键盘并关闭页面 */
    public static void closeActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        hideKeyboard(activity);
        activity.finish();
    }

    /**
     * 软键盘弹出时把输入栏 input 上移到键盘上面，收起时移回；root 是页面的根布局，
     * 它的可见区域变化时重新计算
     */
    public static void adjustInputPosition(final View root, final View input) {
        if (root == null || input == null) {
            return;
        }
        // The listener is never removed, so it runs on every layout pass of root's view tree for
        // as long as that tree lives.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private final int[] location = new int[2];

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                // Everything of the root view below the visible frame is taken to be the keyboard.
                int keyboardHeight = rootHeight - visible.bottom;
                float shift = 0;
                // Only a gap taller than a quarter of the root counts as a keyboard, so smaller
                // gaps such as a navigation bar do not move the input.
                if (keyboardHeight > rootHeight / 4) {
                    input.getLocationInWindow(location);
                    // 去掉已有的位移，按输入栏原来的位置算
                    float bottom = location[1] - input.getTranslationY() + input.getHeight();
                    if (bottom > visible.bottom) {
                        // e.g. input at window y 1500 with height 100 and translation -300 has its
                        // original bottom at 1900; with the visible bottom at 1200 the shift is
                        // -700.
                        shift = visible.bottom - bottom;
                    }
                }
                // Writes the translation only when it changes, which avoids redundant invalidation
                // on every layout pass.
                if (input.getTranslationY() != shift) {
                    input.setTranslationY(shift);
                }
            }
        });
    }

    /** 让标签栏的指示条左右各缩进 leftDp、rightDp：给每个标签加上左右外边距，缩到标题的宽度为止 */
    public static void setIndicatorPadding(TabLayout tabLayout, int leftDp, int rightDp) {
        if (tabLayout == null || tabLayout.getChildCount() == 0
                || !(tabLayout.getChildAt(0) instanceof LinearLayout)) {
            return;
        }
        Context context = tabLayout.getContext();
        int left = dp2px(context, leftDp);
        int right = dp2px(context, rightDp);
        LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            ViewGroup.LayoutParams params = tab.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
                // Uses current widths, so before the tabs are laid out the width is 0, room is
                // negative and both margins become 0.
                int room = tab.getWidth() - titleWidth(tab);
                // Clears the horizontal padding so the margins alone set the inset.
                tab.setPadding(0, tab.getPaddingTop(), 0, tab.getPaddingBottom());
                // Each side is capped at half the free space, e.g. a 200 px tab with a 120 px
                // title and left 30 dp at density 3 (90 px) gets min(90, 40) = 40.
                lp.leftMargin = Math.max(0, Math.min(left, room / 2));
                lp.rightMargin = Math.max(0, Math.min(right, room / 2));
                tab.setLayoutParams(lp);
            }
        }
        strip.requestLayout();
        tabLayout.invalidate();
    }

    private static int titleWidth(View tab) {
        if (tab instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tab).getChildCount(); i++) {
                View child = ((ViewGroup) tab).getChildAt(i);
                if (child instanceof TextView) {
                    TextView title = (TextView) child;
                    // Uses the first TextView child as the title and measures its text with its
                    // own paint, rounding up.
                    return (int) Math.ceil(title.getPaint().measureText(title.getText().toString()));
                }
            }
        }
        return 0;
    }

    /** 确认对话框，按确定时回调 onConfirm；message 为空时问“确定继续吗？”（框由 DialogHelper 弹出） */
    public static void showConfirmDialog(Context context, String message, DialogHelper.ConfirmCallback callback) {
        if (context == null) {
            return;
        }
        DialogHelper.showConfirmDialog(context, message, callback);
    }

    /**
     * 经应用的路由打开一个地址：app:// 链接进对应页面，接口服务器上的网页路径（如 "m/games/histories"）
     * 或完整网址进网页页面
     *
     * @param mode 给网页页面的显示方式
     */
    public static void openUrl(String url, boolean mode) {
        BaseWebBridge router = AppController.getRouter();
        // Nothing happens when the address is empty or no router is available.
        if (isEmpty(url) || router == null) {
            return;
        }
        router.openUrl(url, mode);
    }

    /** 在网页页面里打开接口服务器上的网页路径（如 "m/games/bills"）或完整网址 */
    public static void openWeb(String path, boolean mode) {
        BaseWebBridge router = AppController.getRouter();
        if (isEmpty(path) || router == null) {
            return;
        }
        router.openWeb(path, mode);
    }

    /** 同 openWeb */
    public static void openWebUrl(String path, boolean mode) {
        openWeb(path, mode);
    }
}
