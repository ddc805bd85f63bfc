/*
 * Stand-in for the app's REST API server (service/API.java) and its upload storage
 * (service/UploadAPI.java), which can't be had: a JDK HttpServer on the loopback address serving
 * every endpoint under /api/ and uploaded files under /files/, answering from a Store in memory.
 * Tests: ApiServer.start(8089) ... stop(). Alone: main [port] [seed.json].
 */
package com.drarafen.apistub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private interface Handler {
        JsonNode handle(Call call);
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.parts = path.split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    private static class Call {
        Store.User me;
        JsonNode body;
        final List<String> params = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();

        long id(int index) {
            try {
                return Long.parseLong(params.get(index));
            } catch (NumberFormatException e) {
                throw new Store.Fail(404, "Not found");
            }
        }

        int number(String name, int missing) {
            try {
                return query.containsKey(name) ? Integer.parseInt(query.get(name)) : missing;
            } catch (NumberFormatException e) {
                throw new Store.Fail(422, name + " is not a number");
            }
        }

        Long time(String name) {
            try {
                String value = query.get(name);
                return value == null || value.isEmpty() ? null : Long.valueOf(value);
            } catch (NumberFormatException e) {
                throw new Store.Fail(422, name + " is not a number");
            }
        }

        Store.Page page() {
            return new Store.Page(time("before"), time("after"), Math.min(number("limit", 20), 100),
                    !"asc".equalsIgnoreCase(query.get("order")));
        }
    }

    private static final String[] FEEDS = {"tutorial", "fanning", "recent", "popular", "random", "distance",
            "following", "listen", "audio"};

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;

    public static ApiServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on the loopback address; seed may be null (empty state). */
    public static ApiServer start(int port, File seed) throws IOException {
        ApiServer server = new ApiServer(port, null);
        if (seed != null) {
            server.store.seed(server.mapper.readTree(seed), seed.getAbsoluteFile().getParentFile());
        }
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println("API stand-in listening on " + server.getBaseUrl());
    }

    /** Starts again, after stop, on the same address with the state this server had. */
    public ApiServer restart() throws IOException {
        ApiServer server = new ApiServer(http.getAddress().getPort(), store);
        server.http.start();
        return server;
    }

    private ApiServer(int port, Store state) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        InetSocketAddress address = http.getAddress();
        store = state != null ? state : new Store("http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/files/");
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        routes();
    }

    public String getBaseUrl() {
        return store.fileBase.replace("/files/", "/api/");
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void routes() {
        open("POST", "users", c -> store.signUp(c.body));
        open("POST", "authenticate", c -> store.signIn(c.body));
        open("POST", "authenticate/social", c -> store.socialSignIn(c.body));
        open("POST", "reset_password", c -> store.resetPassword(c.body));
        on("PUT", "password", c -> store.updatePassword(c.me, c.body.path("user")));
        on("PUT", "profile", c -> store.updateProfile(c.me, c.body.path("user")));
        on("PUT", "location", c -> store.updateLocation(c.me, c.body.path("user")));
        on("GET", "users/*", c -> store.user(c.me, c.id(0)));
        on("PUT", "follow", c -> store.follow(c.me, c.body.path("followed_id").asLong(), true));
        on("DELETE", "follow", c -> store.follow(c.me, c.body.path("followed_id").asLong(), false));
        on("PUT", "fan", c -> store.fan(c.me, c.body.path("fanned_id").asLong(), true));
        on("DELETE", "fan", c -> store.fan(c.me, c.body.path("fanned_id").asLong(), false));
        on("DELETE", "enemy", c -> store.mute(c.me, c.body.path("enemy_id").asLong()));
        for (String kind : new String[] {"followers", "following", "fanning"}) {
            on("GET", kind + "/*", c -> store.relations(c.me, kind, c.id(0), c.number("page", 1),
                    c.number("limit", 20), c.query.get("order")));
        }
        on("GET", "mics/new", c -> store.newUpload(c.me, c.query.get("filename")));
        on("POST", "mics", c -> store.createMic(c.me, c.body.path("mic")));
        on("GET", "mics", c -> store.userMics(c.me, c.me.id, c.query.get("token"), c.page()));
        on("GET", "mics/feed", c -> store.feed(c.me, "", c.page()));
        for (String kind : FEEDS) {
            on("GET", "mics/feed/" + kind, c -> store.feed(c.me, kind, c.page()));
        }
        on("GET", "mics/feed/chat/*", c -> store.chat(c.me, c.id(0), c.page()));
        on("GET", "mics/feed/*", c -> store.userMics(c.me, c.id(0), c.query.get("token"), c.page()));
        on("GET", "mics/token/*", c -> store.micByToken(c.me, c.params.get(0)));
        on("GET", "mics/*", c -> store.mic(c.me, c.id(0)));
        on("DELETE", "mics/*", c -> {
            store.deleteMic(c.me, c.id(0));
            return null;
        });
        on("POST", "mics/report/abuse/*", c -> store.reportAbuse(c.me, c.id(0)));
        on("POST", "mics/report/broken/*", c -> {
            store.reportBroken(c.me, c.id(0));
            return null;
        });
        on("POST", "redrops/*", c -> {
            store.redrop(c.me, c.id(0));
            return null;
        });
        on("POST", "ratings/*", c -> {
            store.like(c.me, c.id(0), true);
            return null;
        });
        on("DELETE", "ratings/*", c -> {
            store.like(c.me, c.id(0), false);
            return null;
        });
        on("PUT", "listens/*", c -> {
            store.listen(c.me, c.id(0), c.body);
            return null;
        });
        on("GET", "hashtags", c -> store.topHashtags(c.number("page", 1), c.number("limit", 20)));
        on("GET", "hashtags/*", c -> store.micHashtags(c.me, c.id(0)));
        on("PUT", "hashtags/*", c -> {
            store.putHashtags(c.me, c.id(0), c.body);
            return null;
        });
        on("GET", "search/hashtags", c -> store.searchHashtags(c.query.get("query")));
        on("GET", "search/users", c -> store.searchUsers(c.me, c.query.get("query"), c.number("page", 1),
                c.number("limit", 20)));
        on("GET", "search/mics", c -> store.searchMics(c.me, c.query.get("query"), c.page()));
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private void exchange(HttpExchange ex) {
        try {
            byte[] body = read(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                files(ex, path, query, body);
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring(5).split("/"), query, body);
            } else {
                throw new Store.Fail(404, "Not found");
            }
        } catch (Store.Fail f) {
            ObjectNode error = mapper.createObjectNode();
            for (String message : f.messages) error.withArray("error").add(message);
            reply(ex, f.status, error);
        } catch (Exception e) {
            reply(ex, 500, mapper.createObjectNode().put("status", 500).put("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String[] parts, Map<String, String> query, byte[] body) throws IOException {
        for (Route route : routes) {
            Call call = match(route, ex.getRequestMethod(), parts);
            if (call == null) continue;
            call.query.putAll(query);
            try {
                call.body = body.length > 0 ? mapper.readTree(body) : mapper.createObjectNode();
            } catch (JsonProcessingException e) {
                throw new Store.Fail(400, "Malformed JSON body");
            }
            JsonNode result;
            synchronized (store) {
                if (!route.open) call.me = store.auth(ex.getRequestHeaders().getFirst("X-Api-Secret"));
                result = route.handler.handle(call);
            }
            reply(ex, result != null ? 200 : 204, result);
            return;
        }
        throw new Store.Fail(404, "Not found");
    }

    private static Call match(Route route, String method, String[] parts) {
        if (!route.method.equals(method) || route.parts.length != parts.length) return null;
        Call call = new Call();
        for (int i = 0; i < parts.length; i++) {
            if (route.parts[i].equals("*")) call.params.add(decode(parts[i]));
            else if (!route.parts[i].equals(parts[i])) return null;
        }
        return call;
    }

    /** Presigned uploads (PUT, no token: the signature stands for it) and plain downloads. */
    private void files(HttpExchange ex, String rawPath, Map<String, String> query, byte[] body) throws IOException {
        String path = store.path(store.fileBase + rawPath.substring("/files/".length()));
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (store) {
                store.upload(path, query.get("signature"), type != null ? type.split(";")[0].trim() : null, body);
            }
            reply(ex, 200, null);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            Store.Blob blob;
            synchronized (store) {
                blob = store.file(path);
            }
            ex.getResponseHeaders().set("Content-Type", blob.type);
            boolean head = "HEAD".equals(method);
            ex.sendResponseHeaders(200, head ? -1 : blob.data.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(blob.data);
                }
            }
        } else {
            throw new Store.Fail(405, "Method not allowed");
        }
    }

    private void reply(HttpExchange ex, int status, JsonNode json) {
        try {
            if (json == null) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            byte[] bytes = mapper.writeValueAsBytes(json);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
