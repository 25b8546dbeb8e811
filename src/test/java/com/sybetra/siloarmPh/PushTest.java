/*
 * Drives the app's two push services under Robolectric and checks what the notification manager
 * ends up holding. A Firebase MESSAGING_EVENT becomes a notification on a channel named after the
 * app, and its tap reopens the app at MenuList, while a NEW_TOKEN event replaces
 * AppControl.registration_Id. Legacy GCM RECEIVE messages post a notification only once push is
 * on, with ticker text prefixed by common_alarm and ids taken from AppControl.pushSeq. Each test
 * logs in on a fresh device before any message arrives.
 */
package com.sybetra.siloarmPh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.MenuList;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

/** J42 push messages, delivered to the app's services as the push host does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Taken from the application context, whose shadow records every notification posted during
     * the test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void aMessageIsANotificationThatOpensTheAppAndANewTokenIsKept() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader1", "pass1");
        AppStart.tap(device, R.id.popup_yes);

        // The extras mimic a Firebase notification message as the push host delivers it, and
        // startCommand hands the intent to the service as the system would.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New books this week")
                .putExtra("gcm.notification.body", "Three new novels")).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications).getNotification(0);
        // The message's own title is not shown: the notification title is the app name, and the
        // message body becomes the text.
        assertEquals(app.getString(R.string.app_name), notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New books this week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A tap on the notification starts the app over with the saved country and key.
        device.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(device.top() instanceof MenuList);

        // A token refresh needs no step of its own; the service only has to store the new token in
        // AppControl.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "token-2")).create().startCommand(0, 1);
        assertEquals("token-2", AppControl.registration_Id);
    }

    @Test
    public void aLegacyMessageIsShownOnlyWhilePushIsOn() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader2", "pass2");
        AppStart.tap(device, R.id.popup_cancel);
        // With the post-login question cancelled, push is still off, so this message posts
        // nothing.
        deliverLegacy(device, "Closed+on+Friday");
        assertEquals(0, shadowOf(notifications).size());

        AppStart.pick(device, "Help and settings");
        AppStart.tap(device, R.id.checkPush);
        // The plus signs come out as spaces in the ticker text checked below.
        deliverLegacy(device, "Closed+on+Friday");
        // pushSeq is the id of the latest legacy notification, so reading it right after the
        // delivery finds the one just posted.
        Notification notification = shadowOf(notifications).getNotification(AppControl.pushSeq);
        assertEquals(app.getString(R.string.common_alarm) + " Closed on Friday", notification.tickerText.toString());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void twoLegacyMessagesInARowAreBothShownAndATapOpensTheApp() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader1", "pass1");
        AppStart.tap(device, R.id.popup_yes);
        // Both arrive at the running service before its notifications are posted.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "First"), 0, 1);
        service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "Second"), 0, 2);
        // Idling the service's own looper, read by reflection, runs both queued intents; without
        // it neither would be handled.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        device.settle();
        String alarm = app.getString(R.string.common_alarm);
        Notification last = shadowOf(notifications).getNotification(AppControl.pushSeq);
        // Compared as sets because the test fixes the two ids, pushSeq and pushSeq - 1, but not
        // which message got which.
        assertEquals(new HashSet<>(Arrays.asList(alarm + " First", alarm + " Second")), new HashSet<>(Arrays.asList(
                shadowOf(notifications).getNotification(AppControl.pushSeq - 1).tickerText.toString(), last.tickerText.toString())));

        // The last notification's saved intent must, like the Firebase one, end at MenuList.
        device.launch(shadowOf(last.contentIntent).getSavedIntent());
        assertTrue(device.top() instanceof MenuList);
    }

    /** A GCM RECEIVE intent with the text in "data", handled on the service's own thread. */
    private static void deliverLegacy(Device device, String data) {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", data)).create().startCommand(0, 1).get();
        // The service handles RECEIVE on its own looper, so the message is processed only once
        // that looper is idled; settle then lets the app finish what the handling started.
        Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(looper).idle();
        device.settle();
    }
}
