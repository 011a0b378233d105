/*
 * Robolectric tests of the sponsored landing page, opened with url, title, author and
 * section-label extras. They check the header text, the WebView load, and that sharing works
 * before the page finishes. They also cover the hidden spinner and the font dialog that writes
 * both zoom and UserPrefs. Last come the header hiding and reappearing on scroll and the double
 * tap or back button that closes the page. share() checks the chooser and returns the analytics
 * log line, and scroll() feeds scroll positions straight to the scroll view.
 */
package com.calvabex.ads.nativo;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NtvNativeLandingPageActivityTest {
    /**
     * The same URL is served by the loopback, loaded into the WebView and expected at the end of
     * the shared text.
     */
    private static final String URL = "http://localhost:18080/ad";

    /**
     * A null section label goes in as a null extra, which the second test uses to check the share
     * event leaves the section out.
     */
    private static NtvNativeLandingPageActivity open(String sectionLabel) {
        Intent intent = new Intent().putExtra("url", URL).putExtra("title", "Ad title")
                .putExtra("author", "Advertiser").putExtra("MF_SECTION_LABEL", sectionLabel);
        return Robolectric.buildActivity(NtvNativeLandingPageActivity.class, intent).setup().get();
    }

    /**
     * Clicks share, checks the chooser wraps an ACTION_SEND whose text ends with the page URL,
     * then returns the newest "FBAnalytics" log message so callers can inspect the share event's
     * parameters.
     */
    private static String share(NtvNativeLandingPageActivity activity) {
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL));
        return ShadowLog.getLogsForTag("FBAnalytics").get(ShadowLog.getLogsForTag("FBAnalytics").size() - 1).msg;
    }

    private static void scroll(View view, int from, int to) throws Exception {
        // onScrollChanged is protected, so it is reached by reflection; its order is (x, y, oldX,
        // oldY), hence the new y before the old one and x fixed at 0.
        Method onScrollChanged = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        onScrollChanged.setAccessible(true);
        onScrollChanged.invoke(view, 0, to, 0, from);
    }

    /** Share while loading, page loaded, progress hidden, font dialog, header on scroll, double tap closes. */
    @Test
    public void landingPage() throws Exception {
        LoopbackServer.start();
        LoopbackServer.serve("/ad", 200, "<html><body>Sponsored</body></html>");
        NtvNativeLandingPageActivity activity = open("Sports");
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("Ad title", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Advertiser", ((TextView) activity.findViewById(R.id.tvAuthor)).getText().toString());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // Sharing happens before onPageFinished is fired, so it must work while the page is still
        // loading.
        assertTrue(share(activity).contains("section_name=Sports"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // With no saved size the zoom equals the defaultFont integer resource.
        assertEquals(activity.getResources().getInteger(R.integer.defaultFont), webView.getSettings().getTextZoom());
        activity.findViewById(R.id.fontSize).performClick();
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FONT_SETTINGS_DIALOG_FRAGMENT");
        SeekBar seekBar = dialog.requireView().findViewById(R.id.fontSizeSeekBar);
        // The seek bar opens at 1 for the default size; moving it to 3 gives zoom 150 and saves
        // 150 at once, with no confirm step.
        assertEquals(1, seekBar.getProgress());
        seekBar.setProgress(3);
        assertEquals(150, webView.getSettings().getTextZoom());
        assertEquals(150, UserPrefs.getFontSize());

        View header = activity.findViewById(R.id.headerLayout);
        ScrollView scrollView = activity.findViewById(R.id.scrollLayout);
        // Each step is {old y, new y, expected header}. 0→300 hides it; 300→292 is an 8-pixel move
        // up and keeps it hidden; 300→285 is 15 up and shows it; 285→290 is 5 down and leaves it
        // shown.
        int[][] steps = {{0, 300, View.GONE}, {300, 292, View.GONE}, {300, 285, View.VISIBLE}, {285, 290, View.VISIBLE}};
        for (int[] step : steps) {
            scroll(scrollView, step[0], step[1]);
            assertEquals(step[2], header.getVisibility());
        }

        // Down at t, up 50 ms later, down again at 150 ms: the second down falls inside the
        // platform's double-tap timeout, so the pair counts as a double tap and finishes the
        // activity.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 50}, {MotionEvent.ACTION_DOWN, 150}}) {
            webView.dispatchTouchEvent(MotionEvent.obtain(t + e[1], t + e[1], e[0], 10, 10, 0));
        }
        assertTrue(activity.isFinishing());
    }

    /** A saved size opens the page at that zoom; share without a section label, and before any share URL; back closes. */
    @Test
    public void savedFontShareWithoutSectionAndBack() throws Exception {
        LoopbackServer.start();
        // Saved before the activity is created so the page starts at 125 instead of the resource
        // default.
        UserPrefs.setFontSize(125);
        NtvNativeLandingPageActivity activity = open(null);
        assertEquals(125, ((WebView) activity.findViewById(R.id.webView)).getSettings().getTextZoom());
        assertFalse(share(activity).contains("section_name"));
        // An activity with no extras at all still answers share with a chooser.
        NtvNativeLandingPageActivity blank = Robolectric.buildActivity(NtvNativeLandingPageActivity.class).setup().get();
        blank.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(blank).getNextStartedActivity().getAction());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
