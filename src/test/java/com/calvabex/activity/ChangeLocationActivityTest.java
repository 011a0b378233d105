package com.calvabex.activity;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.appwidget.WeatherWidgetProvider;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.testing.ShadowPlacesGeocoder;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Weather;
import com.calvabex.utils.Weather.WeatherInfo;
import com.calvabex.weather.WeatherModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = {ShadowPlacesGeocoder.class, ChangeLocationActivityTest.RealFilter.class,
        ChangeLocationActivityTest.ShadowWidgets.class})
public class ChangeLocationActivityTest {
    /** Robolectric's ShadowFilter filters on the caller's thread; the platform's Filter uses its worker thread. */
    @Implements(Filter.class)
    public static class RealFilter {
    }

    /** Robolectric's ShadowAppWidgetManager updates widgets by id only; the activity updates them by provider. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static final String[][] PLACES = {{"Miami", "33101"}, {"New York", "10001"}, {"Chicago", "60601"},
            {"Denver", "80202"}, {"Seattle", "98101"}, {"Austin", "78701"}, {"Nowhere", null}};
    private ActivityController<ChangeLocationActivity> controller;
    private ChangeLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        Weather.weatherInfo = NetworkHelper.getWeather(RuntimeEnvironment.getApplication(), false, "", "");
        ShadowPlacesGeocoder.places.clear();
        for (int i = 0; i < PLACES.length; i++) {
            ShadowPlacesGeocoder.add(PLACES[i][0], i, i, PLACES[i][1], PLACES[i][0] + ", USA");
            LoopbackServer.serve("/weather?zip=" + PLACES[i][1], 200, "{\"mLocation\":\"" + PLACES[i][0]
                    + "\",\"mTemperature\":\"" + (70 + i) + "\",\"zip_code\":" + PLACES[i][1] + ",\"currentWeatherInfo\":{}}");
        }
    }

    /** Saves the given places (none: first run), opens the screen and waits until every row is refreshed. */
    private void open(int selected, int... places) throws Exception {
        String saved = "", rows = "";
        for (int p : places) {
            saved += ",{\"zip_code\":" + PLACES[p][1] + ",\"mLocation\":\"" + PLACES[p][0] + "\",\"isSelected\":" + (p == selected) + ",\"currentWeatherInfo\":{}}";
            rows += PLACES[p][0] + " " + (70 + p) + "\u00B0 ";
        }
        if (places.length > 0) {
            UserPrefs.setWeatherLocations("[" + saved.substring(1) + "]");
        }
        controller = Robolectric.buildActivity(ChangeLocationActivity.class).setup();
        activity = controller.get();
        if (LoopbackServer.hold != null) {
            return; // the feed answers later
        }
        String expected = places.length > 0 ? rows : "Miami 70\u00B0 ";
        LoopbackServer.waitFor(() -> rows().equals(expected));
    }

    private String texts(int list, int... ids) {
        RecyclerView view = activity.findViewById(list);
        String s = "";
        for (int i = 0; i < view.getChildCount(); i++) {
            for (int id : ids) {
                s += ((TextView) view.getChildAt(i).findViewById(id)).getText() + " ";
            }
        }
        return s;
    }

    private String rows() {
        return texts(R.id.weather_locations, R.id.location_name, R.id.temp);
    }

    private View row(int i, int id) {
        View row = ((RecyclerView) activity.findViewById(R.id.weather_locations)).getChildAt(i);
        return id == 0 ? row : row.findViewById(id);
    }

    private EditText search() {
        return activity.findViewById(R.id.place_search);
    }

    private WeatherInfo[] saved() {
        return new Gson().fromJson(UserPrefs.getWeatherLocations(), WeatherInfo[].class);
    }

    private int bell() {
        return shadowOf(((ImageView) row(0, R.id.alerts)).getDrawable()).getCreatedFromResId();
    }

    /** Types the query and taps its first suggestion. */
    private void pick(String query) throws Exception {
        search().setText(query);
        LoopbackServer.waitFor(() -> texts(R.id.places_recycler_view, R.id.place_address).startsWith(query));
        ((RecyclerView) activity.findViewById(R.id.places_recycler_view)).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** First run: the loaded weather is saved under AppConfig's zip as the default, then refreshed from the feed. */
    @Test
    public void firstRunSeedsTheConfiguredZip() throws Exception {
        open(-1);
        assertEquals("33101", UserPrefs.getDefaultWeatherLocation());
        assertEquals("Miami, FL", saved()[0].mLocation);
    }

    /** A later run with 5 saved: each row restored and refreshed, "Max 5 places"; a sixth place is refused. */
    @Test
    public void laterRunRestoresFiveAndRefusesASixth() throws Exception {
        open(1, 0, 1, 2, 3, 4);
        assertEquals("Max 5 places", search().getHint().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(search().isEnabled());
        pick("Aus");
        assertEquals("You can have only 5 locations.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, saved().length);
    }

    /** Typed text shows the matching places, empty text hides them. */
    @Test
    public void searchShowsAndHidesSuggestions() throws Exception {
        open(-1);
        search().setText("o");
        LoopbackServer.waitFor(() -> texts(R.id.places_recycler_view, R.id.place_address)
                .equals("New York, USA Chicago, USA Nowhere, USA "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.places_recycler_view).getVisibility());
        search().setText("Chi");
        Thread.sleep(500); // the filter's worker has its answer; the UI thread has not run since
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.places_recycler_view)).getAdapter().getItemCount());
        LoopbackServer.waitFor(() -> texts(R.id.places_recycler_view, R.id.place_address).equals("Chicago, USA "));
        search().setText("");
        assertEquals(View.GONE, activity.findViewById(R.id.places_recycler_view).getVisibility());
    }

