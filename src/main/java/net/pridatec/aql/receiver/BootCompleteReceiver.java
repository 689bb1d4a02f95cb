/*
 * Starts a fresh GeofencingTools on every broadcast this receiver gets, re-registering the
 * geofences. The registration completes asynchronously after onReceive returns.
 */
package net.pridatec.aql.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import net.pridatec.aql.tools.GeofencingTools;

public class BootCompleteReceiver  extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        GeofencingTools geofencingTools = new GeofencingTools(context);
        geofencingTools.start();
    }
}
