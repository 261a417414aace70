/*
 * The long connection of the replacement API server (stand-in, see ApiServer): the app's WSManager asks
 * GET /api/websocket/end_point for {"url": "ws://127.0.0.1:<port>/websocket"} and connects there with
 * OkHttp's WebSocket, sending its sid header. This is a small RFC 6455 server on its own loopback port,
 * started and stopped with the HTTP server: the handshake (the sid names the user; no live sid gets
 * 401), text frames both ways (fragments joined), close, ping/pong. No extensions, no subprotocols.
 *
 * Endpoints push to a user with Push.send(store, userId, message): each message is one text frame, a
 * WebSocketMsgForm JSON ({"action": ..., and the fields of that action}). Every push is recorded in the
 * store's websocket_pushes table (user_id, action, message, delivered, created_at); one for a user with
 * no open connection waits there PENDING_SECONDS and goes out when the user connects.
 * What the app sends ({"action", "user_id", "status"}: its voice signalling reports) is recorded in
 * websocket_reports (user_id = the connection's user, action, reported_user_id, status, created_at), and
 * the latest status per action is kept in websocket_status (user_id, action, status, updated_at).
 */
package com.yougeng.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import static com.yougeng.server.RoomEndpoints.intOf;
import static com.yougeng.server.RoomEndpoints.now;
import static com.yougeng.server.RoomEndpoints.str;

public class Push {
    /** The path of the long connection on its port */
    static final String PATH = "/websocket";
    static final String PUSHES = "websocket_pushes";
    static final String REPORTS = "websocket_reports";
    static final String STATUS = "websocket_status";
    /** A push for a user who is not connected waits this long for them */
    static final int PENDING_SECONDS = 60;

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int MAX_HEADER = 16 * 1024;
    private static final int MAX_MESSAGE = 1024 * 1024;
    private static final int CLOSE_NORMAL = 1000;
    private static final int CLOSE_GOING_AWAY = 1001;
    private static final int CLOSE_PROTOCOL = 1002;
    private static final int CLOSE_UNSUPPORTED = 1003;
    private static final int CLOSE_BAD_DATA = 1007;
    private static final int CLOSE_TOO_BIG = 1009;

    /** The running long connection of each store (one per ApiServer) */
    private static final Map<Store, Push> running = Collections.synchronizedMap(new IdentityHashMap<>());

    private final Store store;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private volatile boolean stopped;

    Push(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        server.route("/api/websocket/end_point", Push::endPoint);
    }

    /** (none): where the current user's long connection is, {"url": "ws://127.0.0.1:<port>/websocket"} */
    static JsonObject endPoint(ApiServer.Call call) throws ApiServer.ApiError {
        call.requireUser();
        Push push = running.get(call.store);
        if (push == null) {
            throw new ApiServer.ApiError(-1, "长连接服务没有启动");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "ws://127.0.0.1:" + push.port() + PATH);
        return answer;
    }

    // ---------------------------------------------------------------- pushing

