/*
 * Turns geofence transition intents into one notification, throttled per geofence. For each
 * triggering geofence, it reads the last time stored under its request id in the private
 * "geofence" preferences. Geofences last noted more than 12 hours ago get the current time written
 * back and have their ids listed in the notification text. The notification title depends on
 * whether the transition is an exit.
 */
package net.pridatec.aql.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

import net.pridatec.aql.tools.NotificationSender;

public class ReceiveTransitionsIntentService extends IntentService {

    private NotificationSender notificationSender;

    public ReceiveTransitionsIntentService() {
        super("Receive Transition Intent Service");
        notificationSender = new NotificationSender(this, true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Geofence> geofences = LocationClient.getTriggeringGeofences(intent);
        // An intent that carries no geofence data returns null here and is ignored.
        if (geofences == null) return;
        if (geofences.size() > 0) {
            int transitionType = LocationClient.getGeofenceTransition(intent);

            SharedPreferences prefs = getSharedPreferences("geofence", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            String kataPengantar = "Selamat datang di ";
            if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                kataPengantar = "Terima kasih telah mengunjungi ";
            }

            StringBuilder stringBuilder = new StringBuilder();
            long currentTime = System.currentTimeMillis();
            boolean showNotification = false;
            for (Geofence g : geofences) {
                String requestId = g.getRequestId();
                long requestTime = prefs.getLong(requestId, 0);
                // An id that has never been stored reads as 0, so its first transition always
                // passes. For example, a geofence noted 11 hours ago is skipped, while one noted
                // 13 hours ago notifies again.
                if (currentTime - requestTime > DAY_12_IN_MILIS) {
                    showNotification = true;
                    stringBuilder.append(requestId).append(" ");
                    editor.putLong(g.getRequestId(), currentTime);
                }
            }
            editor.commit();

            if (showNotification) {
                // The fixed id 1111 makes each new notification replace the previous one instead
                // of stacking.
                notificationSender.showNotification(1111, kataPengantar, stringBuilder.toString(), false);
            }
        }
    }

    private static final int MINUTE_IN_MILIS = 1000 * 60;
    private static final int SECOND_IN_MILIS = 1000;
    private static final int HOUR_IN_MILIS = 1000 * 60 * 60;
    /**
     * 12 hours is 43,200,000 ms, which fits comfortably in an int.
     */
    private static final int DAY_12_IN_MILIS = HOUR_IN_MILIS * 12;
}
