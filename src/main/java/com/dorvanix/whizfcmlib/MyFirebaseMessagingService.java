/*
 * Handles Firebase Cloud Messaging callbacks. A new token subscribes the device to the
 * UPDATE_CONFIG topic and is saved in user prefs. Messages whose sender names that topic reload
 * remote config. Other data messages become notifications only while push is enabled.
 */
package com.dorvanix.whizfcmlib;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseMessaging.getInstance().subscribeToTopic("UPDATE_CONFIG");
        Log.d(TAG, "onNewToken() " + token);
        UserPrefs.setPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived()");

        String from = remoteMessage.getFrom();
        // This check comes before the push-enabled check, so config reloads still happen when the
        // user has turned push off.
        if (from != null && from.contains("UPDATE_CONFIG")) {
            RemoteConfig.init();
            return;
        }

        if (!PushMessageHandler.isPushEnabled()) {
            Log.d(TAG, "onMessageReceived() PUSH DISABLED BY USER");
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "onMessageReceived(DATA): " + remoteMessage.getData());

            try {
                // A failure while building the notification is printed and dropped, so the
                // callback still returns normally.
                PushMessageHandler.sendNotification(getApplicationContext(), remoteMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification payloads are only logged here. A message that carries both payloads is
            // shown through the data path alone.
            Log.d(TAG, "onMessageReceived(NOTIFICATION) " + remoteMessage.getNotification().getBody());
        }
    }
}
