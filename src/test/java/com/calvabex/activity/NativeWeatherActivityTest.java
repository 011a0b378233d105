/*
 * Robolectric tests that open the weather detail screen from the section front. The first test
 * follows the badge click into NativeWeatherActivity and reads its hourly rows. The second goes
 * round the change-location button through ChangeLocationActivity and back. Both start from
 * WeatherTest.front() and write the static Weather.weatherInfo, which the activities read, so that
 * shared value carries the state between steps.
 */
package com.calvabex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.calvabex.testing.LoopbackServer.waitFor;
import static com.calvabex.utils.WeatherTest.front;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeWeatherActivityTest {

    /**
     * Returns "" when the view is not VISIBLE, so a hidden field compares the same as an empty
     * one; the second hourly row's precipitation check relies on this.
     */
    static String text(View row, int id) {
        TextView t = row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Tapping the badge opens the hourly forecast (empty precip hidden); a scheme:// URL opens that link. */
    @Test
    public void badgeClickOpensTheHourlyForecast() throws Exception {
        SectionFrontActivity a = front();
        a.findViewById(R.id.weatherLayout).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NativeWeatherActivity.class.getName(), i.getComponent().getClassName());
        // Robolectric only records a started intent, so the intent is replayed into a fresh
        // NativeWeatherActivity to get its hourly list.
        RecyclerView rv = Robolectric.buildActivity(NativeWeatherActivity.class, i).setup().get().findViewById(R.id.rvHourlyForecast);
        // Rows are bound after layout, so the test waits until exactly two are attached before
        // reading either.
        waitFor(() -> rv.getChildCount() == 2);
        View r = rv.getChildAt(0);
        // Joins hour, temperature and precipitation chance with single spaces; a hidden field
        // would add "" and leave a double space, failing the match.
        assertEquals("1 PM 85\u00B0 10 %", text(r, R.id.tvHour) + " " + text(r, R.id.tvTemperature) + " " + text(r, R.id.tvPrecipChance));
        assertEquals("", text(rv.getChildAt(1), R.id.tvPrecipChance));
        // With a details URL on the shared weather info, the same badge click starts an intent
        // whose data is that URL instead of the native screen.
        Weather.weatherInfo.mWeatherDetailsUrl = "scheme://story/1";
        a.findViewById(R.id.weatherLayout).performClick();
        assertEquals("scheme://story/1", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** B's entry: the detail page opens the saved locations and shows the default chosen there. */
    @Test
    public void changeLocationShowsTheChosenDefault() throws Exception {
        front();
        NativeWeatherActivity n = Robolectric.buildActivity(NativeWeatherActivity.class).setup().get();
        n.findViewById(R.id.changeLocation).performClick();
        ShadowActivity.IntentForResult r = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(ChangeLocationActivity.class.getName(), r.intent.getComponent().getClassName());
        LoopbackServer.serve("/weather?zip=10001", 200, "{\"mTemperature\": \"61\"}");
        // The 10001 weather from the loopback is stored in the shared Weather.weatherInfo, where
        // the detail page will look once the result arrives.
        Weather.weatherInfo = NetworkHelper.getWeather(n, false, "", "10001");
        // The result carries no data intent, so the redraw to 61° can only come from
        // Weather.weatherInfo set above.
        shadowOf(n).receiveResult(r.intent, ChangeLocationActivity.RESULT_CODE, null);
        assertEquals("61\u00B0", text(n.getWindow().getDecorView(), R.id.tvCurrentTemperature));
    }
}
