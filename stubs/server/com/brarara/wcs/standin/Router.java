// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches every request of the stand-in. Routes are keyed by path (without the leading slash,
 * e.g. "2/customers/login") and answer any method, as the app mixes GET, POST and loopj calls on
 * the same API; prefix routes serve path families ("static/...", a host's object paths...); host
 * routes take every request whose Host header ends with a given name (a storage host mapped here).
 */
public class Router implements HttpHandler {

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<String> prefixes = new ArrayList<>();
    private final List<Route> prefixRoutes = new ArrayList<>();
    private final List<String> hosts = new ArrayList<>();
    private final List<Route> hostRoutes = new ArrayList<>();
    private final Store store;

    public Router(Store store) {
        this.store = store;
    }

    public void add(String path, Route route) {
        routes.put(path, route);
    }

    public void addPrefix(String prefix, Route route) {
        prefixes.add(prefix);
        prefixRoutes.add(route);
    }

    /** Routes every request for that host (or a sub-domain of it), whatever the path. */
    public void addHost(String host, Route route) {
        hosts.add(host.toLowerCase(java.util.Locale.ROOT));
        hostRoutes.add(route);
    }

    public Iterable<String> paths() {
        return routes.keySet();
    }

    private Route find(Req req) {
        String host = req.hostName();
        for (int i = 0; i < hosts.size(); i++) {
            if (host.equals(hosts.get(i)) || host.endsWith("." + hosts.get(i))) {
                return hostRoutes.get(i);
            }
        }
        String path = req.path;
        Route r = routes.get(path);
        if (r != null) {
            return r;
        }
        for (int i = 0; i < prefixes.size(); i++) {
            if (path.startsWith(prefixes.get(i))) {
                return prefixRoutes.get(i);
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex, store);
            Route route = find(req);
            if (route == null) {
                System.out.println("[standin] no handler for " + req.method + " /" + req.path);
                JsonObject o = new JsonObject();
                o.addProperty("error", "No such endpoint: /" + req.path);
                o.addProperty("errorCode", 404);
                send(ex, 404, "application/json; charset=utf-8", json(o, req));
                return;
            }
            Object result;
            try {
                synchronized (store) {
                    result = route.handle(req);
                }
            } catch (ApiException e) {
                if (Boolean.getBoolean("standin.verbose")) {
                    System.out.println("[standin] " + req.method + " /" + req.path + " -> " + e.getStatus() + " " + e.getBody());
                }
                send(ex, e.getStatus(), "application/json; charset=utf-8", json(e.getBody(), req));
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                for (Map.Entry<String, String> h : raw.headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                send(ex, raw.status, raw.contentType, raw.bytes);
            } else {
                JsonObject o = result == null ? new JsonObject() : (JsonObject) result;
                send(ex, 200, "application/json; charset=utf-8", json(o, req));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("error", "Server error: " + e);
            o.addProperty("errorCode", 500);
            send(ex, 500, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Seed values refer to this server as "{base}"; it becomes the scheme and host the client used. */
    private static byte[] json(JsonObject o, Req req) {
        return o.toString().replace("{base}", req.base()).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
