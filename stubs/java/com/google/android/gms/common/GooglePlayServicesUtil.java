/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil, which no registry here serves: it
 * always finds Play Services available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /**
     * The context is ignored, where the real method inspects the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
