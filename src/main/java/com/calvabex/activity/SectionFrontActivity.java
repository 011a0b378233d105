package com.calvabex.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.fragments.DiscoverMyStationsFragment;
import com.calvabex.fragments.MiniAudioPlayerFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.DiscoverStationsFragmentCallback;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionType;
import com.calvabex.utils.Weather;
import com.calvabex.weather.WeatherModel;

/**
 * The launcher: the weather badge, the user's stations and the mini audio player.
 */
public class SectionFrontActivity extends MFFragmentActivity implements DiscoverStationsFragmentCallback,
        WeatherModel.WeatherModelUpdateListener {
    private static final String TAG = "SectionFrontActivity";
    private static final int LOCATION_PERMISSION_REQUEST = 11;
    public VideoPlayerStripFragment videoPlayerStripFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_front);
        setPortraitOnlyOnPhone();
        findViewById(R.id.weatherLayout).setOnClickListener(v -> Weather.onWeatherClicked(this));
        Weather.setWeather(this, 0, false);
        WeatherModel.getInstance().addWeatherModelUpdateListener(this);
        openStationsSection();
    }

    @Override
    protected void onDestroy() {
        WeatherModel.getInstance().removeWeatherModelUpdateListener(this);
        super.onDestroy();
    }

    /**
     * The default weather location changed: the badge shows its weather.
     */
    @Override
    public void onLocationChanged() {
        Weather.setWeather(this, 0, true);
    }

    private void openStationsSection() {
        SectionHandler.NewsSection section = new SectionHandler.NewsSection();
        section.mTitle = "Stations";
        section.mUrl = AppConfig.getStationsUrl();
        section.mSectionType = SectionType.STATIONS;
        StationsModel stationsModel = StationsModel.createInstance(section);
        new Thread("LoadStations") {
            @Override
            public void run() {
                stationsModel.load();
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.stations_container, DiscoverMyStationsFragment.newInstance(SectionFrontActivity.this))
                                .commitAllowingStateLoss();
                    }
                });
            }
        }.start();
    }

    @Override
    public void switchView(Fragment fragment) {
        Log.d(TAG, "switchView() from " + fragment.getClass().getSimpleName());
    }

    /**
     * True when the permission is granted; else it is asked for, with a hint first when
     * showMessage is set.
     */
    public boolean checkFineLocationPermissions(boolean showMessage) {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, showMessage);
    }

    public boolean checkBGLocationPermissionsV29(boolean showMessage) {
        return checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, showMessage);
    }

    private boolean checkPermission(String permission, boolean showMessage) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (showMessage) {
            showToast("Please enable Location permission for the app!");
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, LOCATION_PERMISSION_REQUEST);
        return false;
    }

    /**
     * Adds the mini player when there is none; true when it was added now.
     */
    public boolean createAudioPlayerUI() {
        if (getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container) != null) {
            return false;
        }
        MiniAudioPlayerFragment player = new MiniAudioPlayerFragment();
        player.setPlayQueue(AudioLibrary.getInstance().getItems());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.common_audio_player_fragment_container, player)
                .commitNow();
        return true;
    }

    public void addAudioLibraryItemsToPlayQueue() {
        MiniAudioPlayerFragment player = (MiniAudioPlayerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.common_audio_player_fragment_container);
        if (player != null) {
            player.setPlayQueue(AudioLibrary.getInstance().getItems());
        }
    }
}
