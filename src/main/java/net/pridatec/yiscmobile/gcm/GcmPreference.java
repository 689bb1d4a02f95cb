/*
 * Persists the GCM registration id, and the app versionCode it was obtained under, in a private
 * SharedPreferences file named GCM. GcmRegistrator reads these values to decide whether to
 * register again and writes them back after registering.
 */
package net.pridatec.yiscmobile.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmPreference {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SHARED_PREFERENCE_NAME = "GCM";

    private Context context;

    public GcmPreference(Context context) {
        this.context = context;
    }

    public String getStoredGcmRegId() {
        return getGCMPreferences().getString(PROPERTY_REG_ID, "");
    }

    public void storeGcmRegId(String regId) {
        getGCMPreferences().edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public int getStoredAppVersion() {
        // Integer.MIN_VALUE marks a version that was never stored, so it compares unequal to the
        // installed versionCode.
        return getGCMPreferences().getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public void storeAppVersion(int appVersion) {
        getGCMPreferences().edit().putInt(PROPERTY_APP_VERSION, appVersion).commit();
    }

    private SharedPreferences getGCMPreferences() {
        return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
