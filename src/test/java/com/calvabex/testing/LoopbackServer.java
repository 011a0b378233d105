package com.calvabex.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feeds and servers the app config points at (http://localhost:18080), served from loopback.
 * A route is a path, or a path with its query; answers default to the files in feeds/.
 */
public final class LoopbackServer {
    private static HttpServer server;
    private static final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /** "METHOD /path?query body" of every request, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static synchronized void start() throws IOException {
        routes.clear();
        requests.clear();
        serve("/weather", 200, resource("weather.json"));
        serve("/icon.png", 200, resource("icon.png"));
        serve("/stations", 200, resource("stations.json"));
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + uri + " " + new String(body, StandardCharsets.UTF_8));
            Object[] route = routes.getOrDefault(uri, routes.get(exchange.getRequestURI().getPath()));
            byte[] answer = route == null ? new byte[0] : (byte[]) route[1];
            exchange.sendResponseHeaders(route == null ? 404 : (int) route[0], answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public static void serve(String route, int status, String body) {
        serve(route, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void serve(String route, int status, byte[] body) {
        routes.put(route, new Object[]{status, body});
    }

    public static byte[] resource(String name) throws IOException {
        try (InputStream in = LoopbackServer.class.getResourceAsStream("/feeds/" + name)) {
            return in.readAllBytes();
        }
    }
}
