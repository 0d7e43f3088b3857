// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Core of the stand-in: routing, seed data, tokens, static files and uploads.
 * Data dir: system property "stubserver.data", default stubs/server/data (relative to the working dir).
 */
public class StubServer {
    public static final int PORT = 18080;
    private static final String[] EXTRA_ROUTES = {"UserRoutes", "CourseRoutes", "ExamRoutes", "ThesisRoutes", "NewsRoutes"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    private final HttpServer http;
    private final int port;
    private final Path dataDir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
    private final Path uploadDir;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokenUser = new HashMap<>();   // token -> user
    private final Map<String, String> userToken = new HashMap<>();       // username -> its one live token
    private JsonObject seed;
    private int uploadCounter;
    boolean log;

    public static synchronized StubServer start(int port) throws IOException {
        if (running != null) return running;
        running = new StubServer(port);
        return running;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        s.log = true;
        System.out.println("stub server on " + s.baseUrl());
        Thread.currentThread().join();
    }

    private StubServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("stubserver-uploads");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteUploads(true)));
        seed = loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        this.port = http.getAddress().getPort();
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        AuthRoutes.register(this);
        for (String name : EXTRA_ROUTES) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                c.getMethod("register", StubServer.class).invoke(null, this);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("cannot register " + name, e);
            }
        }
        http.start();
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (running != this) return;
            running = null;
        }
        http.stop(0);
        deleteUploads(true);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Exact path; GET and POST alike. A later route for the same path replaces the earlier one. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** The mutable in-memory data; replaced by reset(), so fetch it on every request. */
    public JsonObject seed() {
        return seed;
    }

    /** Reloads the seed data (seed.json and the other *.json files) and drops all tokens and uploads. */
    public synchronized void reset() {
        seed = loadSeed();
        tokenUser.clear();
        userToken.clear();
        deleteUploads(false);
    }

    /** New random token for the user (keyed by its "username"); the user's previous token dies. */
    public synchronized String issueToken(JsonObject user) {
        String name = user.get("username").getAsString();
        String old = userToken.remove(name);
        if (old != null) tokenUser.remove(old);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUser.put(token, user);
        userToken.put(name, token);
        return token;
    }

    /** Kills every live token (the next per-user call answers -1). */
    public synchronized void expireTokens() {
        tokenUser.clear();
        userToken.clear();
    }

    synchronized JsonObject userForToken(String token) {
        return token == null ? null : tokenUser.get(token);
    }

    /** Absolute URL under /files/ for a file name (path segments are URL-encoded); http(s) URLs and null pass through. */
    public String fileUrl(String name) {
        if (name == null || name.startsWith("http://") || name.startsWith("https://")) return name;
        StringBuilder sb = new StringBuilder(baseUrl()).append("/files");
        for (String seg : name.split("/")) {
            if (!seg.isEmpty()) sb.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return sb.toString();
    }

    /** Stores the bytes in the upload dir under a fresh name and returns its absolute URL. */
    public synchronized String saveUpload(Upload u) {
        String base = u.fileName == null ? "file" : Paths.get(u.fileName.replace('\\', '/')).getFileName().toString();
        String name = "up" + (++uploadCounter) + "-" + base.replaceAll("[^\\p{L}\\p{N}._-]", "_");
        try {
            Files.write(uploadDir.resolve(name), u.bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return fileUrl(name);
    }

    /** seed.json merged with the top-level keys of every other *.json in the data folder (one file per area). */
    private JsonObject loadSeed() {
        JsonObject seed = new JsonObject();
        try (Stream<Path> files = Files.list(dataDir)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator) {
                try (InputStreamReader r = new InputStreamReader(Files.newInputStream(p), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> seed.add(e.getKey(), e.getValue()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found at " + dataDir.toAbsolutePath(), e);
        }
        return seed;
    }

    private void deleteUploads(boolean alsoDir) {
        try (Stream<Path> s = Files.walk(uploadDir)) {
            s.sorted(Comparator.reverseOrder()).filter(p -> alsoDir || !p.equals(uploadDir)).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP plumbing ----

    private void dispatch(HttpExchange ex) throws IOException {
        int code = 500;
        try {
            String path = ex.getRequestURI().getPath();
            Handler h = routes.get(path);
            if (h != null) {
                Req req = new Req(this, ex);
                Object result;
                try {
                    synchronized (this) {
                        result = h.handle(req);
                    }
                } catch (TokenExpired e) {
                    result = Json.error(-1, "token失效");
                }
                if (result == null) code = send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                else if (result instanceof File) code = sendFile(ex, Files.readAllBytes(((File) result).toPath()), ((File) result).getName());
                else {
                    String json = result instanceof JsonElement ? GSON.toJson((JsonElement) result) : GSON.toJson(result);
                    code = send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/files/")) {
                byte[] bytes = staticFile(path.substring("/files/".length()));
                code = bytes == null ? send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8))
                        : sendFile(ex, bytes, path);
            } else {
                code = send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
            ex.close();
        }
    }

    /** Bytes of an uploaded file or a data/files file; null if none. */
    private byte[] staticFile(String name) throws IOException {
        if (name.isEmpty() || name.contains("..") || name.startsWith("/")) return null;
        for (Path p : new Path[]{uploadDir.resolve(name), dataDir.resolve("files").resolve(name)}) {
            if (Files.isRegularFile(p)) return Files.readAllBytes(p);
        }
        return null;
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private int sendFile(HttpExchange ex, byte[] bytes, String name) throws IOException {
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        if (type == null) type = "application/octet-stream";
        if (type.startsWith("text/")) type += "; charset=UTF-8";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) return send(ex, 200, type, bytes);
        long total = bytes.length, from, to;
        if (m.group(1).isEmpty()) {                      // bytes=-N: the last N bytes
            from = Math.max(0, total - Long.parseLong(m.group(2)));
            to = total - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
        }
        if (from >= total || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            return send(ex, 416, type, new byte[0]);
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        byte[] part = java.util.Arrays.copyOfRange(bytes, (int) from, (int) to + 1);
        return send(ex, 206, type, part);
    }

    private static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        return code;
    }
}
