/*
 * Constants for section kinds, kept only in source because of SOURCE retention and absent from
 * compiled classes. The values run from 1 to 21, and no constant takes the value 15.
 */
package com.calvabex.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SectionType {
    int UNKNOWN = 1;
    int LIST = 2;
    int LIVEAUDIO = 3;
    int SAVED = 4;
    int ISAY = 5;
    int WEBKIT = 6;
    int SEARCH_RESULTS = 7;
    int BREAKING_NEWS = 8;
    int PUSH_STORY = 9;
    int BARON_WEATHER = 10;
    int TIMELINE = 11;
    int EXTERNAL = 12;
    int NATIVE_WEATHER = 13;
    int STATIONS = 14;
    int VIDEO_CHAT = 16;
    int MY_HOME = 17;
    int HOME = 18;
    int VIDEO = 19;
    int APP_LINK = 20;
    int DEEPLINK = 21;
}
