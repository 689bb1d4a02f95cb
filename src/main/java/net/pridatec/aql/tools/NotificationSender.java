/*
 * Posts a simple notification that uses the app logo as both its small and large icon, optionally
 * with the default sound. The sound choice is fixed at construction. Each showNotification call
 * builds and posts under the caller's id, so reusing an id replaces the earlier notification.
 */
package net.pridatec.aql.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import net.pridatec.aql.R;

public class NotificationSender {

    private Context context;
    private int sound;

    public NotificationSender(Context context, boolean withSound) {
        this.context = context;
        // A value of 0 means no defaults, so a silent sender plays nothing. DEFAULT_SOUND enables
        // only the sound, not vibration or lights.
        this.sound = withSound ? Notification.DEFAULT_SOUND : 0;
    }

    /**
     * Auto-cancel removes the notification when it is tapped, and ongoing set to true keeps the
     * user from swiping it away.
     */
    public void showNotification(int id, String title, String content, boolean ongoing) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.main_logo)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setDefaults(sound)
                        .setOngoing(ongoing)
                ;

        mBuilder.setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.main_logo));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(id, mBuilder.build());
    }

}
