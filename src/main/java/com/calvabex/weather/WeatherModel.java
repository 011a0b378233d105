/*
 * Holds one process-wide cache of the latest weather result and a list of listeners that are told
 * about location changes. getWeatherImmediate calls NetworkHelper.getWeather on the calling thread
 * and replaces the cache only when a value comes back. getWeatherInfo reads that cache. Listeners
 * are registered without duplicates, and each one is notified on its own new thread.
 */
package com.calvabex.weather;

import android.util.Log;

import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Weather;

import java.util.ArrayList;
import java.util.Date;

public class WeatherModel {
    private static WeatherModel weatherModel;
    private boolean isDownloading;
    private long lastUpdated;
    private ArrayList<WeatherModelUpdateListener> weatherModelUpdateListeners;
    private final int UPDATE_INTERVAL = 1000 * 60 * 3;

    private Weather.WeatherInfo weatherInfo = null;

    private WeatherModel() {
        lastUpdated = 0;
        isDownloading = false;
    }

    /**
     * Creates the instance lazily on the first call. Later calls return the same object.
     */
    public static WeatherModel getInstance() {
        if (weatherModel == null) {
            weatherModel = new WeatherModel();
        }
        return weatherModel;
    }

    /**
     * Returns null until a fetch has returned a non-null result at least once.
     */
    public Weather.WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public Weather.WeatherInfo getWeatherImmediate(String latlon) {

        Log.d("MFDEBUG", this.getClass().getSimpleName() + "::getWeatherImmediate() " + latlon);

        try {
            // A null result goes to the caller and, like an exception, leaves the cached value
            // unchanged. lastUpdated advances only on a non-null result.
            Weather.WeatherInfo fetched = NetworkHelper.getWeather(MFApp.getContext(), true, latlon, "");
            if(fetched!=null) {
                weatherInfo = fetched;
                lastUpdated = new Date().getTime();
            }
            return fetched;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the fetch throws, so the caller gets the last cached value, or null if
        // there is none.
        return weatherInfo;
    }

    public interface WeatherModelUpdateListener {
        void onLocationChanged();
    }

    public void setNotifyLocationChanged() {
        if (null != weatherModelUpdateListeners) {
            for(final WeatherModelUpdateListener listener : weatherModelUpdateListeners) {
                try {
                    // Each listener runs on a separate thread, so callbacks may run concurrently
                    // and off the caller's thread. The catch covers only starting the thread, not
                    // exceptions thrown inside onLocationChanged.
                    new Thread("setNotifyLocationChanged") {
                        @Override
                        public void run() {
                            listener.onLocationChanged();
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addWeatherModelUpdateListener(WeatherModelUpdateListener listener) {
        if (weatherModelUpdateListeners == null) {
            // The list is created on the first add, so that first listener skips the duplicate
            // check, which would have nothing to compare against.
            weatherModelUpdateListeners = new ArrayList<>(1);
        } else {
            for (WeatherModelUpdateListener l : weatherModelUpdateListeners) {
                // Duplicates are judged by equals, so adding the same listener twice keeps one
                // entry and gives one notification.
                if (l.equals(listener)) {
                    return;
                }
            }
            weatherModelUpdateListeners.ensureCapacity(weatherModelUpdateListeners.size() + 1);
        }
        weatherModelUpdateListeners.add(listener);
    }

    public void removeWeatherModelUpdateListener(WeatherModelUpdateListener listener) {
        if (weatherModelUpdateListeners != null) {
            // Removes the first equal entry. A listener that was never added, or a list that was
            // never created, is ignored.
            weatherModelUpdateListeners.remove(listener);
        }
    }
}
