/*
 * Blocking HTTP helpers meant for worker threads. The connectivity check can post a toast to the
 * main thread. get returns a response body only for 2xx answers and null for anything else,
 * including exceptions. getWeather builds its URL from AppConfig and UserPrefs, fetches it through
 * get and parses the result with Gson, turning every failure into null.
 */
package com.calvabex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Weather;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";

    public static boolean isNetworkConnected(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as being offline.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (!connected && showToast) {
            // The toast is posted to the main looper because callers such as getWeather run off
            // the main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show());
        }
        return connected;
    }

    /**
     * Fetches the weather feed for a full URL, else for "lat,lon", else for a zip code, else for
     * the default location. Blocks; null when offline or when the fetch or the parse fails.
     */
    public static Weather.WeatherInfo getWeather(Context context, boolean showToast, String urlOrLatLon, String zip) {
        if (!isNetworkConnected(context, showToast)) {
            return null;
        }
        try {
            String url;
            // Any text starting with http is used unchanged. Other text is sent as latlon and
            // encoded, so 40.7,-74.0 becomes 40.7%2C-74.0.
            if (!TextUtils.isEmpty(urlOrLatLon) && urlOrLatLon.startsWith("http")) {
                url = urlOrLatLon;
            } else if (!TextUtils.isEmpty(urlOrLatLon)) {
                url = AppConfig.getWeatherUrl() + "?latlon=" + URLEncoder.encode(urlOrLatLon, "UTF-8");
            } else {
                if (TextUtils.isEmpty(zip)) {
                    zip = UserPrefs.getDefaultWeatherLocation();
                }
                // The configured zip code is the last fallback. If it is empty too, the URL ends
                // in zip= with no value.
                if (TextUtils.isEmpty(zip)) {
                    zip = AppConfig.getZipCode();
                }
                url = AppConfig.getWeatherUrl() + "?zip=" + URLEncoder.encode(zip, "UTF-8");
            }
            String body = get(url);
            // Gson returns null for an empty body, so an empty 2xx answer also gives null.
            return body == null ? null : new Gson().fromJson(body, Weather.WeatherInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "getWeather() failed", e);
            return null;
        }
    }

    /**
     * Blocking GET; the body of a 2xx answer, else null.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division maps 200 to 299 onto 2. For example, 204 / 100 = 2 passes, while
            // 304 / 100 = 3 returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream();
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // The \\A delimiter matches only the start of the input, so one next() returns the
                // whole body. An empty body yields an empty string.
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            Log.e(TAG, "get() " + url, e);
            return null;
        } finally {
            // The connection is disconnected on every path, including the early non-2xx return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
