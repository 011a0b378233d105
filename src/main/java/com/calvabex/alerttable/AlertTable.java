/*
 * Opens a link in whichever installed app handles it, using an ACTION_VIEW intent; when none does,
 * the failure is logged and the call returns without throwing.
 */
package com.calvabex.alerttable;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AlertTable {
    private static final String TAG = "AlertTable";

    /**
     * Opens a scheme:// link with whatever activity handles it.
     */
    public static void getSchemeDetails(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + url, e);
        }
    }
}
