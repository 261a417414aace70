package com.yougeng.runner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.model.RuntimeData;
import com.yougeng.server.ApiServer;
import com.yougeng.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app as a user would, with Robolectric as the phone (README, "Run the app"). Starts the
 * replacement API server, points the API setting at it, grants the manifest's permissions, opens the
 * launcher activity (or -Dactivity=class name, with -Dform=class name of a form whose fields come from
 * -Dform.<field>=value, or -Dlink=app://...), then plays the steps of -Dsteps="a;b;..." or -Dsteps.file:
 * click <id-name or text> | type <id-name> <text> ($sms: the last SMS code the server "sent") | item <list-id-name> <position> | back | wait <ms> | show.
 * After each step it runs the main looper and the background work and brings up any activity started.
 * Not a test: run it with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private ApiServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shown;
    private int toasts;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(Store.load(ApiServer.SEED));
        server.start(0);
        RuntimeData.getInstance().setBaseUrl(server.baseUrl());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "show");
        if (System.getProperty("steps.file") != null) {
            steps = new String(Files.readAllBytes(Paths.get(System.getProperty("steps.file"))), StandardCharsets.UTF_8);
        }
        open();
        for (String step : steps.split("[;\n]")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                play(step.trim());
                settle();
            }
        }
    }

    private void open() throws Exception {
        Intent intent;
        if (System.getProperty("activity") != null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("activity")));
            if (System.getProperty("form") != null) {
                intent.putExtra("param", (java.io.Serializable) form(System.getProperty("form")));
            }
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        if (System.getProperty("link") != null) {
            intent.setData(android.net.Uri.parse(System.getProperty("link")));
        }
        launch(intent);
        settle();
    }

    /** A form of the given class with the fields given as -Dform.<field>=value. */
    private static Object form(String className) throws Exception {
        Class<?> cls = Class.forName(className);
        Object form = cls.newInstance();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("form.")) {
                java.lang.reflect.Field field = findField(cls, name.substring(5));
                field.setAccessible(true);
                String value = System.getProperty(name);
                Class<?> type = field.getType();
                field.set(form, type == int.class ? Integer.valueOf(value) : type == long.class ? Long.valueOf(value)
                        : type == boolean.class ? Boolean.valueOf(value) : value);
            }
        }
        return form;
    }

    private static java.lang.reflect.Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void play(String step) throws Exception {
        String[] parts = step.split("\\s+", 3);
        switch (parts[0]) {
            case "click":
                View view = find(step.substring(6).trim());
                if (view == null) {
                    System.out.println("  no view " + step.substring(6).trim());
                } else {
                    view.performClick();
                }
                break;
            case "type":
                String text = parts.length > 2 ? parts[2] : "";
                if (text.equals("$sms")) {
                    List<com.google.gson.JsonObject> codes = server.store.table("sms_codes");
                    text = codes.isEmpty() ? "" : codes.get(codes.size() - 1).get("code").getAsString();
                }
                ((EditText) require(parts[1])).setText(text);
                break;
            case "item":
                View list = require(parts[1]);
                int position = Integer.parseInt(parts[2]);
                if (list instanceof AbsListView) {
                    AbsListView absList = (AbsListView) list;
                    absList.performItemClick(absList.getAdapter().getView(position, null, absList), position,
                            absList.getAdapter().getItemId(position));
                } else {
                    android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
                    recycler.measure(0, 0);
                    recycler.layout(0, 0, 1080, 1920);
                    recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
                }
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                long until = System.currentTimeMillis() + Long.parseLong(parts[1]);
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "show":
                show();
                break;
            default:
                System.out.println("  unknown step " + step);
        }
    }

    private View require(String name) {
        View view = find(name);
        if (view == null) {
            throw new IllegalStateException("no view " + name + " on " + current().getClass().getName());
        }
        return view;
    }

    /** The showing dialog's view or the activity's, by id name, else by visible text. */
    private View find(String name) {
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

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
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

    /**
     * Runs the main looper until the app is quiet (no HTTP answer pending for a while), then brings up
     * started activities and drops finished ones, handing results back.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            int quiet = 0;
            long deadline = System.currentTimeMillis() + 5000;
            while (quiet < 5 && System.currentTimeMillis() < deadline) {
                Thread.sleep(30);
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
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
                launch(next);
                changed = true;
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Activity finished = done.get();
                done.pause().stop().destroy();
                System.out.println("  closes " + finished.getClass().getName());
                if (!stack.isEmpty()) {
                    shadowOf(current()).receiveResult(new Intent(finished, finished.getClass()),
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    stack.get(stack.size() - 1).resume();
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Prints the screen (activity, dialog, texts with their id names, toasts) and saves a PNG. */
    private void show() throws Exception {
        Activity activity = current();
        System.out.println("  screen " + (activity == null ? "(none)" : activity.getClass().getName()));
        for (View root : roots()) {
            if (root != activity.getWindow().getDecorView()) {
                System.out.println("  dialog:");
            }
            print(root, "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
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

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText());
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            System.out.println(indent + id + " (hint): " + ((EditText) view).getHint());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
