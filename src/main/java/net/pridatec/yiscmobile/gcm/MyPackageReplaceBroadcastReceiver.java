/*
 * Redirects any broadcast it receives to GcmRegisterIntentService by setting the intent's
 * component to that service in this package. It then starts the service while holding a wake lock
 * and reports RESULT_OK to the broadcast.
 */
package net.pridatec.yiscmobile.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class MyPackageReplaceBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmRegisterIntentService.class.getName());

        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
