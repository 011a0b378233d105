package com.calvabex.stations;

/**
 * One radio station of the stations feed. Gson fills the fields from the feed's keys
 * handleId, displayName and streamUrlAndroid.
 */
public class Station {
    private String handleId;
    private String displayName;
    private String streamUrlAndroid;

    public String getHandleId() {
        return handleId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStreamUrlAndroid() {
        return streamUrlAndroid;
    }
}
