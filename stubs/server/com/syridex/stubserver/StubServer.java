/*
 * Stand-in: the replacement of the app's backend for tests and the launcher.
 * A small in-process HTTP server (JDK com.sun.net.httpserver) that the app reaches through the JVM's
 * http.proxyHost/http.proxyPort properties. It routes by URL path (the host is ignored) and answers in the
 * app's envelope {"code","text","hash","detail"}, with sessions carried by the cookie "sid".
 * The API (paths under /api) answers only over TLS: https.proxyPort is a tunnel (HTTP CONNECT) to the same
 * routes on an HTTPS server, whose certificate (made with the JDK's keytool) the JVM is told to trust.
 * Java 8 only; Gson is the only library, and Conscrypt (Robolectric's) for TLS.
 */
package com.syridex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.conscrypt.Conscrypt;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String API = "/api/v1.2";
    public static final String HIMI = API + "/himi";
    public static final String DIANDU = HIMI + "/diandu";
    public static final String LOG = API + "/log";
    public static final String APP_VERSION = API + "/app_version";
    public static final String DATA_DIR = "stubs/server/data";
    /** The newest version of the app on the server: its code, name, notes and download URL, set together. */
    public volatile Version latestVersion = new Version(1, "1.0", "首个版本", "http://www.apiserver.example/download/app.apk");
    /** Code of a request that arrived without a valid session ("new session"). */
    public static final int CODE_NEW_SESSION = 10;
    /** Code of an answer whose detail has the hash the request sent: the app keeps what it has. */
    public static final int CODE_UNCHANGED = 304;
    /** Level names by total stars; LEVEL_LIMITS[i] is the first star count above LEVELS[i]. */
    public static final String[] LEVELS = {"小蝌蚪", "小青蛙", "小海豚", "小鲸鱼", "英语小达人"};
    public static final int[] LEVEL_LIMITS = {20, 60, 150, 300};
    public static final String[] REPORT_COUNT_ACTIONS =
            {"report_translate", "report_cartoon", "report_click_reading", "report_guide_reading", "report_song"};

    /** The app's user JSON; transient fields are the server's own bookkeeping. */
    public static class User {
        public int user_id;
        public String name = "小朋友";
        public int star;
        public int avatar_id = 20001;
        public String grade = "1年级";
        public int left_days = 7;
        public String vip_expired_date = "";
        /** Module ("song", "quiz", ...) to the total count reported. */
        public transient Map<String, Integer> reportCounts = new LinkedHashMap<String, Integer>();
        public transient List<Report> reports = new ArrayList<Report>();
        /** The days the user checked in (yyyy-MM-dd), and that day's answer. */
        public transient Map<String, Object> checkins = new LinkedHashMap<String, Object>();
        public transient Map<Integer, Integer> quizScores = new ConcurrentHashMap<Integer, Integer>();
        /** The bound mobile, and the account and password that sign in (a test sets those). */
        public transient String mobile, account, password;
    }

    /** One report: its module, the units reported (count), the stars it gave, and when (ms). */
    public static class Report {
        public final String module;
        public final int count, stars;
        public final long timestamp;

        public Report(String module, int count, int stars, long timestamp) {
            this.module = module; this.count = count; this.stars = stars; this.timestamp = timestamp;
        }
    }

    public static class Version {
        public final int code;
        public final String name, desc, url;

        public Version(int code, String name, String desc, String url) {
            this.code = code; this.name = name; this.desc = desc; this.url = url;
        }
    }

    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final User user;
        /** Set by a sign-in: the answer carries this session's cookie. */
        public String session;

        public Request(String path, Map<String, String> params, User user) {
            this.path = path;
            this.params = params;
            this.user = user;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The param as an int; 0 when missing or not a number. */
        public int intParam(String name) {
            return toInt(params.get(name));
        }
    }

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    public static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private final HttpServer server;
    /** The same routes over TLS, reached through the tunnel. */
    private final HttpsServer secure;
    /** The HTTPS proxy's port: each CONNECT becomes a tunnel to the secure server. */
    private final ServerSocket tunnels;
    private final ExecutorService executor;
    /** Where the hosts' certificate and key are kept, and its password. */
    private static final File KEYSTORE = new File(System.getProperty("java.io.tmpdir"), "stub-server-tls.p12");
    private static final String STORE_PASSWORD = "stubserver";
    /** The app's API hosts, named in the certificate. */
    private static final String HOSTS = "dns:www.apiserver.example,dns:cdn.appconfig.example";

    /** user_id (as text) to user. */
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** sid to user. */
    public final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
    /** "path#action" or "path" to handler. */
    public final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    /** Paths served raw from a file, with no session (e.g. the static config). */
    public final Map<String, File> files = new ConcurrentHashMap<String, File>();
    /** Names of the clicks logged by /log action=click, in order. */
    public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
    /** The file requests in order: method, path and any Range header (e.g. "GET /x bytes=5-9"). */
    public final List<String> fileRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Set by a test: files answer a Range request with the whole file (200), as a server may. */
    public volatile boolean rangesIgnored;
    /** What was shared, by the id in its share link. */
    public final Map<String, Map<String, String>> shares = new ConcurrentHashMap<String, Map<String, String>>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        HttpHandler handler = ex -> {
            try {
                dispatch(ex);
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(UTF8));
            } finally {
                ex.close();
            }
        };
        server.createContext("/", handler);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        secure.setExecutor(executor);
        secure.createContext("/", handler);
        tunnels = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        registerRoutes();
    }

    /** The TLS context of the API hosts' certificate, made once with keytool; the JVM trusts it from then on. */
    private static SSLContext tlsContext() throws IOException {
        try {
            if (!KEYSTORE.isFile()) {
                Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "36500",
                        "-dname", "CN=www.apiserver.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.getPath(), "-storepass", STORE_PASSWORD).inheritIO().start();
                if (p.waitFor() != 0) throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                store.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD.toCharArray());
            // Robolectric puts Conscrypt first among the JVM's providers, where the JDK's own TLS can't start: the
            // server takes Conscrypt's TLS as the app does
            SSLContext context = Conscrypt.isAvailable() ? SSLContext.getInstance("TLS", Conscrypt.newProvider()) : SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Takes the HTTPS proxy's connections: each one's CONNECT is answered, then its bytes go both ways to the secure server. */
    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                final Socket client = tunnels.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket("127.0.0.1", secure.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // the CONNECT request ends with an empty line; nothing after it is read here
            for (int b, ends = 0; ends < 4 && (b = in.read()) != -1; ) ends = b == (ends % 2 == 0 ? '\r' : '\n') ? ends + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF8));
            executor.execute(() -> pipe(in, s));
            pipe(s.getInputStream(), c);
        } catch (IOException e) {
            // either end closed
        }
    }

    /** Copies until the end of in, then ends the output of to. */
    private static void pipe(InputStream in, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) to.getOutputStream().write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // either end closed
        }
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.server.start();
            s.secure.start();
            s.executor.execute(s::acceptTunnels);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(s.tunnelPort()));
            return s;
        } catch (IOException e) {
            throw new RuntimeException("stub server failed to start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The HTTPS proxy's port (https.proxyPort). */
    public int tunnelPort() {
        return tunnels.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnels.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public void on(String key, Handler h) {
        handlers.put(key, h);
    }

    /** A new session for the user; its sid. */
    public String openSession(User u) {
        String sid = newSid();
        sessions.put(sid, u);
        return sid;
    }

    public User userBySession(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    /** Test only: the server never makes a user VIP by itself. */
    public void setVip(User u, String expiredDate) {
        synchronized (this) {
            u.vip_expired_date = expiredDate;
        }
    }

    /** The items of all from cursor p on, each as shape gives it, under key; the answer's p is the next page's cursor. */
    static Map<String, Object> cursorPage(int p, JsonArray all, int size, String key, Function<JsonObject, JsonObject> shape) {
        int from = Math.min(Math.max(p, 0), all.size()), to = Math.min(from + size, all.size());
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(shape.apply(all.get(i).getAsJsonObject()));
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("p", to);
        d.put("has_more", to < all.size());
        d.put(key, items);
        return d;
    }

    public static String levelName(int totalStars) {
        for (int i = 0; i < LEVEL_LIMITS.length; i++) {
            if (totalStars < LEVEL_LIMITS[i]) return LEVELS[i];
        }
        return LEVELS[LEVELS.length - 1];
    }

    // ---- routes ----

    private void registerRoutes() {
        files.put("/en/config/config.json", new File(DATA_DIR, "config.json"));
        on(DIANDU + "#user_info", r -> r.user);
        on(DIANDU + "#push", r -> {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("alias", String.valueOf(r.user.user_id));
            d.put("tags", Collections.singletonList("grade_" + r.user.grade));
            return d;
        });
        on(APP_VERSION, r -> {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            Version v = latestVersion;
            d.put("has_new_version", r.intParam("version") < v.code);
            d.put("version_code", v.code);
            d.put("version_name", v.name);
            d.put("url", v.url);
            d.put("desc", v.desc);
            return d;
        });
        on(LOG + "#click", r -> {
            clicks.add(r.param("name"));
            return new JsonObject();
        });
        for (final String action : REPORT_COUNT_ACTIONS) {
            on(DIANDU + "#" + action, r -> report(r.user, action, r.intParam("count"), r.intParam("count")));
        }
        on(DIANDU + "#report_dubbing", r -> {
            int videos = r.intParam("video_count"), dubbings = r.intParam("dubbing_count");
            return report(r.user, "report_dubbing", videos + dubbings, videos + 2 * dubbings);
        });
        on(DIANDU + "#report_quiz", r -> {
            int count = 0, stars = 0;
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().startsWith("score_")) continue;
                int score = toInt(e.getKey().substring("score_".length())), n = toInt(e.getValue());
                if (n <= 0) continue;
                count += n;
                stars += n * (score >= 80 ? 3 : score >= 60 ? 2 : 1);
            }
            return report(r.user, "report_quiz", count, stars);
        });
        DubbingActions.register(this);
        InboxActions.register(this);
        VipActions.register(this);
        AccountActions.register(this);
        PicbookActions.register(this);
        TranslateActions.register(this);
        CartoonActions.register(this);
        BookActions.register(this);
        AlbumActions.register(this);
        TextbookActions.register(this);
        CheckinActions.register(this);
        ProgressActions.register(this);
        SongActions.register(this);
    }

    /** Adds the stars and records the report; answers the app's UploadResultData. */
    private Object report(User u, String action, int count, int newStar) throws ApiError {
        if (count <= 0 || newStar <= 0) throw new ApiError(1, "没有可上报的数据");
        String module = action.substring("report_".length());
        u.star += newStar;
        Integer old = u.reportCounts.get(module);
        u.reportCounts.put(module, (old == null ? 0 : old) + count);
        u.reports.add(new Report(module, count, newStar, System.currentTimeMillis()));
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("level", levelName(u.star));
        d.put("new_star", newStar);
        d.put("total_star", u.star);
        return d;
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path == null || path.isEmpty()) path = "/";
        File file = files.get(path);
        if (file != null) {
            String range = ex.getRequestHeaders().getFirst("Range");
            fileRequests.add(ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
            if (!file.isFile()) {
                send(ex, 404, "text/plain; charset=utf-8", ("no file " + file).getBytes(UTF8));
            } else {
                sendFile(ex, range, file);
            }
            return;
        }
        if (path.startsWith(API) && !(ex instanceof HttpsExchange)) {
            send(ex, 403, "text/plain; charset=utf-8", "the API answers over https only".getBytes(UTF8));
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, UTF8), params);
        }
        String action = params.get("action");
        Handler h = action == null ? null : handlers.get(path + "#" + action);
        if (h == null) h = handlers.get(path);
        if (h == null && action == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found " + path).getBytes(UTF8));
            return;
        }

        int code = 0;
        String text = "";
        Object detail = null;
        synchronized (this) {
            User user = userBySession(cookie(ex, "sid"));
            boolean newSession = user == null;
            if (newSession) {
                user = newGuest();
                String sid = openSession(user);
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
                if (!"user_info".equals(action)) code = CODE_NEW_SESSION;
            }
            if (h == null) {
                code = 1;
                text = "unknown action";
            } else {
                try {
                    Request req = new Request(path, params, user);
                    detail = h.handle(req);
                    if (req.session != null) ex.getResponseHeaders().set("Set-Cookie", "sid=" + req.session + "; Path=/");
                } catch (ApiError e) {
                    code = e.code;
                    text = e.getMessage() == null ? "" : e.getMessage();
                    detail = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 1;
                    text = "server error: " + e;
                    detail = null;
                }
            }
        }
        String detailJson = gson.toJson(detail), hash = md5(detailJson);
        if (code == 0 && hash.equals(params.get("hash"))) {
            code = CODE_UNCHANGED;
            detailJson = "null";
        }
        String json = "{\"code\":" + code + ",\"text\":" + gson.toJson(text) + ",\"hash\":\"" + hash
                + "\",\"detail\":" + detailJson + "}";
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
    }

    /** A file's bytes: HEAD gives only its length, and "Range: bytes=N-M" bytes N to M (206). */
    private void sendFile(HttpExchange ex, String range, File file) throws IOException {
        byte[] data = readAll(new FileInputStream(file));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
        } else if (m.matches() && !rangesIgnored) { // any other Range is ignored, as a server may
            int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
            int to = m.group(2).isEmpty() ? data.length : (int) Math.min(Long.parseLong(m.group(2)) + 1, data.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + data.length);
            send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, Math.max(from, to)));
        } else {
            send(ex, 200, "application/json; charset=utf-8", data);
        }
    }

    private User newGuest() {
        User u = new User();
        u.user_id = nextUserId.getAndIncrement();
        users.put(String.valueOf(u.user_id), u);
        return u;
    }

    private String newSid() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- helpers ----

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static int toInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
