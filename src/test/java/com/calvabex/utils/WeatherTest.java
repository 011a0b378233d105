/*
 * Exercises Weather's fetching, caching, time formatting and launch helpers, plus the weather
 * widget provider, against LoopbackServer's default /weather feed. Helpers wrap the shared steps:
 * starting the section front and waiting for its badge, counting weather fetches, building a
 * NewsSection, and reading what openBaronWeather starts. Got records listener callbacks, so the
 * tests can poll them with waitFor while replies arrive.
 */
package com.calvabex.utils;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.calvabex.activity.NativeWeatherActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.appwidget.WeatherWidgetProvider;
import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.calvabex.testing.LoopbackServer.serve;
import static com.calvabex.testing.LoopbackServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Serves as a context with no activity, and as the shadow whose started-activity queue the
     * tests read.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the section front and waits for its badge. */
    public static SectionFrontActivity front() throws Exception {
        LoopbackServer.start();
        SectionFrontActivity a = Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
        // The badge fills only after the default feed replies, so one fetch is done and the cache
        // is warm when front() returns.
        waitFor(() -> ((TextView) a.findViewById(R.id.temperature)).length() > 0);
        return a;
    }

    static long fetches() {
        return LoopbackServer.requests.stream().filter(r -> r.startsWith("GET /weather")).count();
    }

    static SectionHandler.NewsSection section(String url, String ad, String json) {
        SectionHandler.NewsSection s = new SectionHandler.NewsSection();
        s.mUrl = url;
        s.mDfpBannerAd = ad;
        s.mBannerAdJson = json;
        return s;
    }

    /**
     * Returns null when nothing was started. Otherwise it returns "screen adCode", with "null" for
     * a missing extra, such as "alerts null".
     */
    String baron(Context c, String screen, String ad, String json) {
        // Location is switched on every time, so only the permission grant differs between cases.
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Weather.openBaronWeather(c, section(screen, ad, json));
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getStringExtra("screen") + " " + i.getStringExtra("adCode");
    }

    static class Got implements Weather.OnWeatherLoadedListner {
        /**
         * volatile because the callbacks may run on another thread while waitFor polls on the test
         * thread.
         */
        volatile Weather.WeatherInfo info;
        /**
         * calls counts the no-argument callback. notLoadedOnUiThread counts only failures reported
         * on the main looper, so a failure reported elsewhere leaves the wait to time out.
         */
        volatile int calls, notLoadedOnUiThread;
        public void onWeatherLoaded(Weather.WeatherInfo w) { info = w; }
        public void onWeatherLoaded() { calls++; }
        public void onWeatherNotLoaded() { if (Looper.myLooper() == Looper.getMainLooper()) notLoadedOnUiThread++; }
    }

    /** Within 5 minutes the badge redraws from cache; isUpdate fetches; a failed fetch leaves it. */
    @Test
    public void badgeRedrawsFromCacheUnlessUpdated() throws Exception {
        SectionFrontActivity a = front();
        TextView t = a.findViewById(R.id.temperature);
        t.setText("");
        // The badge is cleared, then redrawn without update. It refills while the fetch count
        // stays at 1, the fetch front() already made.
        Weather.setWeather(a, 0, false);
        waitFor(() -> t.length() > 0);
        assertEquals(1, fetches());
        // The icon URL points at the /icon.png route that start() registers.
        serve("/weather", 200, "{\"mTemperature\":\"90\",\"mWeatherImage\":\"http://localhost:18080/icon.png\"}");
        Weather.setWeather(a, 0, true);
        waitFor(() -> t.getText().toString().equals("90\u00B0"));
        serve("/weather", 500, "");
        Weather.setWeather(a, 0, true);
        // Waits for the third request, then idles once more so its reply is handled before
        // checking that the badge kept 90°.
        waitFor(() -> fetches() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90\u00B0", t.getText().toString());
    }

    /** getLastUpdated in the 12- or 24-hour setting. */
    @Test
    public void lastUpdatedFollowsTheTimeSetting() throws Exception {
        LoopbackServer.start();
        // The TIME_12_24 system setting picks the format; 12 adds the AM/PM suffix.
        Settings.System.putInt(app.getContentResolver(), Settings.System.TIME_12_24, 12);
        assertTrue(Weather.getLastUpdated(app).matches("Updated: \\d\\d/\\d\\d/\\d\\d \\d+:\\d\\d [AP]M"));
        Settings.System.putInt(app.getContentResolver(), Settings.System.TIME_12_24, 24);
        assertTrue(Weather.getLastUpdated(app).matches("Updated: \\d\\d/\\d\\d/\\d\\d \\d+:\\d\\d"));
    }

    /** The URL form hands over that URL's weather and leaves the default's cache; the isUpdate form fetches or uses the cache; failures tell onWeatherNotLoaded on the UI thread. */
    @Test
    public void callersGetTheFeedsWeather() throws Exception {
        LoopbackServer.start();
        serve("/weather?zip=10001", 200, "{\"mTemperature\":\"60\"}");
        // Only constructed, not set up; it serves as the context for the calls below.
        SectionFrontActivity a = Robolectric.buildActivity(SectionFrontActivity.class).get();
        Got g = new Got();
        Weather.setWeather(a, g, "http://localhost:18080/weather?zip=10001");
        waitFor(() -> g.info != null);
        assertEquals("60", g.info.mTemperature);
        Weather.setWeather(a, g, false);
        waitFor(() -> g.calls == 1);
        // "84" comes from the default feeds/weather.json answer. The URL form above did not fill
        // Weather.weatherInfo; this call did.
        assertEquals("84", Weather.weatherInfo.mTemperature);
        // The cache filled by the previous call is reused, so the listener is told at once, with
        // no waitFor.
        Weather.setWeather(a, g, false);
        assertEquals(2, g.calls);
        // /none has no route, so the server answers 404 and the failure callback runs.
        Weather.setWeather(a, g, "http://localhost:18080/none");
        waitFor(() -> g.notLoadedOnUiThread == 1);
        serve("/weather", 500, "");
        Weather.setWeather(a, g, true);
        waitFor(() -> g.notLoadedOnUiThread == 2);
        // A failed fetch must not reach onWeatherLoaded.
        assertEquals(2, g.calls);
    }

    /** A widget placed before any weather loads its own, and its tap opens the detail page; a scheme:// URL opens that link. */
    @Test
    public void widgetLoadsItsWeatherAndItsTapOpensDetails() throws Exception {
        LoopbackServer.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // start() cleared weatherInfo, so this widget is created before any weather is cached.
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        waitFor(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.temperature_textview)).length() > 0);
        assertEquals("84\u00B0", ((TextView) widgets.getViewFor(id).findViewById(R.id.temperature_textview)).getText().toString());
        widgets.getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NativeWeatherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The cache is set directly to an info holding only a details URL. A new widget's tap must
        // then open that URL as its data.
        Weather.weatherInfo = new Weather.WeatherInfo();
        Weather.weatherInfo.mWeatherDetailsUrl = "scheme://story/1";
        widgets.getViewFor(widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("scheme://story/1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Forecast / map / alerts open the Baron stand-in; ad code: banner ad, sold, remnant, bad JSON. */
    @Test
    public void baronWeatherOpensWithTheAdCode() throws Exception {
        SectionFrontActivity a = front();
        // Both location permissions are granted, so baron() reaches the launch.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        // A non-empty banner ad code wins over the JSON.
        assertEquals("forecast ad", baron(a, "forecast", "ad", "{\"dfp_code_sold\":\"sold\"}"));
        // With a null or empty ad, the code comes from the JSON: dfp_code_sold before
        // dfp_code_remnant, and the remnant when no sold code exists.
        assertEquals("map sold", baron(a, "map", null, "{\"dfp_code_sold\":\"sold\",\"dfp_code_remnant\":\"rem\"}"));
        assertEquals("map rem", baron(a, "map", "", "{\"dfp_code_remnant\":\"rem\"}"));
        // Malformed JSON gives an empty ad code, hence the trailing space. This call starts from
        // the application context.
        assertEquals("forecast ", baron(app, "forecast", null, "{"));
        assertEquals("alerts null", baron(a, "alerts", null, null));
    }

    /** No location permission asks (the request starts, not Baron) or shows the toast. */
    @Test
    public void baronWeatherWithoutPermissionAsksOrWarns() throws Exception {
        SectionFrontActivity a = front();
        // From an activity without permission nothing starts ("null null"), and a fine-location
        // request is recorded instead.
        assertEquals("null null", baron(a, "forecast", "ad", null));
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // From the application context no request can be made, so nothing starts and the toast
        // appears once the looper runs.
        assertNull(baron(app, "map", "ad", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enable Location permission for the app!", ShadowToast.getTextOfLatestToast());
    }

    /** openWSIWeather and openWebKit: the WSI section opens its page. */
    @Test
    public void wsiWeatherOpensTheSectionPage() throws Exception {
        LoopbackServer.start();
        Weather.openWSIWeather(app, section("http://localhost:18080/wsi", null, null));
        assertEquals("http://localhost:18080/wsi", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
