/*
 * Feeds RemoteMessage bundles straight into MyFirebaseMessagingService.onMessageReceived and
 * onNewToken. It then checks posted notifications, logs, saved prefs and the config reload. setUp
 * resets LoopbackServer before creating the service, so a /config route set inside a test is what
 * the reload fetches. receive() returns every notification posted so far, not only the latest
 * message's.
 */
package com.dorvanix.whizfcmlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.calvabex.testing.LoopbackServer;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments alternate key and value; ("from", "123", "message", "Heavy rain") gives two
     * entries. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private List<Notification> receive(String... keys) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; i += 2) {
            bundle.putString(keys[i], keys[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** A data payload posts a notification with its message. */
    @Test
    public void dataPayloadPostsNotification() {
        List<Notification> posted = receive("from", "123", "message", "Heavy rain");
        assertEquals(1, posted.size());
        assertEquals("Heavy rain", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Push off posts nothing but UPDATE_CONFIG still reloads; a notification payload is only logged. */
    @Test
    public void pushOffConfigTopicAndNotificationPayload() {
        UserPrefs.setPushEnabled(false);
        assertTrue(receive("from", "123", "message", "Heavy rain").isEmpty());
        LoopbackServer.serve("/config", 200, "{\"paperName\": \"Remote News\"}");
        // A message from the UPDATE_CONFIG topic reloads /config. The new paper name is checked
        // right away, with no wait.
        receive("from", "/topics/UPDATE_CONFIG");
        assertEquals("Remote News", AppConfig.getPaperName());
        UserPrefs.setPushEnabled(true);
        // gcm.n.e set to 1 marks a notification payload, and gcm.n.body is its text. The service
        // must log it and post nothing.
        assertTrue(receive("from", "123", "gcm.n.e", "1", "gcm.n.body", "Rain").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(l -> l.msg.endsWith(") Rain")));
    }

    /** A new token subscribes to UPDATE_CONFIG (kept pending offline by firebase-messaging) and is saved. */
    @Test
    public void newTokenSubscribesAndIsSaved() throws Exception {
        service.onNewToken("token-1");
        // The token is stored under pushToken in mf_user_prefs.
        assertEquals("token-1", service.getSharedPreferences("mf_user_prefs", 0).getString("pushToken", null));
        // firebase-messaging keeps its first application context and SharedPreferences in this sandbox: read its file.
        File topics = new File(FirebaseApp.getInstance().getApplicationContext().getDataDir(), "shared_prefs/com.google.android.gms.appid.xml");
        // The topic subscription is written asynchronously, so this polls the prefs file until the
        // topic's entry appears. The file is missing or incomplete until then, and read errors
        // count as not yet.
        LoopbackServer.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(topics.toPath())).contains("S!UPDATE_CONFIG");
            } catch (IOException e) {
                return false;
            }
        });
    }
}
