/*
 * Drives the login dialog under Robolectric from the section front's loginLogout control, with
 * LoopbackServer answering /login and /config. show() builds the activity once per test, then
 * clicks the control and flushes fragment transactions so the dialog can be found by its tag.
 * login() fills both fields and clicks, and can poll until an expected toast appears. products()
 * counts rows in the Products table. Every test calls LoopbackServer.start() first, so routes,
 * recorded requests and remote config begin fresh.
 */
package com.calvabex.fragments;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.database.ProductsTable;
import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogFragmentTest {
    /**
     * Built lazily by show() and then reused, so a second show() in one test reopens the dialog on
     * the same activity, as forgotPassword does after reloading config.
     */
    private SectionFrontActivity activity;
    /**
     * Reassigned by each show(); logsIn polls its isAdded() to learn when the dialog has closed.
     */
    private LoginDialogFragment dialog;

    /** Taps the section front's Log In / Log Out and gives the login dialog's view. */
    private View show() throws Exception {
        if (activity == null) {
            activity = Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
        }
        activity.findViewById(R.id.loginLogout).performClick();
        // Runs the transaction the click committed now, so the fragment is attached before the
        // lookup by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog = (LoginDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG);
        return dialog.getView();
    }

    /**
     * The control's current label, "Log In" or "Log Out" in these tests.
     */
    private String control() {
        return ((TextView) activity.findViewById(R.id.loginLogout)).getText().toString();
    }

    /**
     * A null toast means the caller waits on something else. Otherwise it idles the main looper
     * until the latest toast equals the expected text, which also lets the server's reply be
     * handled. refusesBadInput reuses one view, so each call overwrites both fields.
     */
    private void login(View v, String user, String password, String toast) throws Exception {
        ((TextView) v.findViewById(R.id.userName)).setText(user);
        ((TextView) v.findViewById(R.id.password)).setText(password);
        v.findViewById(R.id.login).performClick();
        if (toast != null) {
            LoopbackServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * try-with-resources closes the table helper once it has counted, so each call opens its own
     * database handle.
     */
    private static long products() {
        try (ProductsTable table = new ProductsTable()) {
            return DatabaseUtils.queryNumEntries(table.getReadableDatabase(), "Products");
        }
    }

    /** From the section front's Log In: good credentials log in, save the name and products, close; the control says Log Out. */
    @Test
    public void logsIn() throws Exception {
        LoopbackServer.start();
        // The password's space must appear as "+" in the recorded form body, as the assertion on
        // requests checks.
        LoopbackServer.serve("/login", 200, "{\"success\":true,\"products\":[{\"id\":\"p1\",\"name\":\"Digital\"}]}");
        login(show(), "ann", "pw 1", null);
        // The dialog closes only after the reply is handled, so the label is checked only once the
        // dialog has detached.
        LoopbackServer.waitFor(() -> !dialog.isAdded());
        assertEquals("Log Out", control());
        assertTrue(LoopbackServer.requests.contains("POST /login username=ann&password=pw+1"));
        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("ann", UserPrefs.getLoginName());
        // No stored preference value may equal the plain password.
        assertFalse(activity.getSharedPreferences("mf_user_prefs", 0).getAll().containsValue("pw 1"));
        assertEquals(1, products());
    }

    /** Login mistakes: empty name, empty password, refused with / without a message. */
    @Test
    public void refusesBadInput() throws Exception {
        LoopbackServer.start();
        View v = show();
        // The two empty-field cases send nothing, so only the two later attempts reach the server,
        // and the count below is 2.
        login(v, "", "pw", "Please enter username.");
        login(v, "ann", "", "Please enter password.");
        LoopbackServer.serve("/login", 401, "{\"success\":false,\"message\":\"Account locked.\"}");
        login(v, "ann", "bad", "Account locked.");
        // A 401 with an empty body falls back to the generic message.
        LoopbackServer.serve("/login", 401, "");
        login(v, "ann", "bad", "Incorrect username/password. Please try again.");
        assertEquals(2, LoopbackServer.requests.stream().filter(r -> r.startsWith("POST /login")).count());
        assertFalse(UserPrefs.isLoggedIn());
    }

    /** From the section front's Log Out: the dialog's "Log Out" logs out and clears the products; closed, the control says Log In. */
    @Test
    public void logsOut() throws Exception {
        LoopbackServer.start();
        // Starts logged in with one stored product, so the dialog opens in its Log Out form.
        UserPrefs.setLoggedIn(true);
        new ProductsTable().insert("p1", "Digital");
        View v = show();
        assertEquals("Log Out", control());
        TextView button = v.findViewById(R.id.login);
        assertEquals("Log Out", button.getText().toString());
        button.performClick();
        // The toast, prefs and table are checked right after the click, with no polling or looper
        // idling.
        assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
        assertFalse(UserPrefs.isLoggedIn());
        assertEquals(0, products());
        v.findViewById(R.id.back).performClick();
        assertEquals("Log In", control());
    }

    /** Forgot password opens its URL; hidden without one. */
    @Test
    public void forgotPassword() throws Exception {
        LoopbackServer.start();
        show().findViewById(R.id.forgotPassword).performClick();
        // The first show() uses the forgot-password URL from the shipped config.
        assertEquals("https://news.example.com/forgot-password", shadowOf(activity).getNextStartedActivity().getDataString());
        LoopbackServer.serve("/config", 200, "{\"forgotPasswordUrl\": \"\"}");
        // Reloading config with an empty URL; the next show() on the same activity must hide the
        // link.
        RemoteConfig.init();
        assertEquals(View.GONE, show().findViewById(R.id.forgotPassword).getVisibility());
    }
}
