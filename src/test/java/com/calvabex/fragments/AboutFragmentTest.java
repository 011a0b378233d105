/*
 * Robolectric tests that open the About screen from the section front's About button after serving
 * a remote config from the loopback. On phones it opens as the full-page AboutFragment, and under
 * sw600dp as AboutDialogFragment. checkAbout verifies either form: the loaded text and base URL,
 * the tel, mailto and web links handled by the WebView client, and the vendor logo link. The
 * HtmlAbout shadow forces aboutTextIsHtml to true so the configured text is passed through as
 * markup.
 */
package com.calvabex.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    /**
     * Set by openAbout and read by click and the tests for started intents and fragments, so
     * openAbout must run first.
     */
    private SectionFrontActivity activity;
    /**
     * JSON openAbout serves at /config; "{}" keeps the shipped values, and a test may replace it
     * before calling openAbout.
     */
    private String config = "{}";

    /** The shipped resources with aboutTextIsHtml set to true. */
    @Implements(Resources.class)
    public static class HtmlAbout extends ShadowResources {
        /**
         * Robolectric fills this with the Resources instance being shadowed; the reflector needs
         * it to reach the real method.
         */
        @RealObject Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // True for the one flag; every other id goes to the real getBoolean, so all other
            // resources keep their shipped values.
            return id == R.bool.aboutTextIsHtml || reflector(Original.class, real).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface Original {
        @Direct boolean getBoolean(int id);
    }

    /** Taps the section front's About, with the config served, and gives the fragment it opened. */
    private Fragment openAbout(String tag) throws Exception {
        LoopbackServer.start();
        LoopbackServer.serve("/config", 200, config);
        // Init after serving so the fragment reads the served config.
        RemoteConfig.init();
        activity = Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
        activity.findViewById(R.id.about).performClick();
        // Runs the pending transaction now so the fragment is attached and its view exists when
        // looked up by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Builds a request proxy that answers every call with the parsed Uri. It requires the client
     * to claim the URL, then returns the started intent's action and data, or null if nothing was
     * started.
     */
    private String click(WebView web, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getDataString();
    }

    private void checkAbout(View page) {
        WebView web = page.findViewById(R.id.aboutText);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        // The plain text arrives with paragraph markup around its lines and the phone number
        // wrapped as a tel: link.
        assertTrue(loaded.data.contains("radio.</p>\n<p dir=\"ltr\">Call us at <a href=\"tel:3055550100\">"));
        assertEquals("https://news.example.com", loaded.baseUrl);
        assertEquals(Intent.ACTION_DIAL + " tel:3055550100", click(web, "tel:3055550100"));
        assertEquals(Intent.ACTION_SENDTO + " mailto:a@b.com", click(web, "mailto:a@b.com"));
        // A web link is still claimed by the client but starts no activity; it is loaded into the
        // same WebView instead.
        assertNull(click(web, "https://news.example.com/staff"));
        assertEquals("https://news.example.com/staff", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.whizLogo).performClick();
        assertEquals("https://www.vendor.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The About page, the section front's About on phones: name, plain text with doubled breaks (aboutTextIsHtml ships false), links, logo; close goes back. */
    @Test
    public void aboutPage() throws Exception {
        View page = openAbout(AboutFragment.TAG).getView();
        assertEquals("MF News", ((TextView) page.findViewById(R.id.pubName)).getText().toString());
        checkAbout(page);
        page.findViewById(R.id.close).performClick();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG));
        assertFalse(activity.isFinishing());
    }

    /** The About dialog, the section front's About on tablets: text, links, logo; close dismisses. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aboutDialog() throws Exception {
        Fragment about = openAbout(AboutDialogFragment.TAG);
        checkAbout(about.getView());
        about.getView().findViewById(R.id.close).performClick();
        LoopbackServer.waitFor(() -> !about.isAdded());
    }

    /** With aboutTextIsHtml: the page and the dialog show the configured markup as HTML, its links kept. */
    @Test
    @Config(shadows = HtmlAbout.class)
    public void htmlAboutText() throws Exception {
        config = "{\"aboutText\": \"<b>Local</b> news. <a href='tel:3055550100'>Call us</a>\"}";
        WebView page = openAbout(AboutFragment.TAG).getView().findViewById(R.id.aboutText);
        // After the switch the second openAbout builds a new activity under sw600dp, which opens
        // the dialog form.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        WebView dialog = openAbout(AboutDialogFragment.TAG).getView().findViewById(R.id.aboutText);
        for (WebView web : new WebView[]{page, dialog}) {
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>Local</b> news. <a href='tel:3055550100'>Call us</a>"));
        }
    }
}
