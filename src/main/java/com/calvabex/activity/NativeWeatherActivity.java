package com.calvabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Weather;
import com.calvabex.weather.HourlyForecastViewAdapter;

/**
 * Weather detail page: current conditions and the hourly list for the extra "weatherUrl", or for
 * the default location when the extra is empty.
 */
public class NativeWeatherActivity extends MFFragmentActivity implements Weather.OnWeatherLoadedListner {
    private TextView mLocation;
    private TextView mTemperature;
    private TextView mCondition;
    private ImageView mWeatherImage;
    private RecyclerView mHourlyRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_weather);
        setPortraitOnlyOnPhone();

        mLocation = findViewById(R.id.tvLocation);
        mTemperature = findViewById(R.id.tvCurrentTemperature);
        mCondition = findViewById(R.id.tvCondition);
        mWeatherImage = findViewById(R.id.ivCurrentWeather);
        mHourlyRecyclerView = findViewById(R.id.rvHourlyForecast);
        mHourlyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The saved locations list starts from the weather loaded for the section front.
        findViewById(R.id.changeLocation).setOnClickListener(v -> {
            if (Weather.weatherInfo != null) {
                startActivityForResult(new Intent(this, ChangeLocationActivity.class), ChangeLocationActivity.REQUEST_CODE);
            }
        });

        String weatherUrl = getIntent().getStringExtra("weatherUrl");
        // The default location reuses the weather already loaded for the section front.
        if (TextUtils.isEmpty(weatherUrl) && Weather.weatherInfo != null) {
            onWeatherLoaded(Weather.weatherInfo);
        } else {
            Weather.setWeather(this, this, weatherUrl != null ? weatherUrl : "");
        }
    }

    /**
     * A new default location was chosen: it is shown at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChangeLocationActivity.REQUEST_CODE && resultCode == ChangeLocationActivity.RESULT_CODE) {
            onWeatherLoaded(Weather.weatherInfo);
        }
    }

    @Override
    public void onWeatherLoaded(Weather.WeatherInfo weatherInfo) {
        mLocation.setText(weatherInfo.mLocation);
        mTemperature.setText(weatherInfo.mTemperature + "\u00B0");
        mCondition.setText(weatherInfo.mConditionText);
        Glide.with(MFApp.getContext()).load(weatherInfo.mWeatherImage).into(mWeatherImage);
        if (weatherInfo.hourWeathers != null) {
            mHourlyRecyclerView.setAdapter(new HourlyForecastViewAdapter(weatherInfo.hourWeathers, null));
        }
    }

    @Override
    public void onWeatherLoaded() {
        // Only the default form of Weather.setWeather calls this, once it has loaded the static
        // weatherInfo; this page uses the URL form, which hands the weather over.
        onWeatherLoaded(Weather.weatherInfo);
    }

    @Override
    public void onWeatherNotLoaded() {
        showToastOnUiThread("Weather is not available.");
    }
}
