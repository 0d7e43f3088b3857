// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request: parameters from the query string, a form body or multipart text parts; multipart files. */
public class Req {
    private final StubServer server;
    private final HttpExchange ex;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, List<Upload>> files = new LinkedHashMap<>();

    Req(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0 && (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** First value of the parameter (query, form body or multipart text part); null if absent. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Multipart file parts with that name (empty list if none). */
    public List<Upload> files(String name) {
        return files.getOrDefault(name, new ArrayList<>());
    }

    /** The user owning the live token in param "token"; else TokenExpired. */
    public JsonObject user() {
        JsonObject u = server.userForToken(param("token"));
        if (u == null) throw new TokenExpired();
        return u;
    }

    /** Like user(), but the token must also belong to param "username". */
    public JsonObject userByName() {
        JsonObject u = user();
        String name = param("username");
        if (name == null || !u.has("username") || !name.equals(u.get("username").getAsString())) throw new TokenExpired();
        return u;
    }

    public StubServer server() {
        return server;
    }

    /** Absolute URL of a static or uploaded file (a name that already is an http(s) URL is returned as is). */
    public String fileUrl(String name) {
        return server.fileUrl(name);
    }

    /** Stores the bytes and returns their absolute URL under /files/. */
    public String saveUpload(Upload u) {
        return server.saveUpload(u);
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");

    private void parseMultipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return;
        pos += delim.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headStart < 2 || headEnd < 0) return;
            int end = indexOf(body, sep, headEnd + 4);
            if (end < 0) return;
            String disposition = "";
            for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(line.indexOf(':') + 1).trim();
            }
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher n = NAME.matcher(disposition);
            Matcher f = FILENAME.matcher(disposition);
            if (n.find()) {
                if (f.find()) files.computeIfAbsent(n.group(1), x -> new ArrayList<>()).add(new Upload(f.group(1), content));
                else add(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + sep.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
