package com.calvabex.presenter;

import com.calvabex.utils.Weather.WeatherInfo;

/**
 * Taps on a saved weather location row: the row itself, its delete icon and its alert bell.
 */
public interface LocationItemClickedListener {
    void onLocationItemClicked(WeatherInfo weatherInfo);

    void onLocationItemDeleteClicked(WeatherInfo weatherInfo);

    void onLocationItemAlertClicked(int position, WeatherInfo weatherInfo);
}