    /**
     * Sends message (a WebSocketMsgForm JSON) to every open connection of the user and records it;
     * with none open it waits PENDING_SECONDS for the user to connect. Returns the connections reached.
     */
    public static int send(Store store, int userId, JsonObject message) {
        String text = message.toString();
        synchronized (store) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", userId);
            row.addProperty("action", str(message, "action", ""));
            row.add("message", message.deepCopy());
            row.addProperty("created_at", now());
            int reached = 0;
            Push push = running.get(store);
            if (push != null) {
                for (Connection connection : push.connections) {
                    if (connection.userId == userId && connection.sendText(text)) {
                        reached++;
                    }
                }
            }
            row.addProperty("delivered", reached > 0);
            store.insert(PUSHES, row);
            return reached;
        }
    }

    /** Whether the user has an open long connection now */
    public static boolean online(Store store, int userId) {
        Push push = running.get(store);
        if (push == null) {
            return false;
        }
        for (Connection connection : push.connections) {
            if (connection.userId == userId && connection.open) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- server

    /** Starts on a free loopback port, which it returns */
    int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        running.put(store, this);
        Thread acceptor = new Thread(this::acceptLoop, "websocket-accept-" + port());
        acceptor.setDaemon(true);
        acceptor.start();
        return port();
    }

    int port() {
        return server.getLocalPort();
    }

    /** Closes every connection (close code 1001) and the port */
    void stop() {
        stopped = true;
        running.remove(store);
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections) {
            connection.close(CLOSE_GOING_AWAY, "server stopped");
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
                continue;
            }
            Connection connection = new Connection(socket);
            Thread reader = new Thread(connection::run, "websocket-" + socket.getPort());
            reader.setDaemon(true);
            reader.start();
        }
    }

    // ---------------------------------------------------------------- reports

    /** One text message from the app: {"action", "user_id", "status"} is recorded; anything else is ignored */
    private void received(Connection connection, String text) {
        JsonObject report;
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (!parsed.isJsonObject()) {
                return;
            }
            report = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String action = str(report, "action", "");
        if (action.isEmpty()) {
            return;
        }
        synchronized (store) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", connection.userId);
            row.addProperty("action", action);
            row.addProperty("reported_user_id", intOf(report, "user_id", 0));
            row.addProperty("status", intOf(report, "status", 0));
            row.addProperty("created_at", now());
            store.insert(REPORTS, row);
            JsonObject status = null;
            for (JsonObject other : store.table(STATUS)) {
                if (intOf(other, "user_id", 0) == connection.userId && action.equals(str(other, "action", ""))) {
                    status = other;
                }
            }
            if (status == null) {
                status = new JsonObject();
                status.addProperty("user_id", connection.userId);
                status.addProperty("action", action);
                store.insert(STATUS, status);
            }
            status.addProperty("status", intOf(report, "status", 0));
            status.addProperty("updated_at", now());
        }
    }

    // ---------------------------------------------------------------- one connection

    private class Connection {
        final Socket socket;
        /** Writes go through one thread each, so endpoints holding the store never wait on a socket */
        final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "websocket-writer");
            thread.setDaemon(true);
            return thread;
        });
        volatile int userId;
        volatile boolean open;
        private boolean closeSent;
        private OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                socket.setTcpNoDelay(true);
                InputStream in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                if (!handshake(in)) {
                    return;
                }
                readFrames(in);
            } catch (IOException | RuntimeException ignored) {
                // the peer went away, or sent what can't be read
            } finally {
                shutdown();
            }
        }

        /** Reads the upgrade request and answers 101, or an HTTP error; true when open */
        private boolean handshake(InputStream in) throws IOException {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) {
                    return false;
                }
                head.write(b);
                if (head.size() > MAX_HEADER) {
                    refuse(431, "Request Header Fields Too Large", null);
                    return false;
                }
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            String[] request = lines[0].split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
            }
            if (request.length < 3 || !"GET".equals(request[0])) {
                refuse(405, "Method Not Allowed", null);
                return false;
            }
            String target = request[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            String key = headers.get("Sec-WebSocket-Key");
            if (!PATH.equals(path)) {
                refuse(404, "Not Found", null);
                return false;
            }
            if (!headers.getOrDefault("Upgrade", "").toLowerCase(Locale.ROOT).contains("websocket")
                    || !headers.getOrDefault("Connection", "").toLowerCase(Locale.ROOT).contains("upgrade")
                    || key == null || key.isEmpty()) {
                refuse(400, "Bad Request", null);
                return false;
            }
            if (!"13".equals(headers.get("Sec-WebSocket-Version"))) {
                refuse(426, "Upgrade Required", "Sec-WebSocket-Version: 13\r\n");
                return false;
            }
            String sid = headers.get("sid");
            if (sid == null && target.contains("?")) {
                for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                    if (pair.startsWith("sid=")) {
                        sid = URLDecoder.decode(pair.substring(4), "UTF-8");
                    }
                }
            }
            synchronized (store) {
                JsonObject user = store.userBySid(sid);
                if (user == null || stopped) {
                    refuse(401, "Unauthorized", null);
                    return false;
                }
                userId = RoomEndpoints.id(user);
                write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                open = true;
                connections.add(this);
                // pushes that waited for this user, oldest first
                int since = now() - PENDING_SECONDS;
                for (JsonObject row : store.table(PUSHES)) {
                    if (intOf(row, "user_id", 0) == userId && !RoomEndpoints.bool(row, "delivered")
                            && intOf(row, "created_at", 0) >= since) {
                        row.addProperty("delivered", true);
                        sendText(row.getAsJsonObject("message").toString());
                    }
                }
            }
            return true;
        }

        private void refuse(int code, String reason, String extraHeaders) throws IOException {
            byte[] body = (code + " " + reason + "\n").getBytes(StandardCharsets.UTF_8);
            write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n" + (extraHeaders == null ? "" : extraHeaders) + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            write(body);
        }

        private synchronized void write(byte[] bytes) throws IOException {
            out.write(bytes);
            out.flush();
        }

        /** Reads frames until the close handshake or the end of the stream */
        private void readFrames(InputStream in) throws IOException {
            ByteArrayOutputStream message = null;
            while (open) {
                int b0 = in.read();
                if (b0 < 0) {
                    return;
                }
                int b1 = readByte(in);
                boolean fin = (b0 & 0x80) != 0;
                int opcode = b0 & 0x0F;
                long length = b1 & 0x7F;
                if (length == 126) {
                    length = (readByte(in) << 8) | readByte(in);
                } else if (length == 127) {
                    length = 0;
                    for (int i = 0; i < 8; i++) {
                        length = (length << 8) | readByte(in);
                    }
                }
                if ((b0 & 0x70) != 0 || (b1 & 0x80) == 0) {
                    // reserved bits without an extension, or a client frame without a mask
                    close(CLOSE_PROTOCOL, "protocol error");
                    return;
                }
                if (length < 0 || length > MAX_MESSAGE || (message != null && message.size() + length > MAX_MESSAGE)) {
                    close(CLOSE_TOO_BIG, "message too big");
                    return;
                }
                byte[] mask = new byte[4];
                readFully(in, mask);
                byte[] payload = new byte[(int) length];
                readFully(in, payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode >= 0x8) {
                    if (!fin || length > 125) {
                        close(CLOSE_PROTOCOL, "bad control frame");
                        return;
                    }
                    switch (opcode) {
                        case 0x8:
                            closed(payload);
                            return;
                        case 0x9:
                            sendFrame(0xA, payload);
                            break;
                        case 0xA:
                            break;
                        default:
                            close(CLOSE_PROTOCOL, "unknown opcode");
                            return;
                    }
                    continue;
                }
                if (opcode == 0x1 || opcode == 0x2) {
                    if (message != null) {
                        close(CLOSE_PROTOCOL, "expected a continuation");
                        return;
                    }
                    if (opcode == 0x2) {
                        close(CLOSE_UNSUPPORTED, "text only");
                        return;
                    }
                    message = new ByteArrayOutputStream();
                } else if (opcode != 0x0 || message == null) {
                    close(CLOSE_PROTOCOL, "unexpected frame");
                    return;
                }
                message.write(payload);
                if (fin) {
                    String text;
                    try {
                        text = StandardCharsets.UTF_8.newDecoder()
                                .onMalformedInput(CodingErrorAction.REPORT)
                                .onUnmappableCharacter(CodingErrorAction.REPORT)
                                .decode(ByteBuffer.wrap(message.toByteArray())).toString();
                    } catch (CharacterCodingException e) {
                        close(CLOSE_BAD_DATA, "not UTF-8");
                        return;
                    }
                    message = null;
                    received(this, text);
                }
            }
        }

        /** The peer's close frame: answer it with the same code (unless we started) and end */
        private void closed(byte[] payload) {
            int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : CLOSE_NORMAL;
            boolean valid = payload.length != 1 && (code >= 3000 && code < 5000
                    || code >= 1000 && code <= 1014 && code != 1004 && code != 1005 && code != 1006);
            close(valid ? code : CLOSE_PROTOCOL, "");
        }

        /** Sends a text frame unless closing; false when it can't be sent */
        boolean sendText(String text) {
            return open && sendFrame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Starts or answers the close handshake, then ends the connection */
        void close(int code, String reason) {
            byte[] why = reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[2 + Math.min(why.length, 123)];
            payload[0] = (byte) (code >> 8);
            payload[1] = (byte) code;
            System.arraycopy(why, 0, payload, 2, payload.length - 2);
            synchronized (this) {
                if (closeSent) {
                    return;
                }
                closeSent = true;
            }
            open = false;
            connections.remove(this);
            sendFrame(0x8, payload);
            enqueue(this::closeSocket);
        }

        private boolean sendFrame(int opcode, byte[] payload) {
            if (socket.isClosed()) {
                return false;
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift));
                }
            }
            frame.write(payload, 0, payload.length);
            byte[] bytes = frame.toByteArray();
            return enqueue(() -> {
                try {
                    write(bytes);
                } catch (IOException e) {
                    closeSocket();
                }
            });
        }

        /** Runs the task on this connection's writer; false once the connection is gone */
        private boolean enqueue(Runnable task) {
            try {
                writer.execute(task);
                return true;
            } catch (RejectedExecutionException e) {
                return false;
            }
        }

        private void shutdown() {
            open = false;
            connections.remove(this);
            if (!enqueue(this::closeSocket)) {
                closeSocket();
            }
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            writer.shutdown();
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static void readFully(InputStream in, byte[] into) throws IOException {
        for (int at = 0; at < into.length; ) {
            int n = in.read(into, at, into.length - at);
            if (n < 0) {
                throw new EOFException();
            }
            at += n;
        }
    }

    private static String accept(String key) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return Base64.getEncoder().encodeToString(sha1.digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
