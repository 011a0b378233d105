/*
 * EventBuilder assembles an Event from a name and a Bundle of string parameters, and logEvent
 * writes both to the debug log. The logged-in user property is logged the same way, and Param
 * holds the parameter keys.
 */
package com.calvabex.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Firebase Analytics service: each event is written to the log.
 */
public class FBAnalytics {
    private static final String TAG = "FBAnalytics";

    public static class Param {
        public static final String CONTENT_URL = "content_url";
        public static final String PLATFORM = "platform";
        public static final String SECTION_NAME = "section_name";
        public static final String SELECTED_LOCATION = "selected_location";
        public static final String SOURCE_ARTICLE_URL = "source_article_url";
        public static final String VIDEO_TITLE = "video_title";
        public static final String WEATHER_LOCATION_NAME = "weather_location_name";
        public static final String Weather_Location_Update_Method = "weather_location_update_method";
    }

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static class EventBuilder {
        private String mName;
        /**
         * build hands this same Bundle to the Event without copying it, so any add after build
         * also changes events that were already built.
         */
        private final Bundle mParams = new Bundle();

        /**
         * With this constructor the name stays null until setEventName is called, and a null name
         * is logged as "null".
         */
        public EventBuilder() {
        }

        public EventBuilder(String name) {
            mName = name;
        }

        public EventBuilder setEventName(String name) {
            mName = name;
            return this;
        }

        public EventBuilder add(String key, String value) {
            // putString replaces an earlier value for the same key, so the last add wins.
            mParams.putString(key, value);
            return this;
        }

        public Event build() {
            return new Event(mName, mParams);
        }
    }

    public static void logEvent(Event event) {
        Log.d(TAG, "logEvent() " + event.name + " " + event.params);
    }

    public static void setLoggedInProperty(boolean loggedIn) {
        Log.d(TAG, "setUserProperty() logged_in=" + loggedIn);
    }
}
