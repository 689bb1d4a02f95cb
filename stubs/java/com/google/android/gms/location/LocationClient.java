/*
 * Stand-in for Google Play Services' LocationClient, which no registry here serves, on a machine
 * without a location: connecting always succeeds, connected clients are kept in CONNECTED, added
 * geofences in ADDED with their PendingIntent, and a transition intent carries the extras named
 * below.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {
    /** The request ids of the geofences that a transition intent reports, as a String[]. */
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";
    /** The transition type of a transition intent, as an int. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    /** What Location Services holds: each added geofence's request id with its PendingIntent. */
    public static final Map<String, PendingIntent> ADDED = new LinkedHashMap<String, PendingIntent>();
    /** The clients connected to Location Services. */
    public static final List<LocationClient> CONNECTED = new ArrayList<LocationClient>();

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The context and the failed listener are dropped, so a connection failure is never
        // reported.
        this.callbacks = callbacks;
    }

    public void connect() {
        CONNECTED.add(this);
        // Called at once on this thread, where the real client reports the connection later,
        // asynchronously.
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return CONNECTED.contains(this);
    }

    public void disconnect() {
        CONNECTED.remove(this);
    }

    /**
     * Answers at once, always with status 0, where the real client reports the result later.
     */
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
            OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
            ADDED.put(ids[i], pendingIntent);
        }
        listener.onAddGeofencesResult(0, ids);
    }

    /** Null when the intent is no transition intent. */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids == null) return null;
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (String id : ids) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }
}
