/*
 * Builds the launcher in onCreate. It wires the weather badge and the About and login buttons,
 * starts the default weather load, registers for location changes, adds the video strip when one
 * is configured, and loads the stations on a worker thread before showing My Stations. The hosted
 * fragments call back into it for Discover Stations, location permissions and the mini audio
 * player. The WeatherModel listener added in onCreate is removed in onDestroy.
 */
package com.calvabex.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.fragments.AboutDialogFragment;
import com.calvabex.fragments.AboutFragment;
import com.calvabex.fragments.DiscoverMyStationsFragment;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.MiniAudioPlayerFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.DiscoverStationsFragmentCallback;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionType;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Weather;
import com.calvabex.weather.WeatherModel;

import java.util.ArrayList;

/**
 * The launcher: About, Log In / Log Out, the weather badge, the video strip, the user's stations
 * and the mini audio player.
 */
public class SectionFrontActivity extends MFFragmentActivity implements DiscoverStationsFragmentCallback,
        WeatherModel.WeatherModelUpdateListener {
    private static final String TAG = "SectionFrontActivity";
    /**
     * One request code serves both the fine and the background location requests, so a result for
     * either arrives with 11.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 11;
    /**
     * Null when AppConfig gives no strip URL and no strip was restored; otherwise it is the
     * fragment in video_strip_container.
     */
    public VideoPlayerStripFragment videoPlayerStripFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_front);
        setPortraitOnlyOnPhone();
        findViewById(R.id.weatherLayout).setOnClickListener(v -> Weather.onWeatherClicked(this));
        findViewById(R.id.about).setOnClickListener(v -> openAbout());
        findViewById(R.id.loginLogout).setOnClickListener(v -> openLogin());
        // Loads the default location's weather for the badge; onLocationChanged repeats this with
        // the last flag set to true.
        Weather.setWeather(this, 0, false);
        // Paired with the removal in onDestroy, so the process-wide model stops calling this
        // activity once it is destroyed.
        WeatherModel.getInstance().addWeatherModelUpdateListener(this);
        openVideoStrip();
        openStationsSection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only after the login dialog, so the label always follows
        // UserPrefs.
        updateLoginButton();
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

    /**
     * The strip plays AppConfig's videoStripUrl; without one there is no strip.
     */
    private void openVideoStrip() {
        // After recreation the FragmentManager restores the strip into its container, so looking
        // it up first keeps a second strip from being added.
        videoPlayerStripFragment = (VideoPlayerStripFragment) getSupportFragmentManager().findFragmentById(R.id.video_strip_container);
        String videoStripUrl = AppConfig.getVideoStripUrl();
        if (videoPlayerStripFragment == null && !TextUtils.isEmpty(videoStripUrl)) {
            videoPlayerStripFragment = new VideoPlayerStripFragment();
            Bundle args = new Bundle();
            args.putString(VideoPlayerStripFragment.ARG_VIDEO_URL, videoStripUrl);
            videoPlayerStripFragment.setArguments(args);
            // commitNow runs the transaction synchronously, so the strip is attached when this
            // method returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_strip_container, videoPlayerStripFragment)
                    .commitNow();
        }
    }

    /**
     * The About page on phones, on the back stack so that its close returns here; a dialog on tablets.
     */
    private void openAbout() {
        if (MFApp.isPhone()) {
            // android.R.id.content lays the About page over the whole screen.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AboutFragment(), AboutFragment.TAG)
                    .addToBackStack(AboutFragment.TAG)
                    .commit();
        } else {
            new AboutDialogFragment().show(getSupportFragmentManager(), AboutDialogFragment.TAG);
        }
    }

    /**
     * The login dialog; it offers Log In, or Log Out while logged in.
     */
    private void openLogin() {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        // runOnUiThread lets the dialog report from any thread; the label is read again from
        // UserPrefs, so isSuccess is not used.
        loginDialogFragment.setLoginStatusListener(isSuccess -> runOnUiThread(this::updateLoginButton));
        loginDialogFragment.show(getSupportFragmentManager(), LoginDialogFragment.TAG);
    }

    private void updateLoginButton() {
        ((Button) findViewById(R.id.loginLogout)).setText(UserPrefs.isLoggedIn() ? R.string.logout : R.string.login);
    }

    private void openStationsSection() {
        // The stations section is built in code from a title, AppConfig's stations URL and the
        // STATIONS type.
        SectionHandler.NewsSection section = new SectionHandler.NewsSection();
        section.mTitle = "Stations";
        section.mUrl = AppConfig.getStationsUrl();
        section.mSectionType = SectionType.STATIONS;
        StationsModel stationsModel = StationsModel.createInstance(section);
        // load runs off the main thread, and My Stations is shown only after it returns, back on
        // the main thread.
        new Thread("LoadStations") {
            @Override
            public void run() {
                stationsModel.load();
                runOnUiThread(() -> showMyStations());
            }
        }.start();
    }

    private void showMyStations() {
        // The activity may have closed while the stations loaded. commitAllowingStateLoss lets the
        // replace run even after onSaveInstanceState, where commit would throw.
        if (!isFinishing()) {
            // replace swaps out any earlier list, so each call rebuilds My Stations from the
            // current favourites.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.stations_container, DiscoverMyStationsFragment.newInstance(SectionFrontActivity.this))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Discover Stations: every loaded station, checked when it is a favourite; checking adds it to
     * the favourites and unchecking takes it off. Closing the list shows My Stations again.
     */
    @Override
    public void switchView(Fragment fragment) {
        // The fragment argument is only logged; Discover Stations is always shown as a dialog over
        // the current screen.
        Log.d(TAG, "switchView() from " + fragment.getClass().getSimpleName());
        StationsModel stationsModel = StationsModel.getInstance();
        ArrayList<Station> stations = stationsModel.getStationsList();
        ArrayList<Station> favoriteStations = stationsModel.getFavoriteStationsList();
        // names and checked follow the order of stations, so the dialog's index which picks the
        // same station. Example: with stations A, B and C and only B a favourite, checked is
        // {false, true, false}, and unchecking B calls updateUserFavorite(B, false).
        String[] names = new String[stations.size()];
        boolean[] checked = new boolean[stations.size()];
        for (int i = 0; i < stations.size(); i++) {
            names[i] = stations.get(i).getDisplayName();
            // Membership uses List.contains, so it depends on Station's equals.
            checked[i] = favoriteStations.contains(stations.get(i));
        }
        // The positive button has no listener and just closes the dialog. The dismiss listener
        // then shows My Stations again, and it also runs on back or an outside tap.
        new AlertDialog.Builder(this)
                .setTitle(R.string.discover_stations)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) ->
                        stationsModel.updateUserFavorite(stations.get(which), isChecked))
                .setPositiveButton(R.string.my_stations, null)
                .setOnDismissListener(dialog -> showMyStations())
                .show();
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
        // A false return only means a request was started; the user's answer arrives later through
        // the activity's permission result callback.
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
        // A player already in the container keeps its queue; addAudioLibraryItemsToPlayQueue is
        // the call that refreshes it.
        if (getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container) != null) {
            return false;
        }
        MiniAudioPlayerFragment player = new MiniAudioPlayerFragment();
        // getItems returns the library's own list, not a copy, and it is set before the fragment
        // is added.
        player.setPlayQueue(AudioLibrary.getInstance().getItems());
        // commitNow makes the player findable at once, so a second call returns false straight
        // away.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.common_audio_player_fragment_container, player)
                .commitNow();
        return true;
    }

    public void addAudioLibraryItemsToPlayQueue() {
        MiniAudioPlayerFragment player = (MiniAudioPlayerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.common_audio_player_fragment_container);
        // With no player yet there is nothing to update; createAudioPlayerUI sets the queue when
        // it adds one.
        if (player != null) {
            player.setPlayQueue(AudioLibrary.getInstance().getItems());
        }
    }
}
