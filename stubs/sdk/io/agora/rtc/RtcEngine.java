/*
 * Stand-in for the voice SDK's engine, io.agora.rtc.RtcEngine (the makers' library holds only native code
 * and needs their servers). This one joins and leaves channels through the replacement API server's
 * /rtc endpoints (stubs/server, RtcEndpoints), asks there about once a second who came and went, and
 * reports to its IRtcEngineEventHandler on the main thread. Roles, mutes, audio route and volumes are
 * kept as state; the local level is measured from the microphone (AudioRecord) and shared with the
 * channel, so the volume indication carries the others' levels too. setLogFile's file gets a line for
 * each call and event.
 */
package io.agora.rtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.agora.StandInServer;
import io.agora.StandInServer.ServerError;
import io.agora.rtc.video.VideoCanvas;
import okhttp3.OkHttpClient;

public class RtcEngine {
    /** Return codes of the calls, as the SDK gives them. */
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    /** onError code when the server refuses the join. */
    private static final int ERROR_JOIN_CHANNEL_REJECTED = 17;

    private static final int PROFILE_COMMUNICATION = 0;
    private static final int PROFILE_LIVE_BROADCASTING = 1;
    private static final int ROUTE_HEADSET = 0;
    private static final int ROUTE_EARPIECE = 1;
    private static final int ROUTE_SPEAKERPHONE = 3;

    /** Server answers (RtcEndpoints): replaced by the same uid elsewhere; no longer in the channel. */
    private static final int SERVER_KICKED = -101;
    private static final int SERVER_NOT_IN = -102;

    private static final long POLL_MS = 1000;
    /** Interrupted this long, the connection counts as lost. */
    private static final long LOST_AFTER_MS = 10000;
    private static final int SAMPLE_RATE = 16000;

