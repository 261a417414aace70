package com.yougeng.runner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.CallInfoForm;
import com.app.model.RuntimeData;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VoiceCallP;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yougeng.server.ApiServer;
import com.yougeng.server.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone, for the runner and the tests: starts the replacement API server, points the API setting
 * at it, grants the manifest's permissions, opens activities and plays a user's actions. After each
 * action it runs the main looper and the background work (HTTP answers) until the app is quiet, then
 * brings up any activity started (the one below pauses and stops) and drops finished ones, handing their
 * results to the screens that started them. A step lands where a finger would (reach). Its gallery holds
 * two photos and a short video in the media store: a screen that asks to pick an image or a video
 * (ACTION_PICK / ACTION_GET_CONTENT) gets the first photo or the video back as a content:// URI, as a user
 * picking it would. Its settings screen allows display over other apps when the app sends the user there.
 * Its microphone (Microphone) writes real clips. Use it inside a Robolectric test: start() before, stop() after.
 */
public class Phone {
    public ApiServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The screen each screen was started from, which gets its result */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /** The results that wait for a screen until it is on top again, as the phone keeps them */
    private final Map<Activity, List<Runnable>> results = new HashMap<>();
    private int shown;
    private int toasts;

    public void start() throws Exception {
        server = new ApiServer(Store.load(ApiServer.SEED));
        server.start(0);
        RuntimeData.getInstance().setBaseUrl(server.baseUrl());
        // a new app: no screen of an earlier one (a test's last screens stay open) is the current one
        RuntimeData.getInstance().setCurrentActivity(null);
        // nor its voice helper (a process-wide one, whose signalling sign-in would go on unrenewed)
        java.lang.reflect.Field helper = com.io.agoralib.AgoraHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
        // a touchscreen phone in use is in touch mode (Robolectric starts without it, as a phone used
        // with keys): a list keeps no selected row, so a header added above its rows leaves it at its top
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        installGallery();
        ShadowMediaPlayer.setMediaInfoProvider(Phone::clip);
        // the phone's default ringtone, which the call screens play while a call rings
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** A gallery app with its photos and video in the media store, answering the pick intents (see picked()). */
    private void installGallery() throws Exception {
        int[] colors = {Color.rgb(0x3A, 0x8F, 0xD0), Color.rgb(0xE0, 0x8A, 0x2C)};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            galleryFile(Gallery.FILES[i]).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(galleryFile(Gallery.FILES[i]))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // the video: an MP4 file's first box, which the phone's player and retriever know as 8 s of 90x160
        String video = galleryFile(Gallery.FILES[2]).getPath();
        Files.write(galleryFile(Gallery.FILES[2]).toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x2E, 0x9E, 0x5B));
        ShadowMediaMetadataRetriever.addFrame(video, 1, frame);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        for (Uri media : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, media), gallery);
        }
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.setType("image/*");
        content.addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(content, gallery);
    }

    /** A file of the gallery (Gallery.FILES), in the phone's DCIM/Camera folder. */
    public static File galleryFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
    }

    public void stop() {
        server.stop();
    }

    /**
     * Signs in through the app's own session call, as the sign-in screens do, and records what
     * LoginRegistActivity records on success (the profile is complete), so the start goes home.
     */
    public UserDetailP signIn(String mobile) throws Exception {
        final UserDetailP[] result = new UserDetailP[1];
        UserManager.getInstance().login(mobile, "123456", new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP obj) {
                result[0] = obj;
            }
        });
        settle();
        if (result[0] != null && result[0].isErrorNone()) {
            com.app.util.SharedPrefs.getInstance().putBoolean("perfect_customer", true);
        }
        return result[0];
    }

    /** The launcher activity. */
    public Activity launch() throws Exception {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** An activity with the form it reads from getParam(), or null. */
    public Activity open(Class<? extends Activity> cls, Serializable form) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (form != null) {
            intent.putExtra("param", form);
        }
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) throws Exception {
        bringUp(intent, null);
        settle();
        return current();
    }

    /** Opens the screen of the intent over the current one (started by starter, or null), which pauses and stops. */
    @SuppressWarnings("unchecked")
    private void bringUp(Intent intent, Activity starter) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(cls, intent).setup();
        stack.add(opened);
        starters.put(opened.get(), starter);
        if (below != null) {
            below.stop();
        }
    }

    /** Rebuilds the current screen as the system does after a configuration change: its state is saved, then restored. */
    public Activity recreate() throws Exception {
        ActivityController<? extends Activity> screen = stack.get(stack.size() - 1);
        Activity starter = starters.remove(screen.get());
        starters.put(screen.recreate().get(), starter);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Clicks the view as a tap on it would: the view or the nearest ancestor that listens for clicks;
     * a row of a list without one (a dialog's items) is clicked as the list's item.
     */
    public void click(String name) throws Exception {
        View target = reach(require(name), name);
        if (target != null) {
            tap(target, name);
        }
    }

    /** A tap on the view that a finger reached (see click). */
    private void tap(View target, String name) throws Exception {
        // As on the phone: a tap on a view that takes no taps (a label, or a button the code made
        // unclickable) lands on the nearest one around it that does, a list's row is clicked as the
        // list's item, and a disabled view ignores it.
        if (span(target, name) != null) {
            tapText((TextView) target, name);
            return;
        }
        // a word drawn over a button (a label that takes no taps) lets the finger through to the button
        int[] at = new int[2];
        target.getLocationInWindow(at);
        View under = target.isClickable() ? null : hit(target.getRootView(), at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2, null);
        for (View around = target; under != null && around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
            under = around == under ? null : under;
        }
        if (under != null) {
            target = under;
        }
        View view = target;
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view.isClickable() && view.isEnabled()) {
            view.performClick();
        } else if (!fingerTap(target, target.getWidth() / 2f, target.getHeight() / 2f)) {
            System.out.println("  (" + name + " takes no tap)");
        }
        settle();
    }

    public void type(String id, String text) throws Exception {
        if (text.equals("$sms")) {
            List<JsonObject> codes = server.store.table("sms_codes");
            text = codes.isEmpty() ? "" : codes.get(codes.size() - 1).get("code").getAsString();
        }
        View field = require(id);
        if (reaches(field, id)) {
            // a user taps the field before typing: it takes the focus; the keys replace what the
            // field held through its editor, so the field's input filters see the old text
            field.requestFocus();
            ((EditText) field).getText().replace(0, ((EditText) field).length(), text);
        }
        settle();
    }

    public void item(String listId, int position) throws Exception {
        View list = require(listId);
        if (!reaches(list, listId)) {
            return;
        }
        if (list instanceof com.handmark.pulltorefresh.library.PullToRefreshBase) {
            list = ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) list).getRefreshableView();
        }
        if (list instanceof AbsListView) {
            AbsListView absList = (AbsListView) list;
            View row = absList.getAdapter().getView(position, null, absList);
            // Rows that handle their own clicks (the adapter's listener) are tapped themselves.
            if (absList.getOnItemClickListener() == null && row.hasOnClickListeners()) {
                row.performClick();
            } else {
                absList.performItemClick(row, position, absList.getAdapter().getItemId(position));
            }
        } else {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1080, 1920);
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        settle();
    }

    /** Drags a finger down (a pull to refresh) or up (a pull for more) over the list's container. */
    public void pull(String name, boolean down) throws Exception {
        View view = require(name);
        drag(view, Math.max(1, view.getWidth() / 2f), down ? 10 : Math.max(600, view.getHeight()), 0, down ? 600 : -600);
        settle();
    }

    /** Swipes a finger from the view's middle to its edge (left, right, up or down), then lets it settle. */
    public void swipe(String name, String direction) throws Exception {
        View view = require(name);
        if (!reaches(view, name)) {
            return;
        }
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        drag(view, x, y, direction.equals("left") ? -x : direction.equals("right") ? x : 0,
                direction.equals("up") ? -y : direction.equals("down") ? y : 0);
        waitFor(600);
    }

    /**
     * Draws a finger in from the view's left edge to the right (or from its right edge to the left)
     * through its window, as a drawer's edge swipe is made, then lets it settle.
     */
    public void edge(String name, String direction) throws Exception {
        View view = require(name);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean right = direction.equals("right");
        float dx = view.getWidth() * 0.8f;
        drag(view.getRootView(), at[0] + (right ? 2 : view.getWidth() - 2), at[1] + view.getHeight() / 2f, right ? dx : -dx, 0);
        waitFor(600);
    }

    /** A finger put down at (x, y) on the view, moved by (dx, dy) in six steps over 120 ms and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 6, y + dy * i / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Where a finger put on the view's middle lands, as on the phone: on the view (or a child of it); on
     * what covers it there (a view drawn over it, or a dialog or popup window over its place); on nothing
     * (null) when the view isn't shown or a dialog or popup window over its screen keeps the touch.
     * Says which when it isn't the view.
     */
    private View reach(View view, String name) {
        if (!view.isShown()) {
            System.out.println("  (" + name + " is not shown)");
            return null;
        }
        List<View> windows = screenWindows();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect own = frame(view.getRootView());
        int x = own.left + at[0] + view.getWidth() / 2, y = own.top + at[1] + view.getHeight() / 2;
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            Rect frame = frame(window);
            if (window == view.getRootView() || frame.contains(x, y)) {
                View landed = hit(window, x - frame.left, y - frame.top, view);
                if (landed == view || landed == null && window == view.getRootView()) {
                    return view;
                }
                System.out.println("  (" + name + " is covered by " + describe(landed != null ? landed : window)
                        + (landed != null ? ": the tap lands there)" : ": it takes no tap)"));
                return landed;
            }
            int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                System.out.println("  (" + name + " is under " + describe(window) + ": it takes no tap)");
                return null;
            }
        }
        return view;
    }

    /** True when a finger put on the view reaches it; else what covers it takes the tap (see reach). */
    private boolean reaches(View view, String name) throws Exception {
        View reached = reach(view, name);
        if (reached != null && reached != view) {
            tap(reached, name);
        }
        return reached == view;
    }

    /**
     * The view a finger at (x, y) of the window lands on: the topmost view there that takes taps (clickable),
     * or target when the finger meets it first (a child of it counts as itself); null when none takes it.
     */
    private static View hit(View view, int x, int y, View target) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view == target) {
            return target;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y, target);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /**
     * The view that a finger landing on the view meets first among those around it that fill the window's
     * content and lie over other views of it (a view added over the screen's layout, such as the home
     * screen's banner popup): a finger reaches nothing below it. Null when there is none.
     */
    private static View cover(View view) {
        View content = view == null ? null : view.getRootView().findViewById(android.R.id.content);
        for (View v = view; content != null && v != content && v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            if (v.isClickable() && v.getWidth() >= content.getWidth() && v.getHeight() >= content.getHeight()) {
                for (View above = v; above != content && above.getParent() instanceof ViewGroup; above = (View) above.getParent()) {
                    ViewGroup parent = (ViewGroup) above.getParent();
                    for (int i = 0; i < parent.indexOfChild(above); i++) {
                        if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                            return v;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** A dialog's window by its class, a popup window by its content's first id, any other view by its id name or class. */
    private static String describe(View view) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() == view) {
                return "dialog " + dialog.getClass().getSimpleName();
            }
        }
        View content = view.getClass().getName().startsWith("android.widget.PopupWindow") ? first(view, v -> v != view && v.getId() > 0) : null;
        if (content != null) {
            return "popup window " + describe(content);
        }
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }

    /**
     * The windows on the screen, the lowest first: the current screen's, then its dialogs and popup
     * windows in the order they opened, then the windows over other apps (the room's float window).
     */
    private List<View> screenWindows() {
        List<View> screen = new ArrayList<>();
        List<View> overlays = new ArrayList<>();
        Activity activity = current();
        if (activity != null) {
            screen.add(activity.getWindow().getDecorView());
        }
        for (View window : windows()) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            if (!window.isAttachedToWindow() || window.getVisibility() != View.VISIBLE || type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                continue;
            }
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(window);
            } else if (activity != null && owner(window) == activity) {
                screen.add(window);
            }
        }
        screen.addAll(overlays);
        return screen;
    }

    /** The activity whose context the window's views have, or null. */
    private static Activity owner(View window) {
        Context context = window.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Where the window stands on the screen: an activity's fills it; another is placed as its gravity and offsets say. */
    private Rect frame(View window) {
        View root = current() != null ? current().getWindow().getDecorView() : window;
        Rect screen = new Rect(0, 0, root.getWidth() > 0 ? root.getWidth() : 480, root.getHeight() > 0 ? root.getHeight() : 800);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        if (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            return screen;
        }
        Rect at = new Rect();
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, at);
        // as the window manager does, a window that would stick out is moved onto the screen
        Gravity.applyDisplay(params.gravity, screen, at);
        return at;
    }

    /** A finger put down at (x, y) on the view and lifted there; true when the view took it. */
    private static boolean fingerTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        if (!view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))) {
            return false;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** A finger held on the view for that many seconds (a hold-to-talk button) while the microphone hears. */
    public void mic(String name, int seconds) throws Exception {
        View view = require(name);
        if (!reaches(view, name)) {
            return;
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        waitFor(seconds * 1000L);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        settle();
    }

    /** A tap on the text inside the text view, where it is drawn (a ClickableSpan there takes it). */
    private void tapText(TextView view, String text) throws Exception {
        Layout layout = view.getLayout();
        int at = view.getText().toString().indexOf(text) + text.length() / 2;
        int line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + view.getTotalPaddingLeft() - view.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY();
        fingerTap(view, x, y);
        settle();
    }

    /** Follows the shown web page's link with that text as a tap does: the web view's client gets its href first. */
    public void link(String text) throws Exception {
        WebView web = (WebView) first(current().getWindow().getDecorView(), v -> v instanceof WebView);
        String url = web == null ? null : links(web).get(text);
        if (url == null) {
            System.out.println("  no link " + text);
        } else if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle();
    }

    /** The links (text to address) of the page the web view shows, fetched from the server as it loads it. */
    private static Map<String, String> links(WebView web) throws Exception {
        ShadowWebView shown = shadowOf(web);
        Map<String, String> links = new LinkedHashMap<>();
        if (shown.getLastLoadedUrl() == null || !shown.getLastLoadedUrl().startsWith("http")) {
            return links;
        }
        HttpURLConnection http = (HttpURLConnection) new URL(shown.getLastLoadedUrl()).openConnection();
        if (shown.getLastAdditionalHttpHeaders() != null) {
            shown.getLastAdditionalHttpHeaders().forEach(http::setRequestProperty);
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Matcher a = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(html);
        while (a.find()) {
            links.put(a.group(2).replaceAll("<[^>]*>", "").trim(),
                    URI.create(shown.getLastLoadedUrl()).resolve(a.group(1).replace("&amp;", "&")).toString());
        }
        return links;
    }

    /** Back on the current screen: its latest dialog or popup window takes the key (as its own key handling does), else the screen. */
    public void back() throws Exception {
        View top = null;
        for (View window : screenWindows()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && window != current().getWindow().getDecorView()) {
                top = window;
            }
        }
        if (top != null) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            current().onBackPressed();
        }
        settle();
    }

    public void waitFor(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(20);
            // the phone's clock moves with the wait, so delayed work on the main thread comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        settle();
    }

    public View require(String name) {
        View view = find(name);
        if (view == null) {
            throw new IllegalStateException("no view " + name + " on " + current().getClass().getName());
        }
        return view;
    }

    /**
     * The view of the screen's windows (the top one first) by id name, else by visible text: of several,
     * the first that the user sees (shown and inside the screen), else the first shown, else the first.
     */
    public View find(String name) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
            all(root, v -> id != 0 && v.getId() == id, found);
            all(root, v -> v.isShown() && v instanceof TextView && (name.contentEquals(((TextView) v).getText())
                    // a text of several lines (the room's float window) is also found by its first line
                    || ((TextView) v).getText().toString().startsWith(name + "\n")), found);
            all(root, v -> v.isShown() && span(v, name) != null, found);
        }
        found.sort(java.util.Comparator.comparing((View view) -> !view.isShown()).thenComparing(view -> !view.getGlobalVisibleRect(new Rect())));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds every view of the tree that passes the test to found. */
    private static void all(View view, Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), test, found);
        }
    }

    /** The ClickableSpan over the text inside the text view's text (a feed's #topic#), or null. */
    private static ClickableSpan span(View view, String text) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) {
            return null;
        }
        Spanned spanned = (Spanned) ((TextView) view).getText();
        int at = spanned.toString().indexOf(text);
        ClickableSpan[] spans = at < 0 ? null : spanned.getSpans(at, at + text.length(), ClickableSpan.class);
        return spans == null || spans.length == 0 ? null : spans[0];
    }

    /** Every visible text of the screen and its dialog, as "id: text" lines. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's windows, the top one first. */
    private List<View> roots() {
        List<View> roots = screenWindows();
        java.util.Collections.reverse(roots);
        return roots;
    }

    /** The root views of the windows on the screen, the oldest first (the window manager's list). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            return new ArrayList<>((List<View>) field.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible view in the tree that passes the test. */
    private static View first(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            if (view.getId() > 0) {
                try {
                    id = view.getResources().getResourceEntryName(view.getId()) + ": ";
                } catch (RuntimeException ignored) {
                }
            }
            out.add(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Runs the main looper until the app is quiet (no HTTP answer pending for a while), then brings up
     * started activities and drops finished ones, handing results back.
     */
    public void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            int quiet = 0;
            long deadline = System.currentTimeMillis() + 5000;
            while (quiet < 5 && System.currentTimeMillis() < deadline) {
                Thread.sleep(30);
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || httpCallsRunning() > 0;
                shadowOf(Looper.getMainLooper()).idle();
                quiet = busy ? 0 : quiet + 1;
            }
            // the phone draws its screen (a scroll or an animation moves on as its frames are drawn)
            for (View window : screenWindows()) {
                window.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
            boolean changed = false;
            Activity top = current();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("  opens " + next.getComponent().getClassName());
                bringUp(next, top);
                changed = true;
            } else if (next != null && top != null && (picked(next) != null || Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction()))) {
                // another app's screen (the gallery, the settings) opens over the screen and answers it
                Intent answer = picked(next) == null ? null : new Intent().setData(picked(next));
                if (answer != null) {
                    System.out.println("  gallery: picks " + picked(next));
                } else {
                    System.out.println("  settings: allows display over other apps");
                    ShadowSettings.setCanDrawOverlays(true);
                }
                Intent asked = next;
                ActivityController<? extends Activity> screen = stack.get(stack.size() - 1);
                screen.pause().stop();
                results.computeIfAbsent(top, a -> new ArrayList<>()).add(() -> shadowOf(top)
                        .receiveResult(asked, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer));
                comeBack(screen);
                changed = true;
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    // a screen below the top is stopped already
                    ActivityController<? extends Activity> done = stack.remove(i);
                    handResult(done.get());
                    done.destroy();
                    System.out.println("  closes " + done.get().getClass().getName());
                }
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Activity finished = done.get();
                // as the phone does: the closing screen pauses, the one below comes back with the
                // results waiting for it, then the closing one stops and is destroyed
                done.pause();
                handResult(finished);
                if (!stack.isEmpty()) {
                    comeBack(stack.get(stack.size() - 1));
                }
                done.stop().destroy();
                System.out.println("  closes " + finished.getClass().getName());
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The finished screen's result waits for the screen that started it, if that is still open. */
    private void handResult(Activity finished) {
        Activity starter = starters.remove(finished);
        results.remove(finished);
        if (starter != null && !starter.isDestroyed()) {
            int code = shadowOf(finished).getResultCode();
            Intent data = shadowOf(finished).getResultIntent();
            results.computeIfAbsent(starter, a -> new ArrayList<>()).add(() -> shadowOf(starter).receiveResult(finished.getIntent(), code, data));
        }
    }

    /** The screen comes back on top: it restarts, gets the results waiting for it and resumes. */
    private void comeBack(ActivityController<? extends Activity> screen) {
        screen.restart();
        List<Runnable> waiting = results.remove(screen.get());
        if (waiting != null) {
            waiting.forEach(Runnable::run);
        }
        screen.resume();
    }

    /** The gallery's answer to a pick of images or video: its first photo or its video; else null. */
    private static Uri picked(Intent intent) {
        String asked = intent.getType() != null ? intent.getType() : String.valueOf(intent.getData());
        if (!Intent.ACTION_PICK.equals(intent.getAction()) && !Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            return null;
        }
        return asked.contains("video") ? Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")
                : asked.contains("image") ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1") : null;
    }

    /** The app's HTTP calls still waiting for their answer (a slow machine answers late). */
    private static int httpCallsRunning() {
        try {
            java.lang.reflect.Field field = com.app.model.net.HTTPCaller.class.getDeclaredField("client");
            field.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(com.app.model.net.HTTPCaller.Instance());
            return client.dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * Prints the screen (activity, what covers it, its dialogs and popup windows, texts with their id names,
     * the last toast) and saves a PNG of it, its dialogs and popup windows drawn over it.
     */
    public void show() throws Exception {
        Activity activity = current();
        System.out.println("  screen " + (activity == null ? "(none)" : activity.getClass().getName()));
        List<View> windows = screenWindows();
        for (View window : windows) {
            if (activity != null && window == activity.getWindow().getDecorView()) {
                View cover = cover(hit(window, window.getWidth() / 2, window.getHeight() / 2, null));
                if (cover != null) {
                    System.out.println("  covered by " + describe(cover));
                }
            } else if (((WindowManager.LayoutParams) window.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                System.out.println("  " + describe(window));
            }
        }
        for (String text : texts()) {
            System.out.println("    " + text);
        }
        WebView web = activity == null ? null : (WebView) first(activity.getWindow().getDecorView(), v -> v instanceof WebView);
        if (web != null) {
            System.out.println("    web " + shadowOf(web).getLastLoadedUrl());
            for (Map.Entry<String, String> link : links(web).entrySet()) {
                System.out.println("    link " + link.getKey() + " -> " + link.getValue());
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + lastToast());
        }
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a window the code made see-through (alpha, as while a popup menu shows) lets the dark behind through
        float alpha = activity.getWindow().getAttributes().alpha;
        canvas.drawColor(alpha < 1 ? Color.BLACK : Color.WHITE);
        canvas.saveLayerAlpha(null, (int) (alpha * 255));
        root.draw(canvas);
        canvas.restore();
        // the dialogs and popup windows over the activity, each at its place; a dialog dims what is behind it
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect at = frame(window);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    /** A call to the server as the user of sid (null: none), form-encoded (form null: a GET); the JSON answer. */
    public JsonObject post(String sid, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (sid != null) {
            connection.setRequestProperty("sid", sid);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(scanner.hasNext() ? scanner.next() : "{}").getAsJsonObject();
        }
    }

    /** A call to the server as user userId (another phone, a fresh session of theirs); the JSON answer. */
    public JsonObject as(int userId, String path, String form) throws Exception {
        return post(server.store.openSession(userId), path, form);
    }

    /** Another phone signs in to signalling as user account (online: invites reach it); its session. */
    public String signalling(int account) throws Exception {
        return as(account, "/rtc/login", "account=" + account).get("session").getAsString();
    }

    /**
     * User from calls user to from another phone signed in to signalling with session: the server starts
     * the call (action video or voice), and the invite carries the call's form as the call screens send
     * it. The form, with the call's id in sessionId.
     */
    public CallInfoForm ring(String session, int from, int to, String action) throws Exception {
        JsonObject started = as(from, "/api/call_histories/connect",
                "talent_order_history_id=0&call_type=" + ("video".equals(action) ? 1 : 2) + "&user_id=" + to);
        if (!started.has("id")) {
            // a paid talent's calls need a paid order first (need_pay), or the server refused the call
            throw new IllegalStateException("no call started: " + started);
        }
        CallInfoForm form = new CallInfoForm();
        form.action = action;
        form.account = String.valueOf(from);
        form.to_user_id = to;
        form.from_nickname = server.store.find("users", from).get("nickname").getAsString();
        form.to_nickname = server.store.find("users", to).get("nickname").getAsString();
        form.videoCallP = new Gson().fromJson(started, VoiceCallP.class);
        form.sessionId = form.videoCallP.id;
        as(from, "/rtc/peer/invite", "action=invite&account=" + to + "&channel=" + form.videoCallP.channel_name
                + "&session=" + session + "&extra=" + URLEncoder.encode(new Gson().toJson(form), "UTF-8"));
        return form;
    }

    /** The phone's media store: the gallery's photos (images/media/1, 2) and video (video/media/1); no music. */
    static class Gallery extends MediaStoreProvider {
        static final String[] FILES = {"photo1.png", "photo2.png", "video1.mp4"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{"_id", "_data", "_display_name", "mime_type", "width", "height", "date_added", "duration"});
            for (int id : ids(uri)) {
                File file = galleryFile(FILES[id - 1]);
                boolean video = id == 3;
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getColumnName(i)) {
                        case "_id": row[i] = video ? 1 : id; break;
                        case "_data": row[i] = file.getPath(); break;
                        case "_display_name": case "title": row[i] = file.getName(); break;
                        case "mime_type": row[i] = getType(uri); break;
                        case "width": row[i] = video ? 90 : 64; break;
                        case "height": row[i] = video ? 160 : 64; break;
                        case "date_added": row[i] = 1700000000L + id; break;
                        case "duration": row[i] = video ? 8000 : null; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** The gallery's files (1, 2: photos; 3: the video) that the media store address names. */
        private static int[] ids(Uri uri) {
            boolean one = uri.getLastPathSegment().matches("\\d+");
            if (uri.getPath().contains("/images/")) {
                return one ? new int[]{Integer.parseInt(uri.getLastPathSegment())} : new int[]{1, 2};
            }
            return uri.getPath().contains("/video/") ? new int[]{3} : new int[0];
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().contains("/video/") ? "video/mp4" : "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(galleryFile(FILES[ids(uri)[0] - 1]), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalArgumentException(uri.toString(), e);
            }
        }
    }

    /**
     * The phone's microphone, in place of Robolectric's MediaRecorder, which writes nothing (robolectric.properties
     * names it): a stopped recording leaves a real clip as long as it ran in the output file, silent AMR-NB
     * frames of 20 ms or AAC (ADTS) frames of 1024 samples at 44.1 kHz, which the phone's player reads (clip()).
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private static final byte[] AAC_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            long millis = System.currentTimeMillis() - started;
            ByteArrayOutputStream clip = new ByteArrayOutputStream();
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                clip.write("#!AMR\n".getBytes(), 0, 6);
                for (long i = 0; i < (millis + 19) / 20; i++) {
                    clip.write(0x7C);
                }
            } else {
                for (long i = 0; i < (millis * 44100 + 1023999) / 1024000; i++) {
                    clip.write(AAC_FRAME, 0, AAC_FRAME.length);
                }
            }
            try {
                Files.write(new File(getOutputPath()).toPath(), clip.toByteArray());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The length of a clip the microphone wrote, as the phone's player reads it; null for any other media. */
    public static ShadowMediaPlayer.MediaInfo clip(DataSource source) {
        try {
            java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            byte[] data = Files.readAllBytes(new File((String) field.get(source)).toPath());
            if (data.length > 6 && new String(data, 0, 6).equals("#!AMR\n")) {
                return new ShadowMediaPlayer.MediaInfo((data.length - 6) * 20, 0);
            }
            if (data.length >= 11 && data[0] == (byte) 0xFF && data[1] == (byte) 0xF1) {
                return new ShadowMediaPlayer.MediaInfo((int) (data.length / 11 * 1024000L / 44100), 0);
            }
        } catch (Exception e) {
            // not a file on the phone
        }
        return null;
    }

    /** A media store for the phone (register it for MediaStore.AUTHORITY): a test gives its rows in query. */
    public abstract static class MediaStoreProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
