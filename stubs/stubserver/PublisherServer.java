package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stublog.StubLog;

/**
 * Stand-in for the publisher's servers (account API, log API and file host), which can't be had
 * here: one small JDK HTTP server on 127.0.0.1, ephemeral port. The account API keeps sessions
 * (token -> track id, user), one track id per device (genid) and users with restore codes in
 * memory; it serves the app key it is first called with. The log API records every log and
 * accepts only track ids the account API issued. Any other GET is a file under filesRoot.
 */
public class PublisherServer {
    private static final String DEVICE_PARAM = "genid";
    private static final String TRACK_PARAM = "trackid";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class User {
        final String id;
        final String code;

        User(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    private static final class Session {
        final String token;
        final String trackId;
        User user;

        Session(String token, String trackId, User user) {
            this.token = token;
            this.trackId = trackId;
            this.user = user;
        }
    }

    private final File filesRoot;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> deviceTracks = new HashMap<>();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, List<Map<String, String>>> logs = new HashMap<>();
    private String appKey;
    private HttpServer server;
    private ExecutorService pool;

    public PublisherServer(File filesRoot) {
        this.filesRoot = filesRoot;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "PublisherServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
        }
    }

    /** Params of each log of that type received so far, in order. */
    public synchronized List<Map<String, String>> logs(String type) {
        return new ArrayList<>(logs.getOrDefault(type, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/account/")) {
                String[] p = path.substring("/account/".length()).split("/", -1);
                reply(ex, account(p[0], p.length == 2 ? p[1] : "", readForm(ex)));
            } else if (path.startsWith("/log/")) {
                reply(ex, log(path.substring("/log/".length()), readForm(ex)));
            } else {
                sendFile(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String account(String key, String api, Map<String, String> p) {
        if (appKey == null && !key.isEmpty()) {
            appKey = key;
        }
        String device = p.getOrDefault(DEVICE_PARAM, "");
        Session s = sessions.get(p.getOrDefault("token", ""));
        String answer;
        if (!key.equals(appKey)) {
            answer = error(100, "unknown app key " + key);
        } else {
            answer = switch (api) {
                // A known token continues its session; an empty or unknown one starts a new one.
                case "init" -> answer(s != null ? s : newSession(device, null), false);
                case "getuser" -> {
                    if (s == null) {
                        yield error(101, "unknown token");
                    }
                    if (s.user == null) {
                        s.user = newUser();
                    }
                    yield answer(s, true);
                }
                case "newuser" -> answer(newSession(device, newUser()), true);
                case "restoreuser" -> {
                    User u = usersByCode.get(p.getOrDefault("code", ""));
                    yield u == null ? error(102, "unknown restore code") : answer(newSession(device, u), true);
                }
                default -> error(103, "unknown api " + api);
            };
        }
        StubLog.add("AccountServer", api + " " + p + " -> " + answer);
        return answer;
    }

    private synchronized String log(String type, Map<String, String> p) {
        logs.computeIfAbsent(type, t -> new ArrayList<>()).add(p);
        StubLog.add("LogServer", type + " " + p);
        String track = p.get(TRACK_PARAM);
        if (track == null || !deviceTracks.containsValue(track)) {
            return "{\"error\":2,\"message\":\"unknown track id\"}";
        }
        return "{\"error\":0,\"message\":\"ok\"}";
    }

    private Session newSession(String device, User user) {
        String trackId = deviceTracks.computeIfAbsent(device, d -> UUID.randomUUID().toString());
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), trackId, user);
        sessions.put(s.token, s);
        return s;
    }

    private User newUser() {
        StringBuilder code = new StringBuilder();
        while (code.length() == 0 || usersByCode.containsKey(code.toString())) {
            code.setLength(0);
            for (int i = 0; i < 8; i++) {
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
        }
        User u = new User(String.valueOf(100000000 + usersByCode.size() * 1000 + random.nextInt(1000)),
                code.toString());
        usersByCode.put(u.code, u);
        return u;
    }

    private static String answer(Session s, boolean withUser) {
        String json = "{\"trackid\":" + quote(s.trackId) + ",\"token\":" + quote(s.token);
        if (withUser) {
            json += ",\"userid\":" + quote(s.user.id) + ",\"code\":" + quote(s.user.code);
        }
        return json + "}";
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File f = new File(filesRoot, path);
        boolean found = ex.getRequestMethod().equals("GET") && f.isFile()
                && f.getCanonicalPath().startsWith(filesRoot.getCanonicalPath() + File.separator);
        StubLog.add("FileServer", "GET " + path + (found ? " " + f.length() + " bytes" : " 404"));
        if (!found) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }
}
