/*
 * Wraps two Agora SDKs behind one helper, usually reached through getInstance: an RtcEngine for
 * audio and video channels, and an AgoraAPIOnlySignal client for login, signaling channels,
 * messages and invitations. The app id (and, for loginIfNeeded, the signaling key) must be
 * supplied first through setAppId, applyRoomInfo or setSignalingKey, because engine creation and
 * login are skipped while the app id is null. The join methods configure the engine and call
 * joinChannel. The flags rtcJoined, loggedIn and channelJoined are changed only by the two SDK
 * callback objects near the end of the class. Those callbacks forward volume, user, message and
 * invitation events to ChannelDataManager, AgoraManager, SpeakerController, MessageHandler and
 * WSManager.
 */
package com.io.agoralib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.app.controller.AppController;
import com.app.controller.SpeakerController;
import com.app.listener.HelperListener;
import com.app.model.BaseAppContext;
import com.app.model.FRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.util.FileUtils;
import com.app.util.LogUtil;
import com.app.websocket.WSManager;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Description: 声网视频连接 Helper
 */

public class AgoraHelper {

    /**
     * Created lazily by getInstance. The constructor is also public, so a separately constructed
     * helper would not share this instance's state.
     */
    private static AgoraHelper instance = null;
    /**
     * Null until initEngine, initEngineFull, initEngineLite or createEngineIfNeeded succeeds, and
     * null again after destroyEngine. The join methods create it on demand.
     */
    protected RtcEngine rtcEngine;
    protected String appId;
    private AgoraAPIOnlySignal signalApi = null;
    /**
     * Name of the signaling channel that was requested or is currently joined. It is set by
     * joinSignalChannel, setSignalChannel and onChannelJoined, and cleared only by
     * onChannelLeaved. onLoginSuccess rejoins it, so setting it before login makes the join happen
     * once login completes.
     */
    private String signalChannel = null;
    /**
     * Room passed to the last audio, speaker or broadcast join. joinAudioChannel and
     * joinSpeakerChannel compare it with the new room to decide whether to join again.
     * joinVideoChannel does not update it.
     */
    private String lastChannelName = null;
    private String account = null;
    /**
     * True from onLoginSuccess until onLogout or onLoginFailed. The login methods check it, so a
     * second login attempted before the first success arrives calls login2 again.
     */
    private boolean loggedIn;
    private boolean userJoined;
    private boolean channelJoined;
    private String signalingKey;
    private Context appContext;
    private AudioManager audioManager;
    /**
     * Token from the most recent audio, speaker or broadcast join, returned by getChannelKey.
     * joinVideoChannel does not record it.
     */
    private String channelKey;
    /**
     * Set by onJoinChannelSuccess and onRejoinChannelSuccess, and cleared by onLeaveChannel. It
     * therefore lags behind joinChannel and leaveChannel calls until the SDK reports back.
     */
    private boolean rtcJoined;
    private LoginCallback loginCallback;
    private ChannelCallback channelCallback;
    private HelperListener listener;

    /**
     * Volume bookkeeping for setMicEnabled and adjustMonitorVolume. maxVolume is the voice-call
     * stream maximum, read in the constructor and again on each setMicEnabled(true). recordVolume
     * is the last recording level given to the engine, where 0 means the mic is muted.
     */
    private int maxVolume = 0;
    private int currentVolume = 0;
    private int recordVolume = 0;

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Creates the instance on the first call. Later calls ignore their context argument and return
     * the same object.
     */
    static public AgoraHelper getInstance(Context mContext) {
        if (null == instance) {
            instance = new AgoraHelper(mContext);
        }
        return instance;
    }

    public AgoraHelper(Context mContext) {
        rtcEngine = null;
        // Only the application context is stored, and the engine and signaling client are created
        // with it.
        appContext = mContext.getApplicationContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Read once here. setMicEnabled(true) refreshes it, and adjustMonitorVolume divides by
        // whatever value is current.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isChannelJoined() {
        // Reports false whenever no channel name is stored, even if channelJoined is still true.
        return signalChannel == null ? false : channelJoined;
    }

    public String getSignalChannel() {
        return signalChannel;
    }

