package com.yougeng.runner;

import android.content.Intent;
import android.net.Uri;

import com.app.model.protocol.UserDetailP;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.io.agoralib.AgoraHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app as a user would, with Robolectric as the phone (README, "Run the app"): opens the
 * launcher activity (or -Dactivity=class name, with -Dform=class name of a form whose fields come from
 * -Dform.<field>=value, or -Dlink=app://...), then plays the steps of -Dsteps="a;b;..." or -Dsteps.file:
 * click <id-name or text> | type <id-name> <text> ($sms: the last SMS code the server "sent") |
 * item <list-id-name> <position> | pull <list-id-name> [down|up] | swipe <id-name> left|right|up|down |
 * edge <id-name> right|left (a finger drawn in from the view's edge: layout_main right opens home's menu) |
 * mic <id-name> <seconds> (a finger held on a record button) | link <text> (in the shown web page) | back |
 * rotate (the screen is rebuilt as after turning the phone) |
 * wait <ms> | show | events <account> (the signalling events that reached another user's phone) |
 * phone <account> (another user's phone signs in to signalling) | call <account> voice|video (that phone
 * calls the signed-in user) | other <mobile> <room id> [<seat rank>] (another user's phone
 * enters the room, takes that seat, and listens on the room's signalling channel). A line starting with # is a comment. A form field of an object type takes JSON.
 * A step lands where a finger would (Phone.reach): on what covers the view, or nowhere under a dialog.
 * Not a test: run it with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private final Phone phone = new Phone();
    private UserDetailP me;
    /** The signalling sessions of the other phones (phone step) */
    private final Map<String, String> phones = new HashMap<>();

    @Before
    public void start() throws Exception {
        phone.start();
        // The phone's player knows every media file (Robolectric plays only media it is told of):
        // the microphone's clips as long as they are, any other as a 10 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> Phone.clip(source) != null ? Phone.clip(source)
                : new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "show");
        if (System.getProperty("steps.file") != null) {
            steps = new String(Files.readAllBytes(Paths.get(System.getProperty("steps.file"))), StandardCharsets.UTF_8);
        }
        open();
        for (String line : steps.split("\n")) {
            if (line.trim().startsWith("#")) {
                continue;
            }
            for (String step : line.split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    play(step.trim());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open() throws Exception {
        Intent intent;
        if (System.getProperty("activity") != null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("activity")));
            if (System.getProperty("form") != null) {
                intent.putExtra("param", (Serializable) form(System.getProperty("form")));
            }
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        if (System.getProperty("link") != null) {
            intent.setData(Uri.parse(System.getProperty("link")));
        }
        if (System.getProperty("user") != null) {
            me = phone.signIn(System.getProperty("user"));
            // the voice engine and signalling start, as the home screen starts them for a signed-in user
            AgoraHelper.getInstance(RuntimeEnvironment.getApplication()).initEngine(me.getApp_id());
            AgoraHelper.getInstance(RuntimeEnvironment.getApplication())
                    .loginSignalWithKey(me.getApp_id(), me.getSignaling_key(), me.getId() + "");
        }
        phone.launch(intent);
    }

    /**
     * Another user's phone in a room: signed in on the server, it enters the room, takes the seat of
     * that rank if given, and joins the room's signalling channel, fetching what reaches it once a
     * second as the phone's signalling does (so it stays signed in); `events` prints what it got.
     */
    private void otherPhone(String[] args) throws Exception {
        String mobile = args[1];
        JsonObject user = null;
        for (JsonObject row : phone.server.store.table("users")) {
            if (mobile.equals(row.get("mobile").getAsString())) {
                user = row;
            }
        }
        int userId = user.get("id").getAsInt();
        String sid = phone.server.store.openSession(userId);
        int roomId = Integer.parseInt(args[2]);
        JsonObject room = phone.post(sid, "/api/rooms/enter", "room_id=" + roomId);
        String said = user.get("nickname").getAsString() + " (" + userId + ") enters " + room.get("name").getAsString();
        String session = phone.post(sid, "/rtc/login", "account=" + userId).get("session").getAsString();
        String channel = "session=" + session + "&channel=" + room.get("channel_name").getAsString();
        phone.post(sid, "/rtc/channel/join", channel);
        for (JsonObject seat : phone.server.store.table("room_seats")) {
            if (args.length > 3 && seat.get("room_id").getAsInt() == roomId && seat.get("rank").getAsString().equals(args[3])) {
                JsonObject taken = phone.post(sid, "/api/room_seats/up", "room_id=" + roomId + "&id=" + seat.get("id").getAsInt());
                said += ", seat " + seat.get("id").getAsInt() + ": " + taken.get("error_reason").getAsString();
                // as the room screen does, the others hear of the seat
                JsonObject msg = new JsonObject();
                msg.addProperty("action", "modifyseat");
                msg.addProperty("user_id", userId);
                msg.add("seatInfo", taken);
                phone.post(sid, "/rtc/channel/send", channel + "&msg=" + URLEncoder.encode(msg.toString(), "UTF-8"));
            }
        }
        Thread listener = new Thread(() -> {
            try {
                while (true) {
                    phone.post(sid, "/rtc/events", "kind=signal&since=0&session=" + session);
                    Thread.sleep(1000);
                }
            } catch (Exception stopped) {
                // the server stopped with the run
            }
        });
        listener.setDaemon(true);
        listener.start();
        System.out.println("  " + said);
    }

    /** A form of the given class with the fields given as -Dform.<field>=value. */
    private static Object form(String className) throws Exception {
        Class<?> cls = Class.forName(className);
        Object form = cls.newInstance();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("form.")) {
                Field field = findField(cls, name.substring(5));
                field.setAccessible(true);
                String value = System.getProperty(name);
                Class<?> type = field.getType();
                field.set(form, type == int.class ? Integer.valueOf(value) : type == long.class ? Long.valueOf(value)
                        : type == boolean.class ? Boolean.valueOf(value) : type == String.class ? value
                        : new Gson().fromJson(value, type));
            }
        }
        return form;
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private void play(String step) throws Exception {
        String[] parts = step.split("\\s+", 3);
        switch (parts[0]) {
            case "click":
                String name = step.substring(6).trim();
                if (phone.find(name) == null) {
                    System.out.println("  no view " + name);
                } else {
                    phone.click(name);
                }
                break;
            case "type":
                phone.type(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "pull":
                phone.pull(parts[1], parts.length < 3 || !parts[2].equals("up"));
                break;
            case "swipe":
                phone.swipe(parts[1], parts[2]);
                break;
            case "edge":
                phone.edge(parts[1], parts[2]);
                break;
            case "mic":
                phone.mic(parts[1], Integer.parseInt(parts[2]));
                break;
            case "rotate":
                phone.recreate();
                break;
            case "link":
                phone.link(step.substring(5).trim());
                break;
            case "item":
                phone.item(parts[1], Integer.parseInt(parts[2]));
                break;
            case "back":
                phone.back();
                break;
            case "wait":
                phone.waitFor(Long.parseLong(parts[1]));
                break;
            case "show":
                phone.show();
                break;
            case "events":
                // what reached the other phone (account parts[1]) over signalling, as the server holds it
                for (JsonObject event : phone.server.store.table("rtc_events")) {
                    if (event.get("to").getAsString().equals("signal:" + parts[1])) {
                        System.out.println("  " + parts[1] + " got " + event.get("type").getAsString()
                                + " from " + event.get("account").getAsString() + " in " + event.get("channel").getAsString()
                                + (event.has("msg") ? ": " + event.get("msg").getAsString() : ""));
                    }
                }
                break;
            case "phone":
                phones.put(parts[1], phone.signalling(Integer.parseInt(parts[1])));
                break;
            case "call":
                if (!phones.containsKey(parts[1])) {
                    play("phone " + parts[1]);
                }
                System.out.println("  call " + phone.ring(phones.get(parts[1]), Integer.parseInt(parts[1]), me.getId(), parts[2]).sessionId);
                // the app hears of the invite at its next poll of signalling
                phone.waitFor(1500);
                break;
            case "other":
                otherPhone(step.split("\\s+"));
                break;
            default:
                System.out.println("  unknown step " + step);
        }
    }
}
