/*
 * Checks the FCMPush messaging service. It is registered for the Firebase messaging event and
 * shows a notification for each message with a title and body, but none for a data-only message. A
 * new token is saved in shared preferences, and topics are subscribed and unsubscribed. While
 * Firebase is unavailable, a topic request is retried on the main looper after 10, 10, 20 and 30
 * seconds until it succeeds, and a later failure starts again at 10 seconds.
 * FirebaseMessaging.unavailable is static and is reset after each test.
 */
package com.jaltevia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FCMPushTest {

    @After
    public void tearDown() {
        FirebaseMessaging.unavailable = false;
    }

    @Test
    public void messagesShowNotificationsTokenIsSavedAndTopicsChange() {
        FCMPush service = Robolectric.setupService(FCMPush.class);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        // The manifest must route the messaging event to FCMPush, or the service would never
        // receive messages.
        assertEquals(FCMPush.class.getName(), service.getPackageManager().resolveService(event, 0).serviceInfo.name);

        service.onMessageReceived(new RemoteMessage("Sale", "Half price today", null));
        service.onMessageReceived(new RemoteMessage("Event", "Starts now", null));
        // A data-only message with no title or body shows nothing, so only two notifications
        // appear.
        service.onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("k", "v")));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // The test does not depend on the order of the notifications; it picks the Sale one by its
        // title.
        Notification sale = "Sale".equals(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? shown.get(0) : shown.get(1);
        assertEquals("Sale", sale.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", sale.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must exist, as Android 8 and later require before a
        // notification can show.
        assertNotNull(manager.getNotificationChannel(sale.getChannelId()));
        assertNotNull(sale.getSmallIcon().loadDrawable(service));
        assertNotNull(sale.contentIntent);

        service.onNewToken("token-1");
        // The token is stored under a CONSTVALUE key and read back from shared preferences.
        assertEquals("token-1", GameUtils.getValuefromSP(service, Params.CONSTVALUE[295]));

        FCMPush.subscribeToTopic("news");
        // Topic changes finish through a listener run on the main looper, so the looper must be
        // idled before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(FirebaseMessaging.subscribedTopics.contains("news"));
        FCMPush.unsubscribeFromTopic("news");
        ShadowLooper.idleMainLooper();
        assertFalse(FirebaseMessaging.subscribedTopics.contains("news"));
    }

    /** Runs the failed request's listener, then returns the delay of its retry and lets it run. */
    private long nextRetryDelay() {
        // Idling runs the failed request's listener, which schedules the retry. The delay is that
        // task's time minus the looper clock's current time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        long delay = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // Advancing the clock by exactly the delay runs the retry, and if it fails it schedules
        // the next one.
        looper.idleFor(Duration.ofMillis(delay));
        return delay;
    }

    private void retriesGrowAndSuccessClearsTheCount(Consumer<String> request, String topic, boolean subscribed) {
        // Every request fails while this is set.
        FirebaseMessaging.unavailable = true;
        request.accept(topic);
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            delays.add(nextRetryDelay());
            // Clearing it after the third delay lets the fourth retry succeed.
            if (i == 2) {
                FirebaseMessaging.unavailable = false;
            }
        }
        // The fourth retry (after 30 s) succeeds.
        assertEquals(List.of(10000L, 10000L, 20000L, 30000L), delays);
        assertEquals(subscribed, FirebaseMessaging.subscribedTopics.contains(topic));

        // A new failure after a success starts again at 10 s, which shows the retry count was
        // cleared.
        FirebaseMessaging.unavailable = true;
        request.accept(topic);
        assertEquals(10000L, nextRetryDelay());
    }

    @Test
    public void aFailedSubscribeRetriesWithGrowingDelayUntilSuccess() {
        retriesGrowAndSuccessClearsTheCount(FCMPush::subscribeToTopic, "offline-sub", true);
    }

    @Test
    public void aFailedUnsubscribeRetriesWithGrowingDelayUntilSuccess() {
        // The topic is added first so that unsubscribing has something to remove.
        FirebaseMessaging.subscribedTopics.add("offline-unsub");
        retriesGrowAndSuccessClearsTheCount(FCMPush::unsubscribeFromTopic, "offline-unsub", false);
    }
}
