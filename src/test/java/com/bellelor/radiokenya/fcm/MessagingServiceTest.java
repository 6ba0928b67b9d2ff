/*
 * Checks what the app's messaging service does with one incoming push message. It posts exactly
 * one notification, and its title and text come from the data fields "title" and "message" when
 * present. Otherwise they come from the message's notification part, with a fixed title and empty
 * text as the last fallback. Tapping the notification targets SplashActivity and carries the data
 * field "action" as an int extra, -1 when absent. Starting the app with that tap intent yields
 * MainActivity and leaves the first hosted activity finishing.
 */
package com.bellelor.radiokenya.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellelor.radiokenya.AppHost;
import com.bellelor.radiokenya.MainActivity;
import com.bellelor.radiokenya.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void dataWinsOverTheNotificationAndTheTapOpensTheSplashWithTheAction() throws Exception {
        // The bundle carries both kinds of field a push message can have: keys under
        // "gcm.notification." form the notification part, and plain keys are data fields.
        Bundle payload = new Bundle();
        payload.putString("gcm.notification.title", "Notice title");
        payload.putString("gcm.notification.body", "Notice body");
        payload.putString("gcm.n.e", "1");
        payload.putString("title", "Live now");
        payload.putString("message", "Morning show");
        payload.putString("action", "2");

        Notification shown = deliver(new RemoteMessage(payload));

        // Title and text come from the data fields, not from "Notice title" and "Notice body".
        assertEquals("Live now", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Morning show", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The payload holds the string "2", but the tap intent carries an int, so the service
        // parses it.
        assertEquals(2, tap.getIntExtra("action", -1));
        // Redelivering the same payload with "3" must give 3, so a later notification's tap intent
        // does not keep the earlier value.
        payload.putString("action", "3");
        assertEquals(3, shadowOf(deliver(new RemoteMessage(payload)).contentIntent).getSavedIntent().getIntExtra("action", -1));
        // host.start returns MainActivity for the tap intent, and the first activity the host
        // recorded is then finishing.
        MainActivity main = host.start(tap);
        assertNotNull(main);
        assertTrue(host.activities.get(0).get().isFinishing());
    }

    @Test
    public void notificationTextsAndDefaults() throws Exception {
        Bundle payload = new Bundle();
        payload.putString("gcm.notification.title", "Notice title");
        payload.putString("gcm.notification.body", "Notice body");
        payload.putString("gcm.n.e", "1");
        Notification notice = deliver(new RemoteMessage(payload));
        assertEquals("Notice title", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Notice body", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getIntExtra is passed 0 as its fallback, so the result -1 shows the service puts -1
        // explicitly when no "action" is sent.
        assertEquals(-1, shadowOf(notice.contentIntent).getSavedIntent().getIntExtra("action", 0));

        Map<String, String> data = new HashMap<>();
        data.put("other", "x");
        // A message with only an unrelated data key and no notification part takes the fixed
        // fallback title.
        Notification empty = deliver(new RemoteMessage.Builder("to").setData(data).build());
        assertEquals("Pixi", empty.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // String.valueOf would turn a missing text into "null", so this proves the text is set to
        // an empty string.
        assertEquals("", String.valueOf(empty.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The host's part: the push service hands the message to the app's messaging service. */
    private Notification deliver(RemoteMessage message) {
        // A new service instance is built and created for every delivery.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first lets the size check below count only this delivery's notification.
        manager.cancelAll();
        service.onMessageReceived(message);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification per message; a second posted notification would fail here.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