    public void setSignalChannel(String signalChannel) {
        this.signalChannel = signalChannel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Copies the room's app id and signaling key, and a null room leaves both unchanged. Call it
     * before creating the engine or logging in so those steps pick the values up.
     */
    public void applyRoomInfo(LiveRoomInfoP roomInfoP) {
        if (roomInfoP != null) {
            setAppId(roomInfoP.getApp_id());
            setSignalingKey(roomInfoP.getSignaling_key());
        }
    }


    public void setVideoListener(RtcEventListener vListener) {
        this.videoListener = vListener;
    }

    public void clearVideoListener() {
        this.videoListener = null;
    }

    public void setSignalingKey(String key) {
        signalingKey = key;
    }

    /**
     * Creates the engine only when none exists and appId is non-null. An existing engine is kept
     * even if a different appId is passed, and creation errors are printed and leave rtcEngine
     * unchanged.
     */
    public void initEngine(String appId) {
        try {
            if (appId != null && rtcEngine == null) {
                rtcEngine = RtcEngine.create(appContext, appId, rtcEventHandler);
                // Only the channel profile is set here; role, audio profile and volume reports are
                // left to the join methods.
                rtcEngine.setChannelProfile(1);
                this.appId = appId;
                LogUtil.log("zhangsan", "appid:" + this.appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike initEngine, this builds a new engine whenever appId is set, replacing the reference
     * to any existing one. It also sets the audience role, the audio profile, volume reports every
     * two seconds and an SDK log file. An IOException from creating the log file is caught by the
     * outer handler, so only setLogFile is skipped.
     */
    public void initEngineFull() {
        try {
            if (appId != null) {
                rtcEngine = RtcEngine.create(appContext, appId, rtcEventHandler);
                rtcEngine.setChannelProfile(1);
                rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
                rtcEngine.setAudioProfile(2, 1);

                //监听说话者音量
                rtcEngine.enableAudioVolumeIndication(2000, 3); // 2秒一次
                rtcEngine.setParameters("{\"rtc.log_filter\":65535}");
                if (LogUtil.DEBUG) {
                    rtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
                }
                File log_dir = new File(FileUtils.getBaseDir(), "agora.txt");
                if (!log_dir.exists()) {
                    log_dir.createNewFile();
                }
                rtcEngine.setLogFile(log_dir.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setChannelProfile(int profile) {
        if (rtcEngine != null)
            rtcEngine.setChannelProfile(profile);
    }

    /**
     * Returns -1 when there is no engine, otherwise the SDK's result code. Debug builds also show
     * that code in a toast on the current activity.
     */
    public int switchClientRole(int role) {
        if (rtcEngine == null) return -1;

        int result = rtcEngine.setClientRole(role);
        if (LogUtil.DEBUG) {
            Toast.makeText(RuntimeData.getInstance().getCurrentActivity(), "setClientRole：result=" + result, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Must only be called once the engine exists, since rtcEngine is used here without a null
     * check.
     */
    public void setSpeakerEnabled(boolean enabled) {
        int result = rtcEngine.setEnableSpeakerphone(enabled);
        LogUtil.e("setSpeakerEnable", "" + result);
    }

    /**
     * Muting sets the recording level to 0 rather than muting the stream, and a recordVolume of 0
     * is what adjustMonitorVolume reads as muted. Unmuting maps the voice-call stream volume to a
     * 0–100 recording percentage.
     */
    public void setMicEnabled(boolean enabled) {
        if (rtcEngine != null) {
            if (!enabled) {
                rtcEngine.adjustRecordingSignalVolume(0);
                recordVolume = 0;
            } else {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                // Both values are kept at 1 or more: the current volume so an unmuted mic is never
                // silent, and the maximum so the division below is never by zero.
                if (currentVolume <= 0) {
                    currentVolume = 1;
                }
                if (maxVolume <= 0) {
                    maxVolume = 1;
                }
                // Integer percentage. For example, current 5 and max 15 gives 5 * 100 / 15 = 33,
                // and a current of 0 becomes 1, giving 1 * 100 / 15 = 6.
                recordVolume = currentVolume * 100 / maxVolume;
                rtcEngine.adjustRecordingSignalVolume(recordVolume);
            }
        }
    }

    /**
     * 监听器音量调整
     */
    public void adjustMonitorVolume(int volume) {
        // The given volume, scaled by maxVolume to a percentage, sets the in-ear monitoring level,
        // and also the recording level while the mic is unmuted. For example, volume 7 with
        // maxVolume 15 gives 7 * 100 / 15 = 46, and volume 0 is raised to 1, giving 6. maxVolume
        // is not read again here, so it holds the value from the constructor or the last
        // setMicEnabled(true).
        if (rtcEngine != null) {
            if (volume == 0) {
                volume = 1;
            }
            if (maxVolume == 0) {
                maxVolume = 1;
            }
            //只在麦克风未静音时调整录音音量
            if (recordVolume > 0) {
                rtcEngine.adjustRecordingSignalVolume(volume * 100 / maxVolume);
            }
            rtcEngine.setInEarMonitoringVolume(volume * 100 / maxVolume);
        }
    }


    /**
     * Passing true mutes that uid. The choice is not remembered, so a later setRemoteMute call
     * overrides it for every tracked user.
     */
    public void muteRemoteAudio(int uid, boolean enabled) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(uid, enabled);
        }
    }

    /**
     * Mutes or unmutes everyone else in the RTC channel. The state is kept, so users who join
     * later are muted too until this is called with false.
     */
    public void setRemoteMute(boolean muted) {
        // Stored even when there is no engine, so the setting still applies to users that
        // onUserJoined reports later.
        remoteMuted = muted;
        if (rtcEngine != null) {
            for (int uid : remoteUids) {
                rtcEngine.muteRemoteAudioStream(uid, muted);
            }
        }
    }

    /**
     * Leaves the seat (下麦): back to the audience role, so this user is no longer heard. The
     * channel itself is not left. The seat kept in FRuntimeData is cleared as well.
     */
    public void leaveSeat() {
        // Only the role changes. Audio stays enabled, and the channel and remoteUids are kept.
        if (rtcEngine != null) {
            rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
        }
        FRuntimeData.getInstance().setCurrentSeat(null);
    }

    /**
     * Joins as audience, creating the engine with initEngine when it is missing. If not yet
     * joined, profile, role, volume reports and log file are set and joinChannel is called. If
     * joined to a different room, the same setup runs before joining the new room. If joined to
     * the same room, only enableAudio runs. Because rtcJoined changes only in the join callback,
     * two calls made before it arrives both take the first branch.
     */
    public void joinAudioChannel(String token, String roomName, int info) {
        if (rtcEngine == null) initEngine(appId);

        rtcEngine.enableAudio();
        if (!rtcJoined) {
            // BaseAppContext.X86 only changes the second setAudioProfile argument (3 instead of
            // 1); the channel profile is the same in both branches.
            if (BaseAppContext.X86) {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 3);
            } else {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 1);
            }
            rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
            //监听说话者音量
            rtcEngine.enableAudioVolumeIndication(500, 3);
            if (LogUtil.DEBUG) {
                rtcEngine.setParameters("{\"rtc.log_filter\":65535}");
                rtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
            }
            File log_dir = new File(FileUtils.getBaseDir(), "agora.txt");
            // A failure to create the log file is ignored, and setLogFile is still called with its
            // path.
            try {
                if (!log_dir.exists()) log_dir.createNewFile();
            } catch (IOException e) {
            }
            rtcEngine.setLogFile(log_dir.getAbsolutePath());
            // The fourth joinChannel argument is the uid to join with, so the caller's info value
            // becomes this user's RTC uid.
            rtcEngine.joinChannel(token, roomName, "", info);
            // Recorded at once, before the SDK confirms the join. It is only compared while
            // rtcJoined is true.
            lastChannelName = roomName;
            this.channelKey = token;

        } else if (!lastChannelName.equals(roomName)) {
            if (BaseAppContext.X86) {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 3);
                rtcEngine.setParameters("{\"che.audio.bypass.apm\":true}");
            } else {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 1);
            }
            rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
            //监听说话者音量
            rtcEngine.enableAudioVolumeIndication(500, 3);
            if (LogUtil.DEBUG) {
                rtcEngine.setParameters("{\"rtc.log_filter\":65535}");
                rtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
            }
            File log_dir = new File(FileUtils.getBaseDir(), "agora.txt");
            try {
                if (!log_dir.exists()) log_dir.createNewFile();
            } catch (IOException e) {
            }
            rtcEngine.setLogFile(log_dir.getAbsolutePath());
            rtcEngine.joinChannel(token, roomName, "", info);
            lastChannelName = roomName;
            this.channelKey = token;
        }
    }

    /**
     * Checks the wired headset through RuntimeData's context rather than the stored appContext,
     * and returns false when that context is null.
     */
    public boolean isWiredHeadsetOn2() {
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) return false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Follows the same branching as joinAudioChannel, but joins as broadcaster with the
     * speakerphone as the default route. On a first join or a room switch, the loudspeaker is
     * turned on only when no wired headset is plugged in. When already in the same room, only
     * audio, default route and role are applied.
     */
    public void joinSpeakerChannel(String token, String roomName, int info) {
        if (rtcEngine == null) initEngine(appId);

        rtcEngine.enableAudio();
        rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
        // The role is set before the branch, so it also applies when already in the same room. The
        // room-switch branch below sets the broadcaster role again.
        rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
        if (!rtcJoined) {
            if (BaseAppContext.X86) {
                rtcEngine.setChannelProfile(1);
                // X86 passes 4 as the second setAudioProfile argument here, where joinAudioChannel
                // passes 3.
                rtcEngine.setAudioProfile(2, 4);
            } else {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 1);

            }

            //监听说话者音量
            rtcEngine.enableAudioVolumeIndication(500, 3);
            if (LogUtil.DEBUG) {
                rtcEngine.setParameters("{\"rtc.log_filter\":65535}");
                rtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
            }
            File log_dir = new File(FileUtils.getBaseDir(), "agora.txt");
            try {
                if (!log_dir.exists()) log_dir.createNewFile();
            } catch (IOException e) {
            }
            rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
            // With a wired headset plugged in, the loudspeaker is switched off so that audio stays
            // on the headset.
            rtcEngine.setEnableSpeakerphone(isWiredHeadsetOn2() ? false : true);
            rtcEngine.setLogFile(log_dir.getAbsolutePath());
            rtcEngine.joinChannel(token, roomName, "", info);
            lastChannelName = roomName;
            this.channelKey = token;

        } else if (!lastChannelName.equals(roomName)) {
            if (BaseAppContext.X86) {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 4);
            } else {
                rtcEngine.setChannelProfile(1);
                rtcEngine.setAudioProfile(2, 1);
            }
            rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
            //监听说话者音量
            rtcEngine.enableAudioVolumeIndication(500, 3);
            rtcEngine.setEnableSpeakerphone(isWiredHeadsetOn2() ? false : true);
            if (LogUtil.DEBUG) {
                rtcEngine.setParameters("{\"rtc.log_filter\":65535}");
                rtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
            }
            File log_dir = new File(FileUtils.getBaseDir(), "agora.txt");
            try {
                if (!log_dir.exists()) log_dir.createNewFile();
            } catch (IOException e) {
            }
            rtcEngine.setLogFile(log_dir.getAbsolutePath());
            rtcEngine.joinChannel(token, roomName, "", info);
            lastChannelName = roomName;
            this.channelKey = token;
        }
    }

    /**
     * resumeAudio and enableAudio do the same thing: they re-enable audio on an existing engine
     * and do nothing when there is none.
     */
    public void resumeAudio() {
        if (rtcEngine != null) rtcEngine.enableAudio();
    }

    public void enableAudio() {
        if (rtcEngine != null) rtcEngine.enableAudio();
    }

    /**
     * Like initEngineFull, this replaces any existing engine whenever appId is set. It only sets
     * the channel profile, two-second volume reports and the loudspeaker, with no role, audio
     * profile or log file.
     */
    public void initEngineLite() {
        try {
            if (appId != null) {
                rtcEngine = RtcEngine.create(appContext, appId, rtcEventHandler);
                rtcEngine.setChannelProfile(1);
                //监听说话者音量
                rtcEngine.enableAudioVolumeIndication(2000, 3); // 2秒一次
                rtcEngine.setEnableSpeakerphone(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike joinAudioChannel, this always joins, even for the same room. It leaves first when
     * rtcJoined is set, then joins as broadcaster, creating the engine through initEngineLite when
     * it is missing.
     */
    public void joinBroadcastChannel(String token, String roomName, int info) {

        if (rtcEngine == null) initEngineLite();
        if (rtcJoined) {
            rtcEngine.leaveChannel();
        }
        rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
        rtcEngine.joinChannel(token, roomName, "", info);
        lastChannelName = roomName;
        this.channelKey = token;
    }

    /**
     * Joins with video and audio enabled as broadcaster, leaving any current channel first.
     * Dual-stream mode is turned on, and the video profile comes from VideoProfiles.PROFILES[3].
     * The engine is created only when missing and appId is non-empty, and lastChannelName and
     * channelKey are not updated.
     */
    public void joinVideoChannel(String token, String roomName, int info) {
        if (rtcJoined)
            leaveRtcChannel();

        createEngineIfNeeded();
        rtcEngine.setChannelProfile(1);
        rtcEngine.enableVideo();
        rtcEngine.enableAudio();
        rtcEngine.enableDualStreamMode(true);
        rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
        rtcEngine.setVideoProfile(VideoProfiles.PROFILES[3], true);

        if (LogUtil.DEBUG) {
            rtcEngine.setParameters("{\"rtc.log_filter\":65535}");
            rtcEngine.setParameters("{\"che.audio.start_debug_recording\": \"111\"}");
        }
        File log_dir = new File(FileUtils.getBaseDir(), "agora.txt");
        try {
            if (!log_dir.exists()) log_dir.createNewFile();
        } catch (IOException e) {
        }
        rtcEngine.setLogFile(log_dir.getAbsolutePath());

        rtcEngine.joinChannel(token, roomName, "", info);
    }

    /**
     * Creates an engine with no extra configuration. An empty or null appId, or an existing
     * engine, leaves rtcEngine as it is.
     */
    public void createEngineIfNeeded() {
        if (rtcEngine == null && !TextUtils.isEmpty(appId)) {
            try {
                rtcEngine = RtcEngine.create(appContext, appId, rtcEventHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips login for an empty account or when no signaling key has been set. loginSignal then
     * applies its own checks on appId and loggedIn.
     */
    public void loginIfNeeded(String account) {

        if (TextUtils.isEmpty(account) || signalingKey == null) return;
        loginSignal(account);
    }

    /**
     * Also drops the HelperListener. rtcJoined is not cleared here, only when the SDK reports
     * onLeaveChannel.
     */
    public void leaveRtcChannel() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        if (listener != null) {
            listener = null;
        }
    }

    public AgoraAPIOnlySignal getSignalApi() {
        return signalApi;
    }

    /**
     * Asks the signaling client to log out and leaves the RTC channel. loggedIn is cleared only
     * when onLogout arrives.
     */
    public void logoutSignal() {

        if (signalApi != null) {
            signalApi.logout();
        }
        leaveRtcChannel();
    }

    /**
     * Login runs only with an appId, a non-null account and no successful login yet. The account
     * is kept for sendChannelMessage. Login completes asynchronously: loggedIn is set in
     * onLoginSuccess, which also rejoins any stored signaling channel.
     */
    public void loginSignal(String account) {

        if (appId != null && !loggedIn && account != null) {
            this.account = account;
            signalApi = AgoraAPIOnlySignal.getInstance(appContext, appId);
            Log.d("m_agoraAPI", "" + signalApi.getSdkVersion());
            signalApi.login2(appId, account, signalingKey, 0, "", 60, 5);
            signalApi.setAttr("_conn_timeout", "40");
            signalApi.callbackSet(signalCallback);
        }
    }

    /**
     * Stores appId and key even when login is then skipped because the user is already logged in.
     * Unlike loginSignal, it does not require or record the account and does not set the
     * connection-timeout attribute.
     */
    public void loginSignalWithKey(String appId, String key, String account) {
        this.appId = appId;
        signalingKey = key;

        if (appId != null && !loggedIn) {
            signalApi = AgoraAPIOnlySignal.getInstance(appContext, appId);
            signalApi.login2(appId, account, key, 0, "", 60, 5);
            signalApi.callbackSet(signalCallback);
        }
    }

    /**
     * Works like loginSignal but first stores the callback, even when the login itself is skipped.
     */
    public void loginSignalWithCallback(String account, LoginCallback callback) {
        loginCallback = callback;
        if (appId != null && !loggedIn && account != null) {
            this.account = account;
            signalApi = AgoraAPIOnlySignal.getInstance(appContext, appId);
            signalApi.login2(appId, account, signalingKey, 0, "", 60, 5);
            signalApi.setAttr("_conn_timeout", "40");
            signalApi.callbackSet(signalCallback);
        }
    }

    /**
     * The message id is the recipient account followed by the current time in whole seconds. For
     * example, account 42 at 1000 s gives "421000", so two sends to one account within the same
     * second share an id.
     */
    public void sendInstantMessage(String account, String msg) {
        if (signalApi != null) {
            signalApi.messageInstantSend(account, 0, msg, account + System.currentTimeMillis() / 1000);
        }
    }

    /**
     * Nothing is sent when no signaling client exists yet. If not logged in, the account is filled
     * from the current user's id when unknown and a login is started, but the message is sent
     * straight away without waiting for onLoginSuccess. Its id follows the same name-plus-seconds
     * scheme as instant messages.
     */
    public void sendChannelMessage(String channel, String msg) {
        if (signalApi != null) {
            if (!isLoggedIn()) {
                if (account == null && AppController.getInstance().getCurrentUser() != null) {
                    account = AppController.getInstance().getCurrentUser().getId() + "";
                }
                loginIfNeeded(account);
            }
            signalApi.messageChannelSend(channel, msg, channel + System.currentTimeMillis() / 1000);
        }
    }

    /**
     * signalChannel is set as soon as the join is requested. channelJoined turns true only in
     * onChannelJoined, so isChannelJoined stays false until then.
     */
    public void joinSignalChannel(String channel) {
        if (signalApi != null) {
            System.out.println("m_agoraAPI==" + signalApi.getSdkVersion());
            signalApi.channelJoin(channel);
            signalChannel = channel;
        }
    }

    /**
     * Does not clear signalChannel itself; onChannelLeaved does that when the SDK confirms the
     * leave.
     */
    public void leaveSignalChannel(String channel) {
        if (signalApi != null) {
            signalApi.channelLeave(channel);
        }
    }

    public void leaveCurrentSignalChannel() {
        if (signalChannel != null && signalApi != null) {
            leaveSignalChannel(signalChannel);
        }

    }

    /**
     * Leaves both the signaling channel and the RTC channel but keeps the signaling login.
     */
    public void logoutAll() {
        leaveCurrentSignalChannel();
        leaveRtcChannel();
    }

    public void queryUserStatus(String account) {
        if (signalApi != null) {
            signalApi.queryUserStatus(account);
        }
    }

    /**
     * Needs an existing engine, unlike switchClientRole, which returns -1 without one. The SDK's
     * result is not returned.
     */
    public void setRtcClientRole(int role) {
        rtcEngine.setClientRole(role);
    }

    /**
     * The four invitation methods do nothing unless the signaling client exists and loggedIn is
     * true. Results come back through the onInvite callbacks, which forward them to AgoraManager.
     */
    public void inviteUser(String channel, String account, String extra) {
        if (signalApi != null && isLoggedIn()) {
            signalApi.channelInviteUser2(channel, account, extra);
        }
    }

    public void acceptInvite(String channel, String account, String extra) {
        if (signalApi != null && isLoggedIn()) {
            signalApi.channelInviteAccept(channel, account, 0, extra);
        }
    }

    public void refuseInvite(String channel, String account, String extra) {
        if (signalApi != null && isLoggedIn()) {
            signalApi.channelInviteRefuse(channel, account, 0, extra);
        }
    }

    public void endInvite(String channel, String account) {
        if (signalApi != null && isLoggedIn()) {
            signalApi.channelInviteEnd(channel, account, 0);
        }
    }

    public String getChannelKey() {
        return channelKey;
    }


    /**
     * The dialog is built inside runOnUiThread, so it is created on the activity's UI thread
     * whichever thread reports the error. The code is appended to the message after "code==".
     */
    private void showErrorDialog(final Activity activity, final String msg, final int code) {
        if (!activity.isFinishing())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(msg + "code==" + code)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
    }

    /**
     * Shows the dialog only in debug builds, and only when RuntimeData has a current activity that
     * is not finishing.
     */
    private void showErrorIfDebug(final String msg, final int code) {
        if (LogUtil.DEBUG && RuntimeData.getInstance().getCurrentActivity() != null) {
            final Activity activity = RuntimeData.getInstance().getCurrentActivity();
            if (activity.isFinishing() || !LogUtil.DEBUG) return;
            showErrorDialog(activity, msg, code);
        }
    }

    /**
     * True only when a channel is stored, the SDK has confirmed the join and the stored name
     * equals the given one. A null channel gives false.
     */
    public boolean isInSignalChannel(String channel) {
        return signalChannel != null && channel != null && isChannelJoined() && signalChannel.equals(channel) && isChannelJoined();
    }

    /**
     * Same effect as muteRemoteAudio, and not remembered by setRemoteMute either.
     */
    public void setRemoteAudioMuted(int uid, boolean muted) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(uid, muted);
        }
    }

    /**
     * Leaves the channel, destroys the SDK engine and clears the reference, so the next join
     * builds a new engine. Errors from destroy are logged, and the reference is still cleared. The
     * HelperListener is dropped even when there was no engine.
     */
    public void destroyEngine() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            try {
                RtcEngine.destroy();
            } catch (Exception e) {
                LogUtil.d("XX", "detoryEngine:" + e.toString());
            }
            rtcEngine = null;
        }
        clearListener();
    }

    /**
     * Receives first-remote-video-frame and user-offline events. It is null when no video listener
     * is registered.
     */
    private RtcEventListener videoListener;
    /** The other users in the RTC channel, and whether they are all muted (setRemoteMute). */
    private final Set<Integer> remoteUids = new CopyOnWriteArraySet<>();
    private boolean remoteMuted;

    /**
     * Passed to every RtcEngine.create call in this class, so every engine built here reports to
     * it. It maintains rtcJoined and remoteUids and forwards events to the managers.
     */
    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        //远程视频帧
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // Forwarded only while a video listener is registered through setVideoListener.
            if (videoListener != null)
                videoListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        //远程静视频
        public void onUserMuteVideo(int uid, boolean muted) {
        }

        public void onUserJoined(int uid, int elapsed) {
            System.out.print("onUserJoined");
            userJoined = true;
            // Each remote user is tracked, and muted at once while setRemoteMute(true) is in
            // effect, so late joiners follow the group setting.
            remoteUids.add(uid);
            if (remoteMuted && rtcEngine != null) {
                rtcEngine.muteRemoteAudioStream(uid, true);
            }
        }

        public void onUserOffline(int uid, int reason) {
            // Once removed, the user is no longer affected by later setRemoteMute calls.
            remoteUids.remove(uid);
            if (videoListener != null)
                videoListener.onUserOffline(uid, reason);
            System.out.print("onUserOffline");
        }

        public void onRtcStats(RtcStats rtcStats) {
        }

        //监听说话者的音量
        public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfos, int i) {

            for (AudioVolumeInfo info : audioVolumeInfos) {

                Log.d("onAudioVolumeIndication", info.uid + "");

                Log.d("onAudioVolumeIndication", info.volume + "");
            }
            // Counts users whose reported volume is 25 or more, so a report of 30 is counted and
            // one of 20 is not. A uid of 0 is replaced with the current user's id, and dropped
            // when there is no current user.
            List<Integer> speakingUserIds = new ArrayList<>();
            for (AudioVolumeInfo info : audioVolumeInfos) {
                if (info.volume >= 25) {
                    if (info.uid == 0) {
                        if (AppController.getInstance().getCurrentUser() != null) {
                            speakingUserIds.add(AppController.getInstance().getCurrentUser().getId());
                        }
                    } else {
                        speakingUserIds.add(info.uid);
                    }
                }
            }
            // This runs once with the full list, which is empty when nobody is speaking.
            SpeakerController.getInstance().updateSpeakers(speakingUserIds);

            // ChannelDataManager receives every report, including those below the threshold.
            ChannelDataManager.getInstance().onAudioVolumes(Arrays.asList(audioVolumeInfos));
        }

        public void onLeaveChannel(RtcStats rtcStats) {
            // A channel that ChannelManager considers active or pending is reset when the RTC
            // channel is left.
            if (ChannelManager.getInstance().isActive() || ChannelManager.getInstance().isPending()) {
                ChannelManager.getInstance().reset();
            }

            // Clearing the tracked users here means the next channel starts with none.
            remoteUids.clear();
            System.out.print("onLeaveChannel");
            rtcJoined = false;
        }

        public void onLastmileQuality(int i) {
        }

        public void onError(int i) {
            System.out.print("onError");
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
        }

        public void onConnectionLost() {
            userJoined = false;
        }

        public void onConnectionInterrupted() {
        }

        // Passes the channel name and this user's uid to ChannelDataManager before marking the RTC
        // channel as joined.
        public void onJoinChannelSuccess(String s, int i, int i1) {
            ChannelDataManager.getInstance().onJoinChannelSuccess(s, i);
            System.out.print("onJoinChannelSuccess");
            rtcJoined = true;
        }

        public void onRejoinChannelSuccess(String s, int i, int i1) {
            rtcJoined = true;
        }

        public void onWarning(int i) {
        }

        @Override
        public void onAudioRouteChanged(int routing) {
        }
    };

    /**
     * Registered through callbackSet by every login method. Login and channel callbacks update
     * loggedIn, signalChannel and channelJoined and report status to WSManager. User, message and
     * invitation callbacks are forwarded to the managers.
     */
    private IAgoraAPI.ICallBack signalCallback = new IAgoraAPI.ICallBack() {
        long lastTimestamp = 0;

        public void onReconnecting(int nretry) {
            System.out.print("丢失链接");
        }

        public void onReconnected(int stx) {
            System.out.print("onReconnected");
        }

        // After login, a stored signaling channel is joined again, so a channel set before login
        // or kept across a relogin is rejoined automatically. The WSManager status report sends 1
        // here and 2 on logout.
        public void onLoginSuccess(int uid, int fd) {
            loggedIn = true;
            if (getSignalChannel() != null) {
                joinSignalChannel(getSignalChannel());
            }
            if (AppController.getInstance().getCurrentUser() != null) {
                WSManager.instance().reportAgoraAction(AppController.getInstance().getCurrentUser().getId(), "room_signal_status_report", 1);
            }

        }

        public void onLogout(int ecode) {
            loggedIn = false;
            // Error code 103 on logout also leaves the RTC channel; any other code leaves it as
            // is.
            if (ecode == 103) {
                if (rtcEngine != null) {
                    rtcEngine.leaveChannel();
                }
            }

            if (AppController.getInstance().getCurrentUser() != null) {
                WSManager.instance().reportAgoraAction(AppController.getInstance().getCurrentUser().getId(), "room_signal_status_report", 2);
            }
            showErrorIfDebug("onLogout", ecode);
        }

        public void onLoginFailed(int ecode) {
            showErrorIfDebug("onLoginFailed", ecode);
            loggedIn = false;
        }

        // The name given by the SDK replaces signalChannel, which otherwise holds the name
        // requested in joinSignalChannel.
        public void onChannelJoined(String channelName) {
            channelJoined = true;
            signalChannel = channelName;
            ChannelDataManager.getInstance().onChannelJoined(channelName);
            if (AppController.getInstance().getCurrentUser() != null) {
                WSManager.instance().reportAgoraAction(AppController.getInstance().getCurrentUser().getId(), "room_channel_status_report", 1);
            }
        }

        // signalChannel keeps the requested name after a failure, so onLoginSuccess tries it again
        // after a later login.
        public void onChannelJoinFailed(String channelName, int ecode) {
            ChannelDataManager.getInstance().onChannelJoinFailed(channelName, ecode);
            showErrorIfDebug("onChannelJoinFailed", ecode);
            channelJoined = false;
        }

        // Clears the stored channel so that it is not rejoined on the next login.
        public void onChannelLeaved(String channelID, int ecode) {
            System.out.print("onChannelUserLeaved");
            signalChannel = null;
            channelJoined = false;
            if (AppController.getInstance().getCurrentUser() != null) {
                WSManager.instance().reportAgoraAction(AppController.getInstance().getCurrentUser().getId(), "room_channel_status_report", 2);
            }
        }

        public void onChannelUserJoined(String account, int uid) {
            System.out.print("onChannelUserLeaved");
            // Accounts are expected to be decimal user ids. A non-numeric account makes
            // Integer.parseInt throw NumberFormatException here and in onChannelUserLeaved.
            ChannelDataManager.getInstance().onUserJoined(Integer.parseInt(account));
        }

        public void onChannelUserLeaved(String account, int uid) {
            ChannelDataManager.getInstance().onUserLeft(Integer.parseInt(account));
            AgoraManager.getInstance().onUserLeft(account);
        }

        public void onChannelUserList(String[] accounts, int[] uids) {
            System.out.print("onChannelUserLeaved");
            ChannelDataManager.getInstance().onUserList(Arrays.asList(accounts));
        }

        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
            System.out.print("onChannelUserLeaved");
        }

        public void onChannelQueryUserIsIn(String channelID, String account, int isIn) {
            System.out.print("onChannelUserLeaved");
        }

        public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
            System.out.print("onChannelUserLeaved");
        }

        public void onInviteReceived(String channelID, String account, int uid, String extra) {
            System.out.print("onInviteReceived");

            // The uid reported by the SDK is replaced with 0 before forwarding.
            AgoraManager.getInstance().onInviteReceived(channelID, account, 0, extra);
        }

        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
            System.out.print("onInviteReceivedByPeer");
            AgoraManager.getInstance().onInviteReceivedByPeer(channelID, account, uid);
        }

        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
            System.out.print("onInviteAcceptedByPeer");
            AgoraManager.getInstance().onInviteAcceptedByPeer(channelID, account, uid, extra);
        }

        @Override
        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
            System.out.print("onInviteRefusedByPeer");
            AgoraManager.getInstance().onInviteRefusedByPeer(channelID, account, uid, extra);
        }

        public void onInviteFailed(String channelID, String account, int uid, int i, String extra) {
            AgoraManager.getInstance().onInviteFailed(channelID, account, uid, i, extra);
        }

        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
            System.out.print("onInviteEndByPeer");
            AgoraManager.getInstance().onInviteEndByPeer(channelID, account, uid, extra);
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
            System.out.print("onInviteEndByMyself");
            AgoraManager.getInstance().onInviteEndByMyself(channelID, account, uid);
        }

