package com.calvabex.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.UserPrefs;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns push messages into notifications.
 *
 * Data payload keys read by sendNotification:
 *   "title"   - the notification title (the app's name when missing);
 *   "message" - the notification text ("body" is read when "message" is missing).
 */
public class PushMessageHandler {
    private static final String CHANNEL_ID = "push_messages";
    private static final String CHANNEL_NAME = "Push messages";

    /** The user's push setting, the same one WhizFCMInterface reads and writes. */
    public static boolean isPushEnabled() {
        return UserPrefs.isPushEnabled();
    }

    /** Posts a notification built from the message's data payload; tapping it opens the app. */
    public static void sendNotification(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String message = data.get("message");
        if (TextUtils.isEmpty(message)) {
            message = data.get("body");
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again does nothing.
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        // A new id per message, so a second push does not replace the first.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