    /** In a right-to-left locale: a tap inside the field keeps the text; a tap on the clear icon, at the left, clears it. */
    @Test
    @Config(qualifiers = "+ar")
    public void rightToLeftTapInsideKeepsTheText() throws Exception {
        open(-1);
        search().setText("Mia");
        search().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search().getLeft() + search().getWidth() / 2f, 10, 0));
        assertEquals("Mia", search().getText().toString());
        search().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search().getLeft() + 1, 10, 0));
        assertEquals("", search().getText().toString());
    }

    /** A tapped suggestion adds a saved row; a listed zip and a place without postal code are refused. */
    @Test
    public void addPlaceAndItsMistakes() throws Exception {
        open(-1);
        pick("New");
        LoopbackServer.waitFor(() -> rows().equals("Miami 70\u00B0 New York 71\u00B0 "));
        assertEquals(10001, saved()[1].zip_code);
        pick("Mia");
        assertEquals("Selected location already exist.", ShadowToast.getTextOfLatestToast());
        pick("Now");
        assertEquals("Weather for selected location is not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved().length);
    }

    /** Tapping a row makes it the only selected default, returns RESULT_CODE, closes, redraws the widget with its tap and tells WeatherModel. */
    @Test
    public void choosingARowMakesItTheDefault() throws Exception {
        open(0, 0, 1, 2);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        Weather.weatherInfo.mWeatherImage = null; // no late icon update from the provider
        int widget = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        AtomicBoolean told = new AtomicBoolean();
        WeatherModel.WeatherModelUpdateListener listener = () -> told.set(true);
        WeatherModel.getInstance().addWeatherModelUpdateListener(listener);
        row(1, 0).performClick();
        LoopbackServer.waitFor(told::get);
        WeatherModel.getInstance().removeWeatherModelUpdateListener(listener);
        WeatherInfo[] saved = saved();
        assertTrue(saved[1].isSelected && !saved[0].isSelected && !saved[2].isSelected);
        assertEquals("10001", UserPrefs.getDefaultWeatherLocation());
        assertEquals("New York", Weather.weatherInfo.mLocation);
        assertEquals(ChangeLocationActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("71\u00B0", ((TextView) widgets.getViewFor(widget).findViewById(R.id.temperature_textview)).getText().toString());
        widgets.getViewFor(widget).performClick();
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith(".APPWIDGET_ONCLICKED")));
    }

    /** A deleted row goes and is saved, the field opens again; deleting the selected row moves the default to the first. */
    @Test
    public void deleteRemovesTheRow() throws Exception {
        open(1, 0, 1, 2, 3, 4);
        row(2, R.id.delete).performClick();
        LoopbackServer.waitFor(() -> rows().equals("Miami 70\u00B0 New York 71\u00B0 Denver 73\u00B0 Seattle 74\u00B0 "));
        assertEquals(4, saved().length);
        assertEquals("Search a place", search().getHint().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(search().isEnabled());
        row(1, R.id.delete).performClick();
        LoopbackServer.waitFor(() -> rows().equals("Miami 70\u00B0 Denver 73\u00B0 Seattle 74\u00B0 "));
        assertTrue(saved()[0].isSelected);
        assertEquals("33101", UserPrefs.getDefaultWeatherLocation());
        assertEquals(ChangeLocationActivity.RESULT_CODE, shadowOf(activity).getResultCode());
    }

    /** A delete while the saved rows are still being refreshed: each row left keeps its own weather. */
    @Test
    public void deleteDuringTheRefresh() throws Exception {
        LoopbackServer.hold = new CountDownLatch(1);
        open(1, 1, 2, 3);
        row(1, R.id.delete).performClick();
        LoopbackServer.hold.countDown();
        LoopbackServer.waitFor(() -> rows().equals("New York 71\u00B0 Denver 73\u00B0 "));
    }

    /** Push on: the bell toggles off and on, its icon follows and each state is saved. */
    @Test
    public void bellWithPushOnToggles() throws Exception {
        open(-1);
        row(0, R.id.alerts).performClick();
        assertEquals(2, saved()[0].isAlertTurnedOn);
        assertEquals(R.drawable.baseline_notifications_off_24, bell());
        row(0, R.id.alerts).performClick();
        assertEquals(1, saved()[0].isAlertTurnedOn);
        assertEquals(R.drawable.baseline_notifications_24, bell());
    }

    /** Push off: the bell shows off, ALLOW opens the notification settings, and on return the rebound bell shows on. */
    @Test
    public void bellWithPushOffAsksForPush() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        open(-1);
        assertEquals(R.drawable.baseline_notifications_off_24, bell());
        row(0, R.id.alerts).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enable Push Notification", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        controller.pause().resume();
        LoopbackServer.waitFor(() -> bell() == R.drawable.baseline_notifications_24);
    }
}
