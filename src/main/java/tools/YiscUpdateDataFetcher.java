/*
 * Downloads a JSON list of updates from updates.php with a blocking HTTP GET and maps each element
 * to a NewsUpdate that carries only a has_image flag, not the image itself. The call blocks until
 * the whole body has been read, so it must run off Android's main thread. Read and parse failures
 * are caught and logged rather than thrown.
 */
package tools;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.pridatec.publisherlib.R;
import net.pridatec.yiscmobile.message.NewsUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend for updates: update_id -1 gives its latest ones, another id that update. The
 * answer is a JSON array of {id, title, content, time, has_image}, oldest first.
 */
public class YiscUpdateDataFetcher {

	/**
	 * Never null; empty when the backend can't be read.
	 */
	public List<NewsUpdate> fetchData(Context context, long updateId) {
		List<NewsUpdate> updates = new ArrayList<NewsUpdate>();
		try {
			// updateId goes into the query string unchanged, and -1 asks for the latest updates.
			JSONArray array = new JSONArray(get(context.getString(R.string.server_address)
					+ "/updates.php?update_id=" + updateId));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				NewsUpdate update = new NewsUpdate();
				update.id = object.getLong("id");
				update.title = object.getString("title");
				update.content = object.getString("content");
				update.time = object.getLong("time");
				// optBoolean yields false when has_image is missing, while the other four fields
				// must be present or their getters throw.
				update.hasImage = object.optBoolean("has_image");
				// Elements are added as they are parsed, so if the fifth element is malformed, the
				// first four are still returned.
				updates.add(update);
			}
		} catch (IOException | JSONException e) {
			Log.e("YISC", "Fetching updates failed: " + e);
		}
		return updates;
	}

	private String get(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			// An HTTP error status makes getInputStream throw an IOException, which fetchData
			// catches.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on both success and failure, so the connection is released either way.
			connection.disconnect();
		}
	}
}
