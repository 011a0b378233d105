package com.calvabex.stations;

import android.text.TextUtils;

import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Process-wide holder of the stations section's feed, created by the host when the stations
 * section opens. The user's favourites are kept in UserPrefs as a JSON array of handle ids.
 */
public class StationsModel {
    private static StationsModel stationsModel;
    private final SectionHandler.NewsSection section;
    private ArrayList<Station> stationsList = new ArrayList<>();

    private StationsModel(SectionHandler.NewsSection section) {
        this.section = section;
    }

    public static StationsModel createInstance(SectionHandler.NewsSection section) {
        stationsModel = new StationsModel(section);
        return stationsModel;
    }

    public static StationsModel getInstance() {
        return stationsModel;
    }

    public SectionHandler.NewsSection getSection() {
        return section;
    }

    /**
     * Fetches the section's feed, a JSON array of stations. Blocking: call it off the main thread.
     * On failure the stations loaded before are kept.
     */
    public boolean load() {
        String body = NetworkHelper.get(section.mUrl);
        try {
            Type listType = new TypeToken<ArrayList<Station>>() {
            }.getType();
            ArrayList<Station> stations = body == null ? null : new Gson().fromJson(body, listType);
            if (stations == null) {
                return false;
            }
            stationsList = stations;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The loaded stations, in feed order.
     */
    public ArrayList<Station> getStationsList() {
        return stationsList;
    }

    /**
     * A new list, in feed order, of the loaded stations whose handle id is saved as a favourite.
     */
    public ArrayList<Station> getFavoriteStationsList() {
        ArrayList<String> favoriteIds = getFavoriteIds();
        ArrayList<Station> favoriteStationsList = new ArrayList<>();
        for (Station station : stationsList) {
            if (favoriteIds.contains(station.getHandleId())) {
                favoriteStationsList.add(station);
            }
        }
        return favoriteStationsList;
    }

    public void updateUserFavorite(Station station, boolean isFavorite) {
        ArrayList<String> favoriteIds = getFavoriteIds();
        if (isFavorite) {
            if (!favoriteIds.contains(station.getHandleId())) {
                favoriteIds.add(station.getHandleId());
            }
        } else {
            favoriteIds.remove(station.getHandleId());
        }
        UserPrefs.setFavoriteStations(new Gson().toJson(favoriteIds));
    }

    private ArrayList<String> getFavoriteIds() {
        ArrayList<String> favoriteIds = null;
        String json = UserPrefs.getFavoriteStations();
        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            favoriteIds = new Gson().fromJson(json, listType);
        }
        return favoriteIds != null ? favoriteIds : new ArrayList<>();
    }
}