    private static final Object LOG_LOCK = new Object();
    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final AudioManager audioManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = StandInServer.client(5, 10);
    /** Server calls and the poll, one at a time and in order. */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> StandInServer.daemon(r, "rtc-worker"));
    /** The volume indication's timer. */
    private final ScheduledExecutorService meter = Executors.newSingleThreadScheduledExecutor(r -> StandInServer.daemon(r, "rtc-meter"));
    private volatile IRtcEngineEventHandler handler;

    // Settings, guarded by this.
    private int channelProfile = PROFILE_COMMUNICATION;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private int audioProfile;
    private int audioScenario;
    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private boolean dualStream;
    private int videoWidth = 640;
    private int videoHeight = 360;
    private int recordingVolume = 100;
    private int earMonitoringVolume = 100;
    private Boolean defaultSpeaker;
    private Boolean speakerOn;
    private final Set<Integer> mutedRemote = new HashSet<>();
    private int indicationInterval;
    private int indicationSmooth = 10;
    private ScheduledFuture<?> indication;
    private final Map<String, JsonElement> parameters = new LinkedHashMap<>();
    private String logFile;
    private final List<VideoCanvas> remoteCanvases = new ArrayList<>();
    /** Levels of the others, from the last poll. */
    private final Map<Integer, Integer> remoteVolumes = new HashMap<>();

    // The channel the app asked for, guarded by this.
    private String wantChannel;
    private int wantUid;
    private int wantGen;
    private long joinStart;

    // What the server holds: the worker thread's alone.
    private String serverChannel;
    private int serverGen = -1;
    private int serverUid;
    private String serverConn;
    private long since;
    private boolean reported;
    private boolean kicked;
    private int sentRole;
    private boolean sentVideo;
    private int sentWidth;
    private int sentHeight;
    private long failingSince;
    private boolean lostReported;
    private int route = -1;
    private int savedMode;
    private boolean savedSpeaker;
    private final Set<Integer> decoded = new HashSet<>();
    private volatile boolean inChannel;

    // The microphone, guarded by micLock.
    private final Object micLock = new Object();
    private AudioRecord mic;
    private boolean micFailed;
    private int level;
    private volatile int localVolume;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.handler = handler;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        worker.scheduleWithFixedDelay(this::reconcile, POLL_MS, POLL_MS, TimeUnit.MILLISECONDS);
    }

    /** The one engine: made on the first call; later calls with the same app id hand it the new handler. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            throw new Exception("RtcEngine.create: no context or app id");
        }
        if (instance != null && !instance.appId.equals(appId)) {
            destroy();
        }
        if (instance == null) {
            instance = new RtcEngine(context, appId, handler);
        } else {
            instance.handler = handler;
        }
        instance.log("create appId=" + appId);
        return instance;
    }

    /** Leaves any channel (its onLeaveChannel still comes), stops the engine and lets create make a new one. */
    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        final RtcEngine engine = instance;
        instance = null;
        engine.log("destroy");
        synchronized (engine) {
            engine.wantChannel = null;
            if (engine.indication != null) {
                engine.indication.cancel(false);
            }
        }
        engine.meter.shutdownNow();
        engine.worker.execute(engine::reconcile);
        engine.worker.execute(engine::closeMic);
        engine.worker.shutdown();
    }

    /** A view to draw a user's video in. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    // ---- channel and role ----

    /** 0 communication (everyone sees everyone), 1 live broadcasting (only broadcasters are seen). */
    public synchronized int setChannelProfile(int profile) {
        if (profile < 0 || profile > 2) {
            return ERR_INVALID_ARGUMENT;
        }
        if (wantChannel != null && profile != channelProfile) {
            return ERR_REFUSED;
        }
        channelProfile = profile;
        log("setChannelProfile " + profile);
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (this) {
            this.role = role;
        }
        log("setClientRole " + role);
        poke();
        return 0;
    }

    /**
     * Joins the channel as uid (0: the server gives one); onJoinChannelSuccess follows, then onUserJoined
     * for each user already there that this one can see. Refused while in (or joining) a channel.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (!validChannelName(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (this) {
            if (wantChannel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            wantChannel = channelName;
            wantUid = optionalUid;
            wantGen++;
            joinStart = System.currentTimeMillis();
        }
        log("joinChannel " + channelName + " uid=" + optionalUid);
        poke();
        return 0;
    }

    /** Leaves the channel; onLeaveChannel follows once the join had been reported. */
    public int leaveChannel() {
        synchronized (this) {
            wantChannel = null;
        }
        log("leaveChannel");
        poke();
        return 0;
    }

    // ---- audio ----

    public synchronized int setAudioProfile(int profile, int scenario) {
        if (profile < 0 || profile > 5 || scenario < 0) {
            return ERR_INVALID_ARGUMENT;
        }
        audioProfile = profile;
        audioScenario = scenario;
        log("setAudioProfile " + profile + " " + scenario);
        return 0;
    }

    public synchronized int enableAudio() {
        audioEnabled = true;
        log("enableAudio");
        return 0;
    }

    /**
     * Every interval ms while in a channel, onAudioVolumeIndication gets the local level (uid 0) and
     * the three loudest others; interval <= 0 turns it off. smooth (0..10): the higher, the faster
     * the reported level follows the sound.
     */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth) {
        if (smooth < 0 || smooth > 10) {
            return ERR_INVALID_ARGUMENT;
        }
        if (indication != null) {
            indication.cancel(false);
            indication = null;
        }
        indicationInterval = interval;
        indicationSmooth = smooth;
        if (interval > 0 && !meter.isShutdown()) {
            indication = meter.scheduleAtFixedRate(this::indicate, interval, Math.max(interval, 10), TimeUnit.MILLISECONDS);
        }
        log("enableAudioVolumeIndication " + interval + " " + smooth);
        return 0;
    }

    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemote.add(uid);
        } else {
            mutedRemote.remove(uid);
        }
        log("muteRemoteAudioStream " + uid + " " + muted);
        return 0;
    }

    /** 0..400, 100 the level as recorded; 0 silences the local user. */
    public synchronized int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return ERR_INVALID_ARGUMENT;
        }
        recordingVolume = volume;
        log("adjustRecordingSignalVolume " + volume);
        return 0;
    }

    public synchronized int setInEarMonitoringVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return ERR_INVALID_ARGUMENT;
        }
        earMonitoringVolume = volume;
        log("setInEarMonitoringVolume " + volume);
        return 0;
    }

    /** Routes the sound to the loudspeaker (or back); in a channel it takes effect at once. */
    public int setEnableSpeakerphone(boolean enabled) {
        synchronized (this) {
            speakerOn = enabled;
        }
        log("setEnableSpeakerphone " + enabled);
        runOnWorker(() -> {
            if (serverChannel != null) {
                applyRoute();
            }
        });
        return 0;
    }

    /** The route a join starts with, unless setEnableSpeakerphone said otherwise. */
    public synchronized int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultSpeaker = defaultToSpeaker;
        log("setDefaultAudioRoutetoSpeakerphone " + defaultToSpeaker);
        return 0;
    }

    // ---- video ----

    public int enableVideo() {
        synchronized (this) {
            videoEnabled = true;
        }
        log("enableVideo");
        poke();
        return 0;
    }

    public synchronized int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        log("enableDualStreamMode " + enabled);
        return 0;
    }

    /**
     * The numbered video profiles: tens give the resolution (0 120p, 10 180p, 20 240p, 30 360p, 40 480p,
     * 50 720p, 60 1080p, 66 1440p, 70 4K); swap turns it to portrait. Others see it on their
     * onFirstRemoteVideoDecoded.
     */
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        int[][] sizes = {{160, 120}, {320, 180}, {320, 240}, {640, 360}, {640, 480}, {1280, 720}, {1920, 1080}};
        int[] size;
        if (profile < 0) {
            return ERR_INVALID_ARGUMENT;
        } else if (profile >= 70) {
            size = new int[]{3840, 2160};
        } else if (profile >= 66) {
            size = new int[]{2560, 1440};
        } else {
            size = sizes[profile / 10];
        }
        synchronized (this) {
            videoWidth = swapWidthAndHeight ? size[1] : size[0];
            videoHeight = swapWidthAndHeight ? size[0] : size[1];
        }
        log("setVideoProfile " + profile + " " + swapWidthAndHeight);
        poke();
        return 0;
    }

    /** Adds a view for a remote user's video; null takes every remote view away. */
    public synchronized int setupRemoteVideo(VideoCanvas remote) {
        if (remote == null) {
            remoteCanvases.clear();
        } else if (!remoteCanvases.contains(remote)) {
            remoteCanvases.add(remote);
        }
        log("setupRemoteVideo " + remote);
        return 0;
    }

    // ---- misc ----

    /** A JSON object of private settings, kept by name. */
    public synchronized int setParameters(String parameters) {
        try {
            JsonElement json = JsonParser.parseString(parameters);
            if (!json.isJsonObject()) {
                return ERR_INVALID_ARGUMENT;
            }
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                this.parameters.put(entry.getKey(), entry.getValue());
            }
        } catch (RuntimeException e) {
            return ERR_INVALID_ARGUMENT;
        }
        log("setParameters " + parameters);
        return 0;
    }

    /** The engine writes a line for each call and event to this file from now on. */
    public int setLogFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (this) {
            logFile = filePath;
        }
        log("setLogFile " + filePath);
        return 0;
    }

    // ---- the worker ----

    /** Brings the server in line with what the app asked for, then fetches the channel's news. */
    private void reconcile() {
        String want;
        int uid;
        int gen;
        long start;
        synchronized (this) {
            want = wantChannel;
            uid = wantUid;
            gen = wantGen;
            start = joinStart;
        }
        try {
            if ((serverChannel != null || reported) && (want == null || gen != serverGen)) {
                leaveOnServer();
            }
            if (want != null && serverChannel == null && !(kicked && gen == serverGen)) {
                joinOnServer(want, uid, gen, start);
            }
            if (serverChannel != null) {
                updateOnServer();
                poll(start);
            }
            if (failingSince != 0 && serverChannel != null) {
                // Back after an interruption.
                final String channel = serverChannel;
                final int me = serverUid;
                final int elapsed = (int) (System.currentTimeMillis() - start);
                report(h -> h.onRejoinChannelSuccess(channel, me, elapsed));
            }
            failingSince = 0;
            lostReported = false;
        } catch (IOException e) {
            if (want == null && serverChannel == null) {
                return;
            }
            long now = System.currentTimeMillis();
            if (failingSince == 0) {
                failingSince = now;
                log("connection interrupted: " + e);
                report(IRtcEngineEventHandler::onConnectionInterrupted);
            } else if (now - failingSince >= LOST_AFTER_MS && !lostReported) {
                lostReported = true;
                log("connection lost");
                report(IRtcEngineEventHandler::onConnectionLost);
            }
        } catch (RuntimeException e) {
            log("worker: " + e);
        }
    }

    private void joinOnServer(String channel, int uid, int gen, long start) throws IOException {
        int role;
        int profile;
        synchronized (this) {
            role = this.role;
            profile = channelProfile;
            sentVideo = videoEnabled;
            sentWidth = videoWidth;
            sentHeight = videoHeight;
        }
        JsonObject answer;
        try {
            answer = call("/rtc/channel/join", "kind", "media", "channel", channel, "uid", String.valueOf(uid),
                    "app_id", appId, "role", String.valueOf(role), "profile", String.valueOf(profile),
                    "video", String.valueOf(sentVideo), "width", String.valueOf(sentWidth), "height", String.valueOf(sentHeight));
        } catch (ServerError e) {
            log("join refused: " + e.getMessage());
            synchronized (this) {
                if (wantGen == gen) {
                    wantChannel = null;
                }
            }
            report(h -> h.onError(ERROR_JOIN_CHANNEL_REJECTED));
            return;
        }
        boolean rejoin = reported && serverGen == gen;
        serverChannel = channel;
        serverGen = gen;
        serverUid = answer.get("uid").getAsInt();
        serverConn = answer.get("conn").getAsString();
        since = answer.get("since").getAsLong();
        sentRole = role;
        kicked = false;
        failingSince = 0;
        reported = true;
        inChannel = true;
        final int me = serverUid;
        final int elapsed = (int) (System.currentTimeMillis() - start);
        log((rejoin ? "rejoined " : "joined ") + channel + " uid=" + me);
        if (rejoin) {
            report(h -> h.onRejoinChannelSuccess(channel, me, elapsed));
        } else {
            report(h -> h.onJoinChannelSuccess(channel, me, elapsed));
            startAudio();
        }
        for (JsonElement member : answer.getAsJsonArray("members")) {
            userJoined(member.getAsJsonObject(), start);
        }
    }

    private void leaveOnServer() throws IOException {
        if (serverChannel != null) {
            try {
                call("/rtc/channel/leave", "kind", "media", "channel", serverChannel, "uid", String.valueOf(serverUid), "conn", serverConn);
            } catch (ServerError e) {
                // Already dropped by the server: left all the same.
                log("leave: " + e.getMessage());
            }
            log("left " + serverChannel);
        }
        serverChannel = null;
        kicked = false;
        inChannel = false;
        decoded.clear();
        synchronized (this) {
            remoteVolumes.clear();
        }
        if (reported) {
            reported = false;
            stopAudio();
            report(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        closeMic();
    }

    /** Tells the server a changed role or video. */
    private void updateOnServer() throws IOException {
        int role;
        boolean video;
        int width;
        int height;
        synchronized (this) {
            role = this.role;
            video = videoEnabled;
            width = videoWidth;
            height = videoHeight;
        }
        if (role == sentRole && video == sentVideo && width == sentWidth && height == sentHeight) {
            return;
        }
        try {
            call("/rtc/channel/update", "kind", "media", "channel", serverChannel, "uid", String.valueOf(serverUid),
                    "conn", serverConn, "role", String.valueOf(role), "video", String.valueOf(video),
                    "width", String.valueOf(width), "height", String.valueOf(height));
            sentRole = role;
            sentVideo = video;
            sentWidth = width;
            sentHeight = height;
        } catch (ServerError e) {
            lostOnServer(e);
        }
    }

    /** Fetches who came and went, and the others' levels; sends the local level. */
    private void poll(long start) throws IOException {
        if (serverChannel == null) {
            return;
        }
        boolean metered;
        synchronized (this) {
            metered = indication != null;
        }
        if (!metered) {
            // No indication running: measure here, for the others' indication.
            measure();
        }
        JsonObject answer;
        try {
            answer = call("/rtc/events", "kind", "media", "channel", serverChannel, "uid", String.valueOf(serverUid),
                    "conn", serverConn, "since", String.valueOf(since), "volume", String.valueOf(localVolume));
        } catch (ServerError e) {
            lostOnServer(e);
            return;
        }
        since = answer.get("last").getAsLong();
        for (JsonElement item : answer.getAsJsonArray("events")) {
            JsonObject event = item.getAsJsonObject();
            String type = event.get("type").getAsString();
            if ("user_joined".equals(type)) {
                userJoined(event, start);
            } else if ("user_offline".equals(type)) {
                final int uid = event.get("uid").getAsInt();
                final int reason = event.get("reason").getAsInt();
                decoded.remove(uid);
                synchronized (this) {
                    remoteVolumes.remove(uid);
                }
                log("user offline " + uid + " reason=" + reason);
                report(h -> h.onUserOffline(uid, reason));
            }
        }
        synchronized (this) {
            remoteVolumes.clear();
            for (JsonElement item : answer.getAsJsonArray("volumes")) {
                JsonObject volume = item.getAsJsonObject();
                remoteVolumes.put(volume.get("uid").getAsInt(), volume.get("volume").getAsInt());
            }
        }
    }

    private void userJoined(JsonObject member, long start) {
        final int uid = member.get("uid").getAsInt();
        final int elapsed = (int) (System.currentTimeMillis() - start);
        log("user joined " + uid);
        report(h -> h.onUserJoined(uid, elapsed));
        boolean video;
        synchronized (this) {
            video = videoEnabled;
        }
        if (video && member.get("video").getAsBoolean() && decoded.add(uid)) {
            final int width = member.get("width").getAsInt();
            final int height = member.get("height").getAsInt();
            report(h -> h.onFirstRemoteVideoDecoded(uid, width, height, elapsed));
        }
    }

    /** The server no longer has this member: rejoin next time, unless the uid was taken over. */
    private void lostOnServer(ServerError e) {
        log("server: " + e.getMessage());
        if (e.code == SERVER_KICKED) {
            kicked = true;
            report(IRtcEngineEventHandler::onConnectionLost);
        } else if (e.code != SERVER_NOT_IN) {
            final int code = -e.code;
            report(h -> h.onWarning(code));
            return;
        }
        serverChannel = null;
        inChannel = false;
        decoded.clear();
    }

    // ---- audio route ----

    private void startAudio() {
        savedMode = audioManager.getMode();
        savedSpeaker = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        route = -1;
        applyRoute();
    }

    private void applyRoute() {
        boolean on;
        synchronized (this) {
            on = speakerOn != null ? speakerOn
                    : defaultSpeaker != null ? defaultSpeaker : channelProfile == PROFILE_LIVE_BROADCASTING;
        }
        audioManager.setSpeakerphoneOn(on);
        final int now = on ? ROUTE_SPEAKERPHONE : audioManager.isWiredHeadsetOn() ? ROUTE_HEADSET : ROUTE_EARPIECE;
        if (now != route) {
            route = now;
            log("audio route " + now);
            report(h -> h.onAudioRouteChanged(now));
        }
    }

    private void stopAudio() {
        audioManager.setMode(savedMode);
        audioManager.setSpeakerphoneOn(savedSpeaker);
        route = -1;
    }

    // ---- volume ----

    /** The meter's tick: measures and reports the levels while in a channel. */
    private void indicate() {
        if (!inChannel) {
            return;
        }
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
        IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        local.uid = 0;
        local.volume = measure();
        speakers.add(local);
        List<IRtcEngineEventHandler.AudioVolumeInfo> others = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Integer, Integer> entry : remoteVolumes.entrySet()) {
                if (entry.getValue() > 0 && !mutedRemote.contains(entry.getKey())) {
                    IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                    info.uid = entry.getKey();
                    info.volume = entry.getValue();
                    others.add(info);
                }
            }
        }
        Collections.sort(others, (a, b) -> b.volume - a.volume);
        speakers.addAll(others.subList(0, Math.min(3, others.size())));
        int total = 0;
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            total += info.volume;
        }
        final IRtcEngineEventHandler.AudioVolumeInfo[] array = speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]);
        final int totalVolume = Math.min(255, total);
        report(h -> h.onAudioVolumeIndication(array, totalVolume));
    }

    /**
     * The local level, 0..255: the microphone's peak over the last tenth of a second, scaled by the
     * recording volume and smoothed. 0 while not sending (audience in a live broadcast, audio off).
     */
    private int measure() {
        boolean sending;
        int volume;
        int smooth;
        synchronized (this) {
            sending = audioEnabled && (channelProfile == PROFILE_COMMUNICATION || role == Constants.CLIENT_ROLE_BROADCASTER);
            volume = recordingVolume;
            smooth = indication != null ? indicationSmooth : 10;
        }
        synchronized (micLock) {
            if (!sending || !inChannel) {
                closeMic();
                level = 0;
                localVolume = 0;
                return 0;
            }
            openMic();
            int peak = 0;
            if (mic != null) {
                short[] samples = new short[SAMPLE_RATE / 10];
                int read = mic.read(samples, 0, samples.length);
                for (int i = 0; i < read; i++) {
                    peak = Math.max(peak, Math.abs((int) samples[i]));
                }
            }
            int raw = Math.min(255, (int) ((long) peak * 255 / 32767 * volume / 100));
            level += (raw - level) * (smooth + 1) / 11;
            localVolume = level;
            return level;
        }
    }

    private void openMic() {
        if (mic != null || micFailed) {
            return;
        }
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, SAMPLE_RATE / 5 * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                micFailed = true;
                log("microphone not available");
                return;
            }
            record.startRecording();
            mic = record;
        } catch (RuntimeException e) {
            micFailed = true;
            log("microphone not available: " + e);
        }
    }

    private void closeMic() {
        synchronized (micLock) {
            if (mic != null) {
                try {
                    mic.stop();
                } catch (RuntimeException ignored) {
                }
                mic.release();
                mic = null;
            }
            micFailed = false;
        }
    }

    // ---- plumbing ----

    private interface Report {
        void run(IRtcEngineEventHandler handler);
    }

    /** Calls the handler on the main thread (the handler in place then). */
    private void report(final Report report) {
        main.post(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null) {
                report.run(h);
            }
        });
    }

    /** Runs reconcile now rather than at the next poll. */
    private void poke() {
        runOnWorker(this::reconcile);
    }

    private void runOnWorker(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }

    private static boolean validChannelName(String name) {
        if (name == null || name.isEmpty() || name.length() > 64) {
            return false;
        }
        for (char c : name.toCharArray()) {
            boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!plain && " !#$%&()+-:;<=.>?@[]^_{}|~,".indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    private void log(String text) {
        String file;
        synchronized (this) {
            file = logFile;
        }
        if (file == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text + "\n";
        synchronized (LOG_LOCK) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException ignored) {
            }
        }
    }

    /** A form POST to the replacement server; its error answer comes back as ServerError. */
    private JsonObject call(String path, String... form) throws IOException, ServerError {
        return StandInServer.call(http, path, form);
    }
}
