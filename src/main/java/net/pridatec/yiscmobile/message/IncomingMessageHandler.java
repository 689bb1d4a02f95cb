/*
 * Handles a pushed update id on a background AsyncTask. It fetches the matching news items and,
 * for each one, downloads its image over HTTP when it has one, saves the row to YiscUpdateDAO and
 * the image to a private file named by id, and broadcasts the item. It then trims stored data more
 * than MESSAGE_TO_KEEP ids behind the given id. Back on the main thread, it posts one notification
 * for the last fetched item.
 */
package net.pridatec.yiscmobile.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.pridatec.publisherlib.R;
import net.pridatec.yiscmobile.activities.ViewYiscUpdateActivity;

import org.apache.http.util.ByteArrayBuffer;

import tools.YiscUpdateDAO;
import tools.YiscUpdateDataFetcher;

public class IncomingMessageHandler {

    /**
     * Offset subtracted from the incoming id; image files whose ids are at or below that id minus
     * 30 are removed.
     */
    public static final int MESSAGE_TO_KEEP = 30;
    private Context context;

    public IncomingMessageHandler(Context context) {
        this.context = context;
    }

    public void handleIncomingMessage(final long updateId) {

        new AsyncTask<Void, Void, Void>() {

            private Bitmap image;
            private NewsUpdate lastUpdate;

            @Override
            protected Void doInBackground(Void... params) {


                YiscUpdateDataFetcher dataFetcher = new YiscUpdateDataFetcher();
                List<NewsUpdate> updateList = dataFetcher.fetchData(context, updateId);
                if (!updateList.isEmpty()) {
                    byte[] imageData = new byte[0];
                    for (NewsUpdate item : updateList) {
                        if (item.hasImage) {
                            // imageData is overwritten on every pass, so after the loop it holds
                            // the last item's bytes, matching lastUpdate below.
                            imageData = getImageData(item.id);
                        } else {
                            imageData = new byte[0];
                        }

                        saveToDb(context, item, imageData);
                        broadcastNewUpdate(context, item, imageData);
                    }

                    // The requested updateId, not the ids of the fetched items, is the base for
                    // trimming.
                    deleteOldData(context, updateId);

                    lastUpdate = updateList.get(updateList.size() - 1);
                    // An item without an image, or a failed download, leaves an empty array; that
                    // gives a null bitmap and the logo in the notification.
                    image = createBitmap(imageData);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // lastUpdate is null when the fetch returned nothing, so no notification is shown.
                if (lastUpdate != null) {
                    showNotification(lastUpdate.title , lastUpdate.content, image, lastUpdate.id);
                }
            }
        }.execute();

    }

    private Bitmap createBitmap(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Decodes at a quarter of the width and height with 16-bit colour, so an 800x600 JPEG
        // becomes a 200x150 bitmap.
        options.inSampleSize = 4;
        Bitmap image = null;
        if ((imageData != null) && (imageData.length > 0)) {
            // decodeByteArray returns null for bytes it cannot decode, so the caller must accept a
            // null bitmap.
            image = BitmapFactory.decodeByteArray(imageData,0,imageData.length,options);
        }

        return image;
    }

    private void saveToDb(Context context, NewsUpdate item, byte[] image) {
        YiscUpdateDAO dao = new YiscUpdateDAO(context);
        long createRspn = dao.createMessage(item.title, item.content, item.time, item.id, null);
        // image must be non-null; getData and the loop only pass arrays, which are empty when
        // there is nothing to save.
        if (image.length > 0) {
            saveImage(item.id, image);
        }
        Log.v("YISC", "YISC create DB Message rspn: " + createRspn);
        dao.close();
    }

    private byte[] getImageData(long updateId) {
        return getData(context.getResources().getString(R.string.server_address) + "/update_image.php?update_id=" + updateId);
    }

    private void saveImage(long updateId, byte[] data) {
        try {
            // MODE_PRIVATE without append replaces any earlier file for the same id. Write errors
            // are only logged, leaving the row just created without an image file.
            FileOutputStream fos = context.openFileOutput(updateId + ".jpg", Context.MODE_PRIVATE);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException ioe) {
            Log.e("YISC", "ERROR Saving file to storage");
        }
    }

    private void broadcastNewUpdate(Context context, NewsUpdate item, byte[] imageData) {
        // Receivers get the item fields under these extra keys, with image holding the raw bytes,
        // or an empty array when there is none.
        Intent intent = new Intent("net.pridatec.yisc.GCM_DARI_SERVER");
        intent.putExtra("message", item.content);
        intent.putExtra("title", item.title);
        intent.putExtra("waktu", item.time);
        intent.putExtra("update_id", item.id);
        intent.putExtra("image", imageData);
        context.sendBroadcast(intent);
    }

    private void showNotification(String title, String content, Bitmap icon, long updateId) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.main_logo)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);

        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        } else {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.main_logo));
        }


        Intent resultIntent = new Intent(context, ViewYiscUpdateActivity.class);
        resultIntent.putExtra("update_id", updateId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so a tap
        // opens the newest update_id rather than a stale one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(999, mBuilder.build());
    }

    private InputStream openHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            // Any status other than 200 leaves in null, which getData turns into an empty array.
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            // Every failure from connect or getResponseCode becomes this IOException, without the
            // original cause.
            throw new IOException("Error connecting");
        }
        return in;
    }

    private byte[] getData(String url) {
        InputStream in;
        ByteArrayBuffer baf;
        int current;

        try {
            in = openHttpConnection(url);
            if (in == null) {
                return new byte[0];
            }
            // The buffer grows from 500 bytes as needed, and reading one byte per call copies the
            // whole response into memory.
            baf = new ByteArrayBuffer(500);
            try {
                while ((current = in.read()) != -1) {
                    baf.append(current);
                }
            } finally {
                in.close();
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            // This method never returns null: a non-200 reply, a connection error or a read error
            // all yield an empty array.
            return new byte[0];
        }

        return baf.toByteArray();
    }

    private void deleteOldData(Context context, long lastUpdateId) {
        YiscUpdateDAO dao = new YiscUpdateDAO(context);
        // With lastUpdateId 100, delStart is 70, so 70.jpg and lower ids go while 71.jpg to
        // 100.jpg stay.
        long delStart = lastUpdateId - MESSAGE_TO_KEEP;
        dao.deleteOldData(delStart);
        dao.close();

        // The files of every deleted row, ids up to delStart, are deleted; lastUpdateId 20 gives
        // -10 and no file is deleted.
        if (delStart >= 0) {
            //delete file
            for (String file : context.fileList()) {
                // matches checks the whole name, so only all-digit names reach parseLong; other
                // files are left untouched.
                if (file.matches("\\d+\\.jpg") && Long.parseLong(file.replace(".jpg", "")) <= delStart) {
                    context.deleteFile(file);
                }
            }
        }
    }
}
