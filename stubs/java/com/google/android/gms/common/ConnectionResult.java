/*
 * Stand-in for Google Play Services' ConnectionResult, which no registry here serves: only the
 * member that the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
