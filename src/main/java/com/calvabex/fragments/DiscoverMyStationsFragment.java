/*
 * Lists the user's favorite stations and, when the list adapter reports a tap, either plays a
 * station or removes it from favorites. newInstance stores the callback that the discover button
 * later uses to switch views. onCreateView inflates the layout, then onViewCreated fills the
 * RecyclerView from StationsModel's favorites. A start request waits for subscription validation,
 * then puts the station alone in AudioLibrary, makes sure the player UI exists, and toggles or
 * starts playback through the mini player fragment. onDestroy detaches the adapter from the player
 * view model.
 */
package com.calvabex.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.MyStationsAdapter;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.DiscoverStationsFragmentCallback;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.AppConfig;

import java.util.ArrayList;

public class DiscoverMyStationsFragment extends Fragment implements MyStationsAdapter.MyStationsAdapterCallback {

    private View rootView;
    private RecyclerView recyclerView;
    private MyStationsAdapter myStationsAdapter;
    private DiscoverStationsFragmentCallback discoverStationsFragmentCallback;

    public DiscoverMyStationsFragment(){

    }

    /**
     * The callback is kept only in this field, not in the fragment arguments, so only instances
     * made through this factory have it set.
     */
    public static DiscoverMyStationsFragment newInstance(DiscoverStationsFragmentCallback discoverStationsFragmentCallback){
        DiscoverMyStationsFragment discoverMyStationsFragment = new  DiscoverMyStationsFragment();
        discoverMyStationsFragment.discoverStationsFragmentCallback = discoverStationsFragmentCallback;
        return discoverMyStationsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discover_my_stations_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.rvMyStations);
        AppCompatButton btnDiscoverStations = rootView.findViewById(R.id.btnDiscoverStations);
        btnDiscoverStations.setBackgroundTintList(ColorStateList.valueOf(AppConfig.getAppColorScheme()));
        // The callback is read when the button is clicked, and this fragment is passed to
        // switchView.
        btnDiscoverStations.setOnClickListener((View v)-> discoverStationsFragmentCallback.switchView(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the adapter from the observers of the singleton player view model, so the
        // singleton stops holding it once the fragment is gone.
        AudioPlayerViewModel.getInstance().deleteObserver(myStationsAdapter);
        myStationsAdapter = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the model is missing or the favorites list is null or empty, nothing is set and the
        // list stays without an adapter.
        if (StationsModel.getInstance() != null) {
            ArrayList<Station> favoriteStationsList = StationsModel.getInstance().getFavoriteStationsList();
            if (favoriteStationsList != null && favoriteStationsList.size() > 0) {
                // Posting defers adapter work to the RecyclerView's message queue, after the view
                // has been attached.
                recyclerView.post(() -> {
                    // Reuses an adapter that survives from an earlier view by swapping in the new
                    // list and redrawing every row.
                    if (myStationsAdapter == null) {
                        myStationsAdapter = new MyStationsAdapter(favoriteStationsList, DiscoverMyStationsFragment.this);
                        recyclerView.setAdapter(myStationsAdapter);
                    } else {
                        myStationsAdapter.setData(favoriteStationsList);
                        myStationsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onStartStation(Station station) {

        // Playback goes ahead only when the validation observable notifies true.
        SubscriptionManager.getInstance().validateSubscription(getActivity(), StationsModel.getInstance().getSection()).addObserver((o, arg) -> {
            if ((boolean) arg) {
                // The queue is filled before the player UI is created, so the player finds this
                // station queued.
                updateAudioLibrary(station);
                SectionFrontActivity act = (SectionFrontActivity) getActivity();
                boolean isContentAdded = act.createAudioPlayerUI();
                // A true result means the player content was just added, so the request waits 500
                // ms for the new fragment to be findable by its container id; otherwise it is sent
                // at once.
                if (isContentAdded) {
                    rootView.postDelayed(() -> sendPlaybackRequest(station),500);
                } else {
                    sendPlaybackRequest(station);
                }
            }
        });
    }

    private void sendPlaybackRequest(Station station) {
        MiniAudioPlayerFragment audioPlayerFragment = (MiniAudioPlayerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
        String currentPlayingStationUrl = AudioPlayerViewModel.getInstance().getNowPlayingAudioUrl();
        String stationUrl = station.getStreamUrlAndroid();
        // Tapping the station that is already playing toggles play/pause; any other station starts
        // playing and logs "AudioPlayed". For example, with stream A playing, tapping A pauses it
        // and tapping B plays B.
        if (stationUrl.equals(currentPlayingStationUrl)) {
            audioPlayerFragment.togglePlayPause();
        } else {
            audioPlayerFragment.playAudio(stationUrl, true);
            FBAnalytics.EventBuilder audioPlayedEventBuilder = new FBAnalytics.EventBuilder();
            audioPlayedEventBuilder.setEventName("AudioPlayed");
            // The stream URL fills both the content and source article parameters, and the handle
            // id fills the section name.
            audioPlayedEventBuilder.add(FBAnalytics.Param.CONTENT_URL, stationUrl)
                    .add(FBAnalytics.Param.SECTION_NAME, station.getHandleId())
                    .add(FBAnalytics.Param.VIDEO_TITLE, station.getDisplayName())
                    .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, stationUrl)
                    .add("method", "SectionFront")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
            FBAnalytics.logEvent(audioPlayedEventBuilder.build());
        }
    }

    private void updateAudioLibrary(Station station) {
        // Clearing first leaves the shared library holding only this station.
        AudioLibrary.getInstance().clear();
        AudioLibrary.getInstance().addAudioItem(station, false);
        // A failure while pushing to the play queue, including requireActivity throwing when
        // detached, is printed and ignored, and playback still goes ahead.
        try {
            ((SectionFrontActivity) requireActivity()).addAudioLibraryItemsToPlayQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFavoriteRemoved(Station station) {
        // Clears the favorite flag in the shared model, then logs a StationAction event with
        // method "Unselect".
        StationsModel.getInstance().updateUserFavorite(station, false);
        FBAnalytics.EventBuilder stationActionEventBuilder = new FBAnalytics.EventBuilder();
        stationActionEventBuilder.setEventName("StationAction");
        stationActionEventBuilder.add(FBAnalytics.Param.CONTENT_URL, station.getStreamUrlAndroid())
                .add(FBAnalytics.Param.SECTION_NAME, station.getHandleId())
                .add(FBAnalytics.Param.VIDEO_TITLE, station.getDisplayName())
                .add("method", "Unselect")
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
        FBAnalytics.logEvent(stationActionEventBuilder.build());
    }
}