        public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgName, String msgData) {
            System.out.print("onInviteMsg");
        }

        public void onMessageSendError(String messageID, int ecode) {
            System.out.print("onMessageSendError");
        }

        public void onMessageSendProgress(String messageID, String account, String messageID2, String info) {
            System.out.print("onMessageSendProgress");
        }

        public void onMessageSendSuccess(String messageID) {
            System.out.print("onMessageSendSuccess");
        }

        public void onMessageAppReceived(String msg) {
            System.out.print("onMessageAppReceived");
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
            System.out.print("onMessageInstantReceive");
            ChannelDataManager.getInstance().onInstantMessage(account, msg);
            MessageManager.getInstance().onInstantMessage(account, msg);
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            // MessageHandler gets only non-empty texts, while ChannelDataManager and AgoraManager
            // get every message, empty ones included.
            if (!TextUtils.isEmpty(msg)) {
                MessageHandler.getInstance().handleMessage(msg);
            }
            ChannelDataManager.getInstance().onChannelMessage(channelID, account, msg);
            AgoraManager.getInstance().onChannelMessage(channelID, account, msg);
        }

        public void onLog(String txt) {
            // The log file is deleted once it exceeds 5 * 1024 * 1024 = 5,242,880 bytes. The
            // writer below opens it in append mode, so logging restarts in a new file after the
            // deletion.
            File file = FileUtils.getFile("log", "agora_singling.txt");
            if (file.exists() && file.length() > 5 * 1024 * 1024) {
                file.delete();
            }
            FileWriter writer = null;
            try {
                writer = new FileWriter(FileUtils.getFile("log", "agora_singling.txt"), true);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(txt);
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            LogUtil.e("AGORASINGLING", "lihua onLog txt=" + txt);
        }

        public void onInvokeRet(String err, String account, String data) {
            System.out.print("onInvokeRet");
        }

        public void onMsg(String account, String uid, String msg) {
            System.out.print("onMsg");
        }

        public void onUserAttrResult(String account, String name, String value) {
            System.out.print("onUserAttrResult");
        }

        public void onUserAttrAllResult(String account, String value) {
        }

        public void onError(String name, int ecode, String desc) {
            System.out.print("onError");
        }

        public void onQueryUserStatusResult(String name, String status) {

            AgoraManager.getInstance().onQueryUserStatusResult(name, status);
        }

        @Override
        public void onDbg(String key, byte[] value) {
        }

        @Override
        public void onBCCall_result(String funcName, String uuid, String respond) {
        }
    };

    /**
     * Listener types stored by setLoginCallback or loginSignalWithCallback, and by
     * setChannelCallback.
     */
    public interface LoginCallback {
        void onConnected();

        void onMessage(String message);

    }

    public interface ChannelCallback {
        void onChannelJoined2(String channel);

        void onChannelError(String channel, int code);
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setChannelCallback(ChannelCallback callback) {
        channelCallback = callback;
    }

    /**
     * setListener and clearListener manage the HelperListener, which leaveRtcChannel and
     * destroyEngine also clear.
     */
    public void setListener(HelperListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

}
