package com.calvabex.audio.contentcatalogs;

import com.calvabex.stations.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the stations handed to the audio player as its play queue.
 */
public class AudioLibrary {
    private static AudioLibrary audioLibrary;
    private final ArrayList<Station> items = new ArrayList<>();

    public static AudioLibrary getInstance() {
        if (audioLibrary == null) {
            audioLibrary = new AudioLibrary();
        }
        return audioLibrary;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Adds the station at the front of the queue when addToTop is true, else at its end.
     */
    public void addAudioItem(Station station, boolean addToTop) {
        if (addToTop) {
            items.add(0, station);
        } else {
            items.add(station);
        }
    }

    public List<Station> getItems() {
        return items;
    }
}
