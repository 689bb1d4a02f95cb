/*
 * Registers the device with Google Cloud Messaging when no registration id is stored or the stored
 * one belongs to another versionCode. registerGcm checks that need, then checks Play services
 * availability, then starts an AsyncTask. The task gets an id for the gcm_sender_id string, hands
 * it to Registration for the backend, and stores it with the current versionCode in GcmPreference.
 * Called off the main thread, registration blocks until the task ends; on the main thread it
 * returns at once.
 */
package net.pridatec.yiscmobile.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import net.pridatec.publisherlib.R;

import tools.Registration;

public class GcmRegistrator {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "GCM";
    /**
     * Created in registerGcm, and again inside the task if still null; the task reads it from its
     * own thread.
     */
    private GoogleCloudMessaging gcm;
    private Context context;
    private GcmPreference gcmPreference;

    public GcmRegistrator(Context context) {
        this.context = context;
        gcmPreference = new GcmPreference(context);
    }

    public void registerGcm() {
        if (isNeedRegisterGCM()) {
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(context);
                String regId = getRegistrationId(context);

                // getRegistrationId makes the same checks as isNeedRegisterGCM, so here the id is
                // empty unless the stored values change between the two reads.
                if (regId.isEmpty()) {
                    registerInBackground();
                }
            }
        }
    }

    private boolean isNeedRegisterGCM() {
        // True when the stored versionCode differs (including the never-stored MIN_VALUE) or no id
        // is stored, so an id saved by an older build forces re-registration.
        return gcmPreference.getStoredAppVersion() != getAppVersion(context) || gcmPreference.getStoredGcmRegId().isEmpty();
    }

    /**
     * Check if Google play service exist in this device
     * @return true if supported
     */
    private boolean checkPlayServices() {
        boolean isServicesSupported = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // Every code other than SUCCESS, including ones the user could resolve, counts as
        // unsupported and skips registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            isServicesSupported = false;
            Log.i(TAG, "This device is not supported.");
        }

        return isServicesSupported;
    }

    private String getRegistrationId(Context context) {
        String registrationId = gcmPreference.getStoredGcmRegId();

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, the registration ID is cleared.
        int registeredVersion = gcmPreference.getStoredAppVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is unchecked, so callers such as isNeedRegisterGCM and the task in
            // registerInBackground pass the failure up without handling it.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // Blocking network call. An IOException skips both the backend call and
                    // storing, so the next registerGcm finds no id and tries again.
                    String regid = gcm.register(context.getString(R.string.gcm_sender_id));
                    msg = "Device registered, registration ID=" + regid;

                    // The id is sent before it is stored, so it is persisted only once
                    // sendRegistration returns normally.
                    sendRegistrationIdToBackend(regid, gcmPreference);
                    storeRegistrationId(regid);
                    Log.v("YISC", "registered to GCM: " + regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg);
                }

                // The returned text is discarded by task.get below; only the log carries it.
                return msg;
            }
        }.execute(null, null, null);
        // Off the main thread, as in GcmRegisterIntentService, wait so the service and its wake
        // lock outlast the registration.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                // An interrupted wait or a failed task surfaces as an unchecked exception to the
                // caller, e.g. GcmRegisterIntentService.onHandleIntent, whose finally still
                // completes the wakeful intent.
                throw new RuntimeException("Registration did not finish: " + e);
            }
        }
    }

    private void sendRegistrationIdToBackend(String regid, GcmPreference gcmPreference) {
        Registration registration = new Registration();
        registration.sendRegistration(context, regid, gcmPreference, getAppVersion(context));
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationId(String regId) {
        // Persist the regID - no need to register again.
        gcmPreference.storeGcmRegId(regId);
        // Persist the current version
        gcmPreference.storeAppVersion(getAppVersion(context));
    }

}
