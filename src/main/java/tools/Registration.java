/*
 * Builds a form-encoded POST body from the new registration id, the previously stored id and the
 * app version, and posts it to register.php on the configured server. A failure ends only in a log
 * entry, so the caller cannot tell whether the backend received the registration.
 */
package tools;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.pridatec.publisherlib.R;
import net.pridatec.yiscmobile.gcm.GcmPreference;

/**
 * Sends a GCM registration id to the backend, with the id stored before it, which the backend
 * replaces.
 */
public class Registration {

	public void sendRegistration(Context context, String regId, GcmPreference gcmPreference, int appVersion) {
		try {
			// Both ids pass through URLEncoder, so a ':' becomes %3A, as GcmRegistrationTest
			// expects. old_reg_id is read from gcmPreference, so this must run before the new id
			// is stored there; otherwise both fields would carry the same id.
			String body = "reg_id=" + URLEncoder.encode(regId, "UTF-8")
					+ "&old_reg_id=" + URLEncoder.encode(gcmPreference.getStoredGcmRegId(), "UTF-8")
					+ "&app_version=" + appVersion;
			HttpURLConnection connection = (HttpURLConnection) new URL(
					context.getString(R.string.server_address) + "/register.php").openConnection();
			connection.setRequestMethod("POST");
			// setDoOutput allows a request body to be written, and the form content type tells the
			// backend how to parse it.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Reading the response code completes the exchange, and the status is only logged.
			Log.v("YISC", "registration sent, backend answered " + connection.getResponseCode());
			connection.disconnect();
		} catch (IOException e) {
			Log.e("YISC", "Sending the registration failed: " + e);
		}
	}
}
