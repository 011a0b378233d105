/*
 * Robolectric tests that the section front's weather badge shows the temperature fetched from the
 * loopback server, both at launch and after a new default location is saved and WeatherModel
 * notifies its listeners.
 */
package com.calvabex.activity;

import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.WeatherTest;
import com.calvabex.weather.WeatherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SectionFrontActivityTest {

    /** The README's start command: the launcher opens and shows the loopback weather. */
    @Test
    public void startShowsTheWeatherBadge() throws Exception {
        LoopbackServer.start();
        SectionFrontActivity activity = Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
        TextView temperature = activity.findViewById(R.id.temperature);
        // The weather arrives asynchronously, so the test polls until the badge has any text
        // before comparing it.
        LoopbackServer.waitFor(() -> temperature.getText().length() > 0);
        System.out.println("SectionFrontActivity shows the weather badge: " + temperature.getText());
        assertEquals("84\u00B0", temperature.getText().toString());
    }

    /** A new default location reaches the badge through WeatherModel's listeners. */
    @Test
    public void newDefaultLocationRedrawsTheBadge() throws Exception {
        TextView temperature = WeatherTest.front().findViewById(R.id.temperature);
        // Served before the change is announced, so the fetch the listeners start finds this 61°
        // reply for 10001.
        LoopbackServer.serve("/weather?zip=10001", 200, "{\"mTemperature\": \"61\", \"mWeatherImage\": \"http://localhost:18080/icon.png\"}");
        UserPrefs.setDefaultWeatherLocation("10001");
        // The preference is written first, so when listeners are notified the location they fetch
        // for is already 10001.
        WeatherModel.getInstance().setNotifyLocationChanged();
        LoopbackServer.waitFor(() -> temperature.getText().toString().equals("61\u00B0"));
    }
}
