/*
 * Runs one JDK HttpServer on loopback port 18080 for the JVM. It answers from a route map of
 * status and body, and records every request. start() resets routes, requests and hold, and
 * re-adds default weather, icon and stations answers from the feeds/ resources. It binds only on
 * its first call, then resets remote config and the weather caches. Tests override routes with
 * serve(), inspect requests, and use waitFor() so the main looper can process replies.
 */
package com.calvabex.testing;

import android.os.Looper;

import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.Weather;
import com.calvabex.weather.WeatherModel;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The feeds and servers the app config points at (http://localhost:18080), served from loopback.
 * A route is a path, or a path with its query; answers default to the files in feeds/.
 */
public final class LoopbackServer {
    private static HttpServer server;
    /**
     * Each value is {Integer status, byte[] body}. The map is concurrent because the server thread
     * reads it while tests write.
     */
    private static final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /** "METHOD /path?query body" of every request, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** While set, every answer waits for it. */
    public static volatile CountDownLatch hold;

    /**
     * synchronized, so two callers can't both see a null server and bind the port twice.
     */
    public static synchronized void start() throws IOException {
        routes.clear();
        requests.clear();
        hold = null;
        serve("/weather", 200, resource("weather.json"));
        serve("/icon.png", 200, resource("icon.png"));
        serve("/stations", 200, resource("stations.json"));
        // The server outlives each test. Later calls only reset state, because creating a second
        // server on the held port would fail.
        if (server == null) {
            listen();
        }
        // Each test starts from the shipped settings, an empty weather cache and no weather listeners.
        RemoteConfig.init();
        Weather.weatherInfo = null;
        try {
            // Both fields are private to their classes, so reflection is the only way to reset
            // them from here.
            Field lastUpdated = Weather.class.getDeclaredField("lastUpdated");
            lastUpdated.setAccessible(true);
            lastUpdated.setLong(null, 0);
            Field weatherModel = WeatherModel.class.getDeclaredField("weatherModel");
            weatherModel.setAccessible(true);
            weatherModel.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails start() outright instead of skipping the reset.
            throw new IllegalStateException(e);
        }
    }

    private static void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        server.createContext("/", exchange -> {
            // The full URI including the query, so "/weather?zip=10001" and "/weather" are
            // separate keys.
            String uri = exchange.getRequestURI().toString();
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + uri + " " + new String(body, StandardCharsets.UTF_8));
            // A route for the exact path with its query wins; otherwise the bare path's route
            // answers. For example, "/weather?latlon=1" with no exact route gets "/weather".
            Object[] route = routes.getOrDefault(uri, routes.get(exchange.getRequestURI().getPath()));
            // Read once into a local, so a test clearing hold during a request cannot cause a null
            // dereference.
            CountDownLatch latch = hold;
            try {
                if (latch != null) latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers.
                Thread.currentThread().interrupt();
            }
            byte[] answer = route == null ? new byte[0] : (byte[]) route[1];
            // A length of -1 tells HttpServer there is no body, so an empty answer, including the
            // 404 for an unknown route, is sent with no content.
            exchange.sendResponseHeaders(route == null ? 404 : (int) route[0], answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so one that already holds returns with no
        // looper run. Otherwise each pass checks the deadline, idles the main looper, then sleeps
        // 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void serve(String route, int status, String body) {
        serve(route, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void serve(String route, int status, byte[] body) {
        routes.put(route, new Object[]{status, body});
    }

    /**
     * Read from the classpath under /feeds/. A missing file gives a null stream, so readAllBytes
     * throws NullPointerException.
     */
    public static byte[] resource(String name) throws IOException {
        try (InputStream in = LoopbackServer.class.getResourceAsStream("/feeds/" + name)) {
            return in.readAllBytes();
        }
    }
}
