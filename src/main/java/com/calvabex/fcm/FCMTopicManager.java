package com.calvabex.fcm;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.utils.AppConfig;

public class FCMTopicManager {

    /**
     * Subscribes to the paper's push topic when enabled, unsubscribes otherwise.
     */
    public static void enablePush(boolean enable) {
        if (enable) {
            FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.getPushTopic());
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConfig.getPushTopic());
        }
    }
}
