/*
 * Runs GCM registration on the IntentService worker thread. Even if registration throws, it
 * completes the wakeful intent, so the wake lock taken by startWakefulService is released.
 */
package net.pridatec.yiscmobile.gcm;

import android.app.IntentService;
import android.content.Intent;

public class GcmRegisterIntentService extends IntentService {
    public GcmRegisterIntentService() {
        super("GCM Registration Intent Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GcmRegistrator gcmRegistrator = new GcmRegistrator(this);
            gcmRegistrator.registerGcm();
        } finally {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
