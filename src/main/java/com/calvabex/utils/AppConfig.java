/*
 * Keeps the merged settings in one static JSONObject that is built on the first read. The bundled
 * JSON resource is loaded first, then each top-level key of an override object replaces the
 * bundled value. load and get synchronize on the class, so a reader never sees an object that is
 * still being filled. Every public getter goes through get, so a missing key reads as an empty
 * string.
 */
package com.calvabex.utils;

import android.graphics.Color;
import android.util.Log;

import com.calvabex.mflib_common.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The paper's settings. They come from res/raw/app_config.json; RemoteConfig.init() reloads them
 * and lays the values fetched from remoteConfigUrl over them.
 */
public class AppConfig {
    private static JSONObject config;

    static synchronized void load(JSONObject overrides) {
        // The config is reset to an empty object first, so if the resource cannot be read the
        // getters return empty strings rather than stale values or throw on null.
        config = new JSONObject();
        try (InputStream in = MFApp.getContext().getResources().openRawResource(R.raw.app_config);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            config = new JSONObject(scanner.next());
            if (overrides != null) {
                // Overrides replace whole top-level values; nested objects are not merged.
                for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, overrides.get(key));
                }
            }
        } catch (Exception e) {
            Log.e("AppConfig", "could not read the app config", e);
        }
    }

    private static synchronized String get(String key) {
        if (config == null) {
            load(null);
        }
        // A missing key gives the empty string, which callers test with TextUtils.isEmpty.
        return config.optString(key, "");
    }

    public static String getZipCode() {
        return get("zipCode");
    }

    public static String getPaperName() {
        return get("paperName");
    }

    public static int getAppColorScheme() {
        // parseColor throws IllegalArgumentException for an empty or unrecognised value, so a
        // missing appColorScheme fails here instead of giving a default colour.
        return Color.parseColor(get("appColorScheme"));
    }

    public static String getAboutText() {
        return get("aboutText");
    }

    public static String getPublisherWebsite() {
        return get("publisherWebsite");
    }

    public static String getForgotPasswordUrl() {
        return get("forgotPasswordUrl");
    }

    public static String getLoginUrl() {
        return get("loginUrl");
    }

    public static String getLoginType() {
        return get("loginType");
    }

    public static String getAuthenticationUrl() {
        return get("authenticationUrl");
    }

    public static String getAuthorizationUrl() {
        return get("authorizationUrl");
    }

    public static String getWeatherUrl() {
        return get("weatherUrl");
    }

    public static String getStationsUrl() {
        return get("stationsUrl");
    }

    public static String getVideoStripUrl() {
        return get("videoStripUrl");
    }

    public static String getPushTopic() {
        return get("pushTopic");
    }

    static String getRemoteConfigUrl() {
        return get("remoteConfigUrl");
    }
}
