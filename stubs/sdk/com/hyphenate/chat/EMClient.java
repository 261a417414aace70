/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMClient (the maker's library needs native code and
 * the maker's servers). It signs in to the replacement API server's IM endpoints (/im/..., at
 * RuntimeData's API base URL) with OkHttp, then polls /im/messages on a background thread about once
 * a second and hands what arrives to the chat, group and contact managers, which report to their
 * listeners on the main thread. Callbacks (EMCallBack) run on the main thread too.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.app.model.RuntimeData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EMClient {
    private static final String TAG = "EMClient";
    private static final String PREFS = "hyphenate_login";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Pause between two polls of the server */
    static final long POLL_INTERVAL_MS = 1000;

    private static EMClient instance;

    private Context context;
    /** The app whose state this is (see followApp) */
    private Context app;
    private EMOptions options = new EMOptions();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EMClient-worker");
            thread.setDaemon(true);
            return thread;
        }
    });
    private OkHttpClient http;

    /** The signed-in user, also while an automatic sign-in is still on its way */
    private volatile String currentUser;
    /** The IM session on the server; null until signed in */
    private volatile String sid;
    /** Counts sign-ins and sign-outs: a poll thread runs while its number is the current one */
    private volatile int generation;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        instance.followApp();
        return instance;
    }

    /**
     * The SDK's state lives in the app's process and files. When the app starts anew (a new
     * Application: each test's phone has one, while this class stays loaded) the sign-in of the old
     * one, its polling and its kept conversations are gone, as after a fresh install.
     */
    private void followApp() {
        Context current = RuntimeData.getInstance().getContext();
        current = current == null ? null : current.getApplicationContext();
        if (current == null || current == app) {
            return;
        }
        if (app != null) {
            synchronized (this) {
                generation++;
                sid = null;
                currentUser = null;
            }
            chatManager.forgetAll();
            groupManager.onLogout();
            contactManager.onLogout();
        }
        app = current;
    }

    /**
     * Keeps the context and options. With auto-login on, a user who signed in earlier and did not
     * sign out goes on with the saved session (isLoggedInBefore is true at once); if the server no
     * longer knows the session, the user is signed out.
     */
    public void init(Context context, EMOptions options) {
        this.context = context == null ? null : context.getApplicationContext();
        if (options != null) {
            this.options = options;
        }
        if (this.options.getAutoLogin() && this.context != null && currentUser == null) {
            SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String username = prefs.getString("username", null);
            String token = prefs.getString("token", null);
            if (username != null && token != null) {
                synchronized (this) {
                    currentUser = username;
                    sid = token;
                }
                chatManager.onLogin(username);
                int myGeneration;
                synchronized (this) {
                    myGeneration = ++generation;
                }
                startPolling(myGeneration, true);
            }
        }
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Signed in, or to be signed in again automatically */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** Holding a session on the server */
    public boolean isConnected() {
        return sid != null;
    }

    /** Signs in with the IM username (the user id) and IM password; reports through the callback */
    public void login(final String username, final String password, final EMCallBack callback) {
        if (sid != null) {
            fail(callback, EMError.USER_ALREADY_LOGIN, "already signed in as " + currentUser);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    signIn(username, password);
                } catch (HyphenateException e) {
                    fail(callback, e.getErrorCode(), e.getMessage());
                    return;
                }
                int myGeneration;
                synchronized (EMClient.this) {
                    myGeneration = ++generation;
                }
                startPolling(myGeneration, false);
                if (options.getAutoLogin() && context != null) {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString("username", currentUser).putString("token", sid).apply();
                }
                succeed(callback);
            }
        });
    }

    /**
     * Signs out: stops the polling, tells the server how far the messages were taken and closes the
     * session. The signed-in user's conversations stay stored for the next sign-in.
     */
    public void logout(final boolean unbindToken, final EMCallBack callback) {
        final String oldSid;
        final JsonObject params = chatManager.cursorParams();
        synchronized (this) {
            generation++;
            oldSid = sid;
            sid = null;
            currentUser = null;
        }
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
        chatManager.onLogout();
        groupManager.onLogout();
        contactManager.onLogout();
        if (oldSid == null) {
            succeed(callback);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    params.addProperty("sid", oldSid);
                    post("/im/logout", params);
                } catch (HyphenateException e) {
                    EMLog.e(TAG, "logout: " + e);
                    if (unbindToken) {
                        fail(callback, e.getErrorCode(), e.getMessage());
                        return;
                    }
                }
                succeed(callback);
            }
        });
    }

    /** Signs out and waits for it: EMError.EM_NO_ERROR or the error */
    public int logout(boolean unbindToken) {
        final int[] result = {EMError.EM_NO_ERROR};
        final Object done = new Object();
        final boolean[] finished = {false};
        logout(unbindToken, new DirectCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                finish(EMError.EM_NO_ERROR);
            }

            @Override
            public void onError(int code, String error) {
                finish(code);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            private void finish(int code) {
                synchronized (done) {
                    result[0] = code;
                    finished[0] = true;
                    done.notifyAll();
                }
            }
        }));
        synchronized (done) {
            long end = System.currentTimeMillis() + 15000;
            while (!finished[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(200);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return result[0];
    }

    // ------------------------------------------------------------------ for the managers

    /** The session for requests; throws USER_NOT_LOGIN without one */
    String requireSid() throws HyphenateException {
        String current = sid;
        if (current == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not signed in");
        }
        return current;
    }

    /** The current Context: the one given to init, else the app's */
    Context context() {
        return context != null ? context : RuntimeData.getInstance().getContext();
    }

    /** Where the signed-in user's attachments and thumbnails go */
    File attachmentDir() {
        Context ctx = context();
        File base = ctx != null ? new File(ctx.getFilesDir(), "hyphenate")
                : new File(System.getProperty("java.io.tmpdir"), "hyphenate");
        File dir = new File(base, currentUser == null ? "shared" : currentUser);
        dir.mkdirs();
        return dir;
    }

    /** Runs on the main thread */
    void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void runInBackground(Runnable runnable) {
        worker.execute(runnable);
    }

    /** Runs the call on the worker and waits for it, so the network is never used on the main thread */
    <T> T callAndWait(Callable<T> call) throws HyphenateException {
        Future<T> future = worker.submit(call);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof HyphenateException) {
                throw (HyphenateException) e.getCause();
            }
            throw new HyphenateException(EMError.GENERAL_ERROR, String.valueOf(e.getCause()));
        } catch (java.util.concurrent.TimeoutException e) {
            future.cancel(true);
            throw new HyphenateException(EMError.SERVER_TIMEOUT, "request timed out");
        } catch (InterruptedException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "interrupted");
        }
    }

    /** POSTs the parameters as JSON to the server's path (sid added when signed in); the answer */
    JsonObject post(String path, JsonObject params) throws HyphenateException {
        if (!params.has("sid") && sid != null) {
            params.addProperty("sid", sid);
        }
        String url;
        try {
            url = RuntimeData.getInstance().getURL(path);
        } catch (RuntimeException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, "no API server address");
        }
        return postUrl(url, params);
    }

    /** POSTs to a full URL of the server (an attachment's remote URL) */
    JsonObject postUrl(String url, JsonObject params) throws HyphenateException {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, params.toString())).build();
        } catch (IllegalArgumentException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, "bad server address: " + url);
        }
        try (Response response = http().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new HyphenateException(response.code() == 503 ? EMError.SERVER_BUSY : EMError.SERVER_UNKNOWN_ERROR,
                        "HTTP " + response.code());
            }
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            int error = answer.has("error_code") ? answer.get("error_code").getAsInt() : 0;
            if (error != 0) {
                String reason = answer.has("error_reason") ? answer.get("error_reason").getAsString() : "";
                throw new HyphenateException(errorCode(error), reason);
            }
            return answer;
        } catch (ConnectException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, String.valueOf(e.getMessage()));
        } catch (SocketTimeoutException e) {
            throw new HyphenateException(EMError.SERVER_TIMEOUT, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            throw new HyphenateException(EMError.NETWORK_ERROR, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            throw new HyphenateException(EMError.SERVER_UNKNOWN_ERROR, "bad answer: " + e);
        }
    }

    void succeed(final EMCallBack callback) {
        if (callback instanceof DirectCallback) {
            callback.onSuccess();
        } else if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    void fail(final EMCallBack callback, final int code, final String error) {
        if (callback instanceof DirectCallback) {
            callback.onError(code, error);
        } else if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, error);
                }
            });
        }
    }

    void progress(final EMCallBack callback, final int progress, final String status) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(progress, status);
                }
            });
        }
    }

    // ------------------------------------------------------------------ inside

    private synchronized OkHttpClient http() {
        if (http == null) {
            http = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return http;
    }

    /** The server's own refusals (negative) as the SDK's numbers; the IM endpoints answer with those */
    private static int errorCode(int serverCode) {
        if (serverCode > 0) {
            return serverCode;
        }
        if (serverCode == -100) {
            return EMError.USER_NOT_LOGIN;
        }
        if (serverCode == -1) {
            return EMError.GENERAL_ERROR;
        }
        return EMError.SERVER_UNKNOWN_ERROR;
    }

    /** Signs in on the server and fills the managers (conversations, blacklist, groups) */
    private void signIn(String username, String password) throws HyphenateException {
        if (username == null || username.trim().isEmpty()) {
            throw new HyphenateException(EMError.INVALID_USER_NAME, "empty username");
        }
        if (password == null || password.isEmpty()) {
            throw new HyphenateException(EMError.INVALID_PASSWORD, "empty password");
        }
        JsonObject params = new JsonObject();
        params.addProperty("username", username.trim());
        params.addProperty("password", password);
        JsonObject answer = post("/im/login", params);
        synchronized (this) {
            sid = answer.get("sid").getAsString();
            currentUser = answer.get("username").getAsString();
        }
        chatManager.onLogin(currentUser);
        fetchLists();
    }

    /** The signed-in user's blacklist and groups, from the server */
    private void fetchLists() {
        try {
            contactManager.getBlackListFromServer();
            groupManager.getJoinedGroupsFromServer();
        } catch (HyphenateException e) {
            EMLog.e(TAG, "after login: " + e);
        }
    }

    /**
     * Starts the poll thread for this sign-in (after an automatic one it fetches the blacklist and
     * groups first). A session the server no longer knows ends the sign-in.
     */
    private void startPolling(final int myGeneration, final boolean fetchListsFirst) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fetchListsFirst) {
                    fetchLists();
                }
                while (myGeneration == generation) {
                    try {
                        if (chatManager.poll(myGeneration)) {
                            continue;
                        }
                    } catch (HyphenateException e) {
                        EMLog.e(TAG, "poll: " + e);
                        if (e.getErrorCode() == EMError.USER_NOT_LOGIN) {
                            sessionLost(myGeneration);
                            return;
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "EMClient-poll");
        thread.setDaemon(true);
        thread.start();
    }

    /** The server dropped the session: signed out here too */
    private void sessionLost(int myGeneration) {
        synchronized (this) {
            if (myGeneration != generation) {
                return;
            }
            generation++;
            sid = null;
            currentUser = null;
        }
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
        chatManager.onLogout();
        groupManager.onLogout();
        contactManager.onLogout();
    }

    boolean isCurrent(int myGeneration) {
        return myGeneration == generation;
    }

    /** A callback called on the thread that finishes the work (for the waiting logout) */
    private static class DirectCallback implements EMCallBack {
        private final EMCallBack inner;

        DirectCallback(EMCallBack inner) {
            this.inner = inner;
        }

        @Override
        public void onSuccess() {
            inner.onSuccess();
        }

        @Override
        public void onError(int code, String error) {
            inner.onError(code, error);
        }

        @Override
        public void onProgress(int progress, String status) {
            inner.onProgress(progress, status);
        }
    }
}
