// Stands in for the app's backend (which can't be had): an HTTP server on 127.0.0.1 (a free port) serving the
// paths under /riceBallLive/ from an in-memory Store. Start it, assign baseUrl() to Api.HOST before the app's
// first NetWorkManager.getInstance, stop it when done.
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class Backend {
    static final String PREFIX = "/riceBallLive/";

    public final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    private static final class Route {
        final boolean needsUser;
        final Handler handler;

        Route(boolean needsUser, Handler handler) {
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    private Backend() {
        store = new Store();
    }

    /** Loads the seed, binds 127.0.0.1 on a free port and serves until stop(). */
    public static Backend start() {
        Backend b = new Backend();
        Accounts.register(b);
        Home.register(b);
        Orders.register(b);
        Personal.register(b);
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.server.createContext(PREFIX, b::serve);
        b.pool = Executors.newCachedThreadPool();
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    /** "http://127.0.0.1:<port>/riceBallLive/": the value to assign to Api.HOST. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Registers the handler of a path (after /riceBallLive/). needsUser: refuse without a valid token. */
    public void route(String path, boolean needsUser, Handler h) {
        routes.put(path, new Route(needsUser, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getPath();
            String path = full.substring(PREFIX.length());
            Route route = routes.get(path);
            if (route == null) {
                serveFile(ex, path);
                return;
            }
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = path;
            parseQuery(ex.getRequestURI().getRawQuery(), r);
            parseBody(ex, r);
            String host = ex.getRequestHeaders().getFirst("Host");
            r.baseUrl = host == null ? baseUrl() : "http://" + host + PREFIX;
            r.token = ex.getRequestHeaders().getFirst("token");
            if (r.token != null && r.token.isEmpty()) {
                r.token = null;
            }
            r.user = store.user(r.token);
            if (route.needsUser) {
                if (r.user == null) {
                    if (r.token != null && store.tokens.containsKey(r.token)) {
                        send(ex, 403, envelope(403, "账号已在其他设备登录", null));
                    } else {
                        send(ex, 401, envelope(401, "请先登录", null));
                    }
                    return;
                }
                if (Json.bool(r.user, "frozen")) {
                    send(ex, 402, envelope(402, "账号已被冻结", null));
                    return;
                }
            }
            JsonObject body;
            try {
                Object data = route.handler.handle(r);
                if (data instanceof Reply.Ok) {
                    body = envelope(200, ((Reply.Ok) data).msg, ((Reply.Ok) data).data);
                } else {
                    body = envelope(200, "成功", data);
                }
            } catch (Reply refused) {
                body = envelope(refused.status, refused.getMessage(), null);
                body.remove("data");
            }
            send(ex, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        JsonElement d = data instanceof JsonElement ? (JsonElement) data : Json.GSON.toJsonTree(data);
        o.add("data", d);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET of an uploaded file, or of a file shipped beside the seed under img/ (placeholder images) or apk/
     *  (the placeholder update package); 404 otherwise. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = store.files.get(path);
        boolean shipped = (path.startsWith("img/") || path.startsWith("apk/")) && !path.contains("..");
        if (bytes == null && shipped) {
            try (InputStream in = Backend.class.getResourceAsStream("/" + path)) {
                if (in != null) {
                    bytes = readAll(in);
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, envelope(404, "not found: " + path, null));
            return;
        }
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String raw, Request r) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange ex, Request r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r);
        } else if (lower.startsWith("multipart/")) {
            int at = lower.indexOf("boundary=");
            if (at >= 0) {
                String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                parseMultipart(body, boundary, r);
            }
        }
    }

    /** Splits a multipart body: parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                r.addFile(name == null ? "" : name, fileName, data);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String lower = head.toLowerCase();
        int at = 0;
        while ((at = lower.indexOf(key + "=\"", at)) >= 0) {
            // skip "filename=" when looking for "name="
            if (at > 0 && Character.isLetter(lower.charAt(at - 1))) {
                at++;
                continue;
            }
            int from = at + key.length() + 2;
            int to = head.indexOf('"', from);
            return to < 0 ? null : head.substring(from, to);
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
