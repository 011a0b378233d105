/*
 * Static helpers for UI and intents: a two-button dialog, the app's notification settings page, a
 * mailto intent, opening a URL, and checking whether device location is turned on.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    /**
     * Each Runnable is run when its button is tapped, so both must be non-null; the dialog closes
     * after either button.
     */
    public static void showDialog(Activity activity, String title, String message, String positive, String negative,
                                  Runnable onPositive, Runnable onNegative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> onPositive.run())
                .setNegativeButton(negative, (dialog, which) -> onNegative.run())
                .show();
    }

    public static void openSystemNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Tells the settings screen which app's notification page to open.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static Intent createEmailIntent(String mailtoUrl) {
        // Only builds the intent; ACTION_SENDTO with a mailto: URI lets only email apps answer it.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse(mailtoUrl));
    }

    /**
     * Opens the URL in the browser. title and source only name the page and its opener in the log.
     */
    public static void launchUrl(Context context, String url, String title, String source) {
        Log.d("Utils", "launchUrl() " + source + ": " + title + " " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isLocationAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as location being unavailable.
        return locationManager != null && locationManager.isLocationEnabled();
    }
}
