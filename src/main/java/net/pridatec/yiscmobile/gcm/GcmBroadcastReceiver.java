/*
 * Reads the update id from a push broadcast and runs the incoming-message handling for it inside
 * onReceive, on the thread that delivered the broadcast.
 */
package net.pridatec.yiscmobile.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import net.pridatec.yiscmobile.message.IncomingMessageHandler;

/**
 * Receives a GCM message, whose update_id names the new update, and hands it to
 * IncomingMessageHandler.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // GCM delivers the message's data as string extras.
        long updateId = Long.parseLong(intent.getStringExtra("update_id"));
        // This runs synchronously and starts no separate service, so the work ends when onReceive
        // returns.
        new IncomingMessageHandler(context).handleIncomingMessage(updateId);
        // RESULT_OK is the ordered-broadcast result code that the sender and later receivers can
        // read.
        setResultCode(Activity.RESULT_OK);
    }
}
