/*
 * Robolectric tests of the My Stations list on the section front, whose favourites are a JSON
 * array of station handles in preferences. They cover the Discover Stations picker that edits that
 * array, and play and pause from the list through the mini player. They also cover the alarm
 * broadcasts that pause and resume playback, the login dialog that gates playback, and removal.
 * start() runs first in each test: it resets what is playing, seeds favourites, registers both
 * streams with ShadowMediaPlayer and builds the activity. activity, rows and player are then
 * shared by the helpers.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class DiscoverMyStationsFragmentTest {
    /**
     * Stream URLs for the wmfn and wmfj handles; each is registered as 60000 ms long with no
     * preparation delay so the shadow player can prepare it at once.
     */
    private static final String N = "http://localhost:18080/wmfn.mp3", J = "http://localhost:18080/wmfj.mp3";
    private SectionFrontActivity activity;
    private RecyclerView rows;
    /**
     * Shadow of the most recently created MediaPlayer, captured by the create listener; stays null
     * until something starts playback.
     */
    private ShadowMediaPlayer player;

    private void start(String favourites, int count) throws Exception {
        LoopbackServer.start();
        // AudioPlayerViewModel is a singleton, so the now-playing item is cleared to begin each
        // start from nothing playing.
        AudioPlayerViewModel.getInstance().setNowPlaying(null, false);
        // commit writes synchronously, so the activity built below reads these favourites.
        RuntimeEnvironment.getApplication().getSharedPreferences("mf_user_prefs", 0).edit().putString("favoriteStations", favourites).commit();
        for (String url : new String[]{N, J}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((p, s) -> player = s);
        activity = Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
        // The list may not exist right after setup, so the loop retries the lookup and keeps the
        // view once found.
        LoopbackServer.waitFor(() -> (rows = activity.findViewById(R.id.rvMyStations)) != null);
        idle();
        // An empty favourites string yields no rows, as the first call in the listing test checks.
        assertEquals(count, rows.getChildCount());
    }

    private void idle() {
        // Runs main-looper work due within one second, letting clicks, list binding and player
        // callbacks settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void click(int row, int id) {
        (row < 0 ? activity.findViewById(id) : rows.getChildAt(row).findViewById(id)).performClick();
        idle();
    }

    private void assertPlays(String url, ShadowMediaPlayer.State state) {
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(state, player.getState());
    }

    /** Favourites listed (none when empty); Discover Stations adds one and takes one off; My Stations lists the new one. */
    @Test
    public void listsFavouritesAndDiscovers() throws Exception {
        start("", 0);
        // A second start builds a new activity with new favourites, replacing the fields set by
        // the first.
        start("[\"wmfj\"]", 1);
        assertEquals("MF Jazz", ((TextView) rows.getChildAt(0).findViewById(R.id.tvStationName)).getText().toString());
        click(-1, R.id.btnDiscoverStations);
        AlertDialog discover = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is checked because wmfj is the saved favourite; tapping 0 adds News Radio and
        // tapping 1 removes Jazz before saving.
        assertTrue(discover.getListView().isItemChecked(1));
        discover.getListView().performItemClick(null, 0, 0);
        discover.getListView().performItemClick(null, 1, 1);
        discover.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Looked up again after the dialog so the count is taken from the list now on screen.
        rows = activity.findViewById(R.id.rvMyStations);
        idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("MF News Radio", ((TextView) rows.getChildAt(0).findViewById(R.id.tvStationName)).getText().toString());
        assertEquals("[\"wmfn\"]", UserPrefs.getFavoriteStations());
    }

    /** No login URL: the station plays in the mini player, again pauses, another plays; alarm stops and resumes. */
    @Test
    public void playsStations() throws Exception {
        start("[\"wmfn\",\"wmfj\"]", 2);
        // An empty loginUrl lets playback start without the login dialog.
        LoopbackServer.serve("/config", 200, "{\"loginUrl\": \"\"}");
        RemoteConfig.init();
        click(0, R.id.btnPlayPause);
        // Playing a row puts that station first in AudioLibrary and opens the mini player.
        assertEquals("wmfn", AudioLibrary.getInstance().getItems().get(0).getHandleId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container) instanceof MiniAudioPlayerFragment);
        assertPlays(N, STARTED);
        // A second tap on the same row pauses; tapping another row switches the data source and
        // plays.
        click(0, R.id.btnPlayPause);
        assertPlays(N, PAUSED);
        click(1, R.id.btnPlayPause);
        assertPlays(J, STARTED);
        // These are the same broadcasts the alarm sheet sends; stop pauses the current station and
        // play resumes it.
        activity.sendBroadcast(new Intent("ALARM_FOREGROUND_STOP"));
        idle();
        assertPlays(J, PAUSED);
        activity.sendBroadcast(new Intent("ALARM_FOREGROUND_PLAY"));
        idle();
        assertPlays(J, STARTED);
    }

    /** With a login URL and no login: Back plays nothing; for piano the form posts to authenticationUrl, a good login plays. */
    @Test
    public void loginDialogDecides() throws Exception {
        start("[\"wmfn\"]", 1);
        click(0, R.id.btnPlayPause);
        // With no config served yet, the tap opens the login dialog; Back closes it without
        // creating any MediaPlayer, so player stays null.
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        idle();
        assertNull(player);
        // With loginType piano the dialog's form posts to authenticationUrl, and the served
        // success lets playback begin.
        LoopbackServer.serve("/config", 200, "{\"loginUrl\": \"\", \"loginType\": \"piano\", \"authenticationUrl\": \"http://localhost:18080/piano\"}");
        LoopbackServer.serve("/piano", 200, "{\"success\": true}");
        RemoteConfig.init();
        click(0, R.id.btnPlayPause);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.userName)).setText("ann");
        ((TextView) dialog.findViewById(R.id.password)).setText("pw");
        dialog.findViewById(R.id.login).performClick();
        LoopbackServer.waitFor(() -> !dialog.isShowing());
        idle();
        // The loopback records each request as method, path and body; the credentials are sent
        // form-encoded.
        assertTrue(LoopbackServer.requests.contains("POST /piano username=ann&password=pw"));
        assertPlays(N, STARTED);
    }

    /** Removing a favourite drops it from UserPrefs and from the list. */
    @Test
    public void removesFavourite() throws Exception {
        start("[\"wmfn\",\"wmfj\"]", 2);
        // Removing the first row leaves only wmfj in both the saved array and the list.
        click(0, R.id.btnRemove);
        assertEquals("[\"wmfj\"]", UserPrefs.getFavoriteStations());
        assertEquals(1, rows.getChildCount());
    }
}
