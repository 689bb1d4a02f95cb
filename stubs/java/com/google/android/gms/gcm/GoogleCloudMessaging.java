/*
 * Stand-in for Google Cloud Messaging, which no registry here serves and which can't be reached
 * from here: register gives this install a registration id of its own, kept in its preferences.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Unlike the real call, this never throws IOException, and it uses only the first sender id.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences install = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String id = install.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            install.edit().putString("install_id", id).commit();
        }
        return senderIds[0] + ":" + id;
    }
}
