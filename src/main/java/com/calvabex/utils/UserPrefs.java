/*
 * Static getters and setters over one private SharedPreferences file, with each key a constant
 * below. Getters fall back to a fixed default when a key is unset. Setters write with apply(),
 * which updates memory at once and saves to disk in the background, so a getter called right after
 * a setter already sees the new value. Every call goes through MFApp.getContext(), so none of
 * these methods may run before MFApp.onCreate.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    private static final String PREFS_NAME = "mf_user_prefs";
    private static final String WEATHER_LOCATIONS = "weatherLocations";
    private static final String DEFAULT_WEATHER_LOCATION = "defaultWeatherLocation";
    private static final String FONT_SIZE = "fontSize";
    private static final String LOGIN_NAME = "loginName";
    private static final String LOGGED_IN = "loggedIn";
    private static final String SUBSCRIBED_TO_FREE_CONTENT = "subscribedToFreeContent";
    private static final String ALARM_LABEL = "alarmLabel";
    private static final String PUSH_TOKEN = "pushToken";
    private static final String PUSH_ENABLED = "pushEnabled";
    private static final String FAVORITE_STATIONS = "favoriteStations";

    /** Kept in memory for this process only: a password is never written to the preferences file. */
    private static String password;

    /**
     * Looked up by name on each call; Android returns the same cached instance for a given name,
     * so repeated lookups are cheap.
     */
    private static SharedPreferences prefs() {
        return MFApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getWeatherLocations() {
        // An unset key gives "" rather than null, as in the other string getters except
        // getLoginName.
        return prefs().getString(WEATHER_LOCATIONS, "");
    }

    public static void setWeatherLocations(String weatherLocations) {
        prefs().edit().putString(WEATHER_LOCATIONS, weatherLocations).apply();
    }

    public static String getDefaultWeatherLocation() {
        return prefs().getString(DEFAULT_WEATHER_LOCATION, "");
    }

    public static void setDefaultWeatherLocation(String zipCode) {
        prefs().edit().putString(DEFAULT_WEATHER_LOCATION, zipCode).apply();
    }

    public static int getFontSize() {
        return prefs().getInt(FONT_SIZE, 0);
    }

    public static void setFontSize(int fontSize) {
        prefs().edit().putInt(FONT_SIZE, fontSize).apply();
    }

    public static String getLoginName() {
        // Gives null, not "", when no name is saved, so callers must handle null.
        return prefs().getString(LOGIN_NAME, null);
    }

    public static void setLoginName(String loginName) {
        prefs().edit().putString(LOGIN_NAME, loginName).apply();
    }

    public static void setPassword(String password) {
        UserPrefs.password = password;
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public static boolean isSubscribedToFreeContent() {
        return prefs().getBoolean(SUBSCRIBED_TO_FREE_CONTENT, false);
    }

    public static String getAlarmLabelForShowOnLabel() {
        return prefs().getString(ALARM_LABEL, "");
    }

    public static void setPushToken(String token) {
        prefs().edit().putString(PUSH_TOKEN, token).apply();
    }

    public static boolean isPushEnabled() {
        // Defaults to true, so push counts as enabled until setPushEnabled(false) has been saved.
        return prefs().getBoolean(PUSH_ENABLED, true);
    }

    public static void setPushEnabled(boolean enabled) {
        prefs().edit().putBoolean(PUSH_ENABLED, enabled).apply();
    }

    public static String getFavoriteStations() {
        return prefs().getString(FAVORITE_STATIONS, "");
    }

    public static void setFavoriteStations(String handleIds) {
        // Stored exactly as given; the format of the string is left to the caller.
        prefs().edit().putString(FAVORITE_STATIONS, handleIds).apply();
    }
}
