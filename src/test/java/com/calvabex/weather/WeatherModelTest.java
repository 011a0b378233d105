/*
 * Checks the WeatherModel singleton against LoopbackServer. An immediate lat/lon query must return
 * the parsed feed, and a location-change notification must reach each distinct listener once.
 * start() clears the singleton first, so listeners from earlier tests cannot add to the count.
 */
package com.calvabex.weather;

import com.calvabex.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherModelTest {

    /** getWeatherImmediate asks the feed for that lat/lon. */
    @Test
    public void immediateWeatherAsksForTheLatLon() throws Exception {
        LoopbackServer.start();
        // The comma reaches the server percent-encoded as %2C, and routes match the raw URI, so
        // the key must use that form.
        LoopbackServer.serve("/weather?latlon=25.7%2C-80.2", 200, "{\"mLocation\":\"Brickell\"}");
        assertEquals("Brickell", WeatherModel.getInstance().getWeatherImmediate("25.7,-80.2").mLocation);
    }

    /** Each listener hears a location change once; a duplicate add is ignored. */
    @Test
    public void eachListenerHearsALocationChangeOnce() throws Exception {
        LoopbackServer.start();
        AtomicInteger n = new AtomicInteger();
        WeatherModel.WeatherModelUpdateListener a = n::incrementAndGet, b = n::incrementAndGet;
        WeatherModel m = WeatherModel.getInstance();
        m.addWeatherModelUpdateListener(a);
        m.addWeatherModelUpdateListener(a);
        m.addWeatherModelUpdateListener(b);
        m.setNotifyLocationChanged();
        // The count is read after a fixed 300 ms pause, not polled. A total of 2 means a was
        // counted once despite two adds, and b once.
        Thread.sleep(300);
        assertEquals(2, n.get());
    }
}
