/*
 * Registers two fixed circular geofences with Google Play services so that transitions fire
 * ReceiveTransitionsIntentService. start connects a LocationClient. onConnected builds the fences
 * and requests registration, and both the add-result callback and the connection-failure callback
 * disconnect the client. The connecting flag stops repeated start calls from opening a second
 * connection while one is still pending.
 */
package net.pridatec.aql.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.Arrays;

import net.pridatec.aql.services.ReceiveTransitionsIntentService;

public class GeofencingTools implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener {

    private Context context;
    /**
     * Set by start and cleared by every connection or result callback.
     */
    private boolean connecting;
    private LocationClient locationClient;

    public GeofencingTools(Context context) {
        this.context = context;
    }

    public void start() {
        if (!connecting) {
            connecting = true;
            // The client is reused only while it is still connected. Otherwise a new one is
            // created and connected.
            if (locationClient == null || !locationClient.isConnected()) {
                locationClient = new LocationClient(context, this, this);
                locationClient.connect();
            }
        }
    }

    @Override
    public void onAddGeofencesResult(int i, String[] strings) {
        connecting = false;
        locationClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connecting = false;
        locationClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        connecting = false;

        Geofence geoRmhCipete = createGeofence("Griya Melati", -6.267527, 106.801350, 50f);
        Geofence geoAqlTebet = createGeofence("AQL Islamic Center Tebet", -6.225618, 106.852621, 50f);
        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this service, so only the
        // intent from the newest registration stays valid.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The outcome arrives in onAddGeofencesResult, which disconnects the client whatever the
        // status code is.
        locationClient.addGeofences(Arrays.asList(geoAqlTebet, geoRmhCipete), pendingIntent,
                this);
    }

    private Geofence createGeofence(String requestId, double latitude, double longitude,
            float radius) {
        // Each fence reports only entry transitions and never expires. The radius is in meters, so
        // both fences are 50 m circles.
        return new Geofence.Builder().setCircularRegion(latitude, longitude, radius).setRequestId(
                requestId).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(
                Geofence.NEVER_EXPIRE).build();
    }

    @Override
    public void onDisconnected() {
        connecting = false;
    }
}
