/*
 * Covers the app's geofencing. A boot broadcast registers both places with LocationClient.
 * ReceiveTransitionsIntentService turns enter and exit transitions into notification 1111 and
 * greets each place no more than once per 12 hours. Transitions reach the service directly as
 * intents that carry LocationClient's extras, and ShadowSystemClock moves the clock between them.
 */
package net.pridatec.aql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.pridatec.aql.services.ReceiveTransitionsIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void bootAddsBothGeofencesThenDisconnects() {
        // ADDED is static and survives from one test to the next, so it is emptied before the
        // boot.
        LocationClient.ADDED.clear();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the work that the boot handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Compared as a list, so the registration order matters as well as the two request ids.
        assertEquals(List.of("AQL Islamic Center Tebet", "Griya Melati"), new ArrayList<>(LocationClient.ADDED.keySet()));
        PendingIntent pendingIntent = LocationClient.ADDED.get("Griya Melati");
        // Each geofence's PendingIntent must start the transitions service, not an activity or a
        // broadcast.
        assertTrue(shadowOf(pendingIntent).isServiceIntent());
        assertEquals(ReceiveTransitionsIntentService.class.getName(),
                shadowOf(pendingIntent).getSavedIntent().getComponent().getClassName());
        // No connection may remain open once the geofences have been added.
        assertTrue(LocationClient.CONNECTED.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "net.pridatec.aql.services") // its clock is then the one advanced below
    public void transitionsGreetEachGeofenceAtMostOnceIn12Hours() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Sets the Robolectric clock's wall time to the current time before it is advanced.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        handle(Geofence.GEOFENCE_TRANSITION_ENTER, "Griya Melati", "AQL Islamic Center Tebet");
        // One notification names every place entered, each followed by a space.
        assertNotification(notifications, "Selamat datang di ", "Griya Melati AQL Islamic Center Tebet ");

        // Clears the notification so that its absence below shows nothing new was posted.
        manager.cancelAll();
        // Eleven hours after the greeting is still inside the 12-hour window, so leaving posts
        // nothing.
        ShadowSystemClock.advanceBy(Duration.ofHours(11));
        handle(Geofence.GEOFENCE_TRANSITION_EXIT, "Griya Melati");
        assertNull(notifications.getNotification(1111));

        // Now 13 hours after the greeting, past the window, so the farewell is posted.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        handle(Geofence.GEOFENCE_TRANSITION_EXIT, "Griya Melati");
        assertNotification(notifications, "Terima kasih telah mengunjungi ", "Griya Melati ");
    }

    private void handle(int transition, String... requestIds) {
        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class)
                .putExtra(LocationClient.EXTRA_TRANSITION, transition)
                .putExtra(LocationClient.EXTRA_REQUEST_IDS, requestIds);
        // create and handleIntent run the service's work on this thread, so any notification
        // already exists when handle returns.
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, intent).create().handleIntent();
    }

    private static void assertNotification(ShadowNotificationManager notifications, String title, String text) {
        Notification notification = notifications.getNotification(1111);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
