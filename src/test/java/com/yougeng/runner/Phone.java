package com.yougeng.runner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone, for the runner and the tests: starts the replacement API server, points the API setting
 * at it, grants the manifest's permissions, opens activities and plays a user's actions. After each
 * action it runs the main looper and the background work (HTTP answers) until the app is quiet, then
 * brings up any activity started and drops finished ones, handing their results back. It has a gallery
 * holding one photo: a screen that asks to pick an image (ACTION_PICK / ACTION_GET_CONTENT) gets that
 * photo back, as a user picking it would. Use it inside a Robolectric test: start() before, stop() after.
 */
public class Phone {
    public ApiServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shown;
    private int toasts;

    public void start() throws Exception {
        server = new ApiServer(Store.load(ApiServer.SEED));
        server.start(0);
        RuntimeData.getInstance().setBaseUrl(server.baseUrl());
        // a new app: no screen of an earlier one (a test's last screens stay open) is the current one
        RuntimeData.getInstance().setCurrentActivity(null);
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
        installGallery();
        // the phone's default ringtone, which the call screens play while a call rings
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** A gallery app that answers the image pick intents (see picked()). */
    private void installGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.setType("image/*");
        content.addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(content, gallery);
    }

    /** The gallery's one photo: a small solid PNG in the app's cache. */
    private static Uri galleryPhoto() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x3A, 0x8F, 0xD0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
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
        bringUp(intent);
        settle();
        return current();
    }

    @SuppressWarnings("unchecked")
    private void bringUp(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Clicks the view as a tap on it would: the view or the nearest ancestor that listens for clicks;
     * a row of a list without one (a dialog's items) is clicked as the list's item.
     */
    public void click(String name) throws Exception {
        // As on the phone: a tap on a view that takes no taps (a label, or a button the code made
        // unclickable) lands on the nearest one around it that does, a list's row is clicked as the
        // list's item, and a disabled view ignores it.
        View target = require(name);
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
        } else {
            System.out.println("  (" + name + " takes no tap)");
        }
        settle();
    }

    public void type(String id, String text) throws Exception {
        if (text.equals("$sms")) {
            List<JsonObject> codes = server.store.table("sms_codes");
            text = codes.isEmpty() ? "" : codes.get(codes.size() - 1).get("code").getAsString();
        }
        ((EditText) require(id)).setText(text);
        settle();
    }

    public void item(String listId, int position) throws Exception {
        View list = require(listId);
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
        long t = android.os.SystemClock.uptimeMillis();
        float x = Math.max(1, view.getWidth() / 2f);
        float from = down ? 10 : Math.max(600, view.getHeight());
        float step = down ? 100 : -100;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 140, android.view.MotionEvent.ACTION_UP, x, from + 6 * step, 0));
        settle();
    }

    /** Closes the showing dialog or popup window, else presses back on the current activity. */
    public void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (!popups().isEmpty()) {
            // A popup window closes on back, as its own key handling does.
            View popup = popups().get(0);
            popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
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

    /** The showing dialog's view or the activity's, by id name, else by visible text. */
    public View find(String name) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) {
                view = byText(root, name);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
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

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.addAll(popups());
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** The showing popup windows, the latest first (their views sit in the window manager's list). */
    @SuppressWarnings("unchecked")
    private static List<View> popups() {
        List<View> popups = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) field.get(instance));
            for (int i = views.size() - 1; i >= 0; i--) {
                View view = views.get(i);
                if (view.getClass().getName().startsWith("android.widget.PopupWindow") && view.isAttachedToWindow()
                        && view.getVisibility() == View.VISIBLE) {
                    popups.add(view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return popups;
    }

    private static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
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
            boolean changed = false;
            Activity top = current();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("  opens " + next.getComponent().getClassName());
                bringUp(next);
                changed = true;
            } else if (next != null && top != null && isImagePick(next)) {
                System.out.println("  gallery: picks its photo");
                shadowOf(top).receiveResult(next, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
                changed = true;
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(i);
                    done.pause().stop().destroy();
                    System.out.println("  closes " + done.get().getClass().getName());
                }
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Activity finished = done.get();
                // as the phone does: the closing screen pauses, the one below gets the result and
                // resumes, then the closing one stops and is destroyed
                done.pause();
                if (!stack.isEmpty()) {
                    shadowOf(current()).receiveResult(new Intent(finished, finished.getClass()),
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    stack.get(stack.size() - 1).resume();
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

    private static boolean isImagePick(Intent intent) {
        return Intent.ACTION_PICK.equals(intent.getAction())
                || (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && "image/*".equals(intent.getType()));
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

    /** Prints the screen (activity, dialog, texts with their id names, the last toast) and saves a PNG. */
    public void show() throws Exception {
        Activity activity = current();
        System.out.println("  screen " + (activity == null ? "(none)" : activity.getClass().getName()));
        for (String text : texts()) {
            System.out.println("    " + text);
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
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    /** A call to the server as user userId (another phone), form-encoded; the JSON answer. */
    public JsonObject as(int userId, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestProperty("sid", server.store.openSession(userId));
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(scanner.hasNext() ? scanner.next() : "{}").getAsJsonObject();
        }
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
