/*
 * Exercises the news side of the app end to end under Robolectric. This covers the launcher's list
 * of stored updates, its greeting when empty, the first-run fetch from the backend, and the update
 * screen with its share intent. It also covers a push message that fetches, stores and announces a
 * new update. Updates are seeded either directly into YiscUpdateDAO or as JSON and image files on
 * the local backend. AsyncTask work runs on the calling thread, so results are in place when the
 * checks run. Lists are read through their adapters, and started activities and notifications
 * through Robolectric's shadows.
 */
package net.pridatec.yiscmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.pridatec.aql.Backend;
import net.pridatec.aql.R;
import net.pridatec.yiscmobile.activities.ViewYiscUpdateActivity;
import net.pridatec.yiscmobile.activities.YiscActivity;
import net.pridatec.yiscmobile.fragments.YiscUpdateListFragment;
import net.pridatec.yiscmobile.message.NewsUpdate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tools.Preferences;
import tools.YiscUpdateDAO;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public Backend backend = new Backend();
    private Application context;

    @Before
    public void runBackgroundWorkInPlace() {
        context = RuntimeEnvironment.getApplication();
        // AsyncTask jobs run at once on the calling thread instead of a background executor, so no
        // waiting is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listShowsStoredUpdatesNewestFirstAndABroadcastOnTop() {
        // Marking the app as already run skips the first-run backend fetch, so the list holds only
        // the two stored rows.
        Preferences.saveAppExecuted(context);
        store(1, "Kajian pekan lalu", 1000L);
        store(2, "Kajian kemarin", 2000L);
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);
        ListView list = newsList(activity).getListView();
        // The update with time 2000 sorts above the one with time 1000.
        assertEquals(List.of("Kajian kemarin", "Kajian pekan lalu"), titles(list));
        // Position 0 uses the headline layout and later positions use the ordinary row layout, so
        // each text is looked up by its own id.
        TextView headline = list.getAdapter().getView(0, null, list).findViewById(R.id.headline_title);
        assertEquals("Kajian kemarin", headline.getText().toString());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.toptext);
        assertEquals("Kajian pekan lalu", row.getText().toString());

        // This broadcast carries a whole update, in the same form the push path sends; even an
        // empty image array still yields a row.
        context.sendBroadcast(new Intent(YiscUpdateListFragment.INTENT_FILTER_GCM_DARI_SERVER)
                .putExtra("title", "Kajian hari ini").putExtra("message", "isi").putExtra("waktu", 3000L)
                .putExtra("update_id", 3L).putExtra("image", new byte[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast update appears on top, above the two stored ones.
        assertEquals(List.of("Kajian hari ini", "Kajian kemarin", "Kajian pekan lalu"), titles(list));

        // Position 1 is now the update with time 2000, so the started screen must ask for id 2.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewYiscUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2L, started.getLongExtra("update_id", -1));
    }

    @Test
    public void emptyListShowsTheGreeting() {
        // Nothing is stored and the backend holds no updates, so the list stays empty.
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);
        ListView list = newsList(activity).getListView();
        assertEquals(0, list.getCount());
        assertEquals(activity.getString(R.string.greeting), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void firstActivationFetchesTheBackendsLatestUpdates() throws Exception {
        // Two update files on the backend, which the first-run request is expected to return.
        backendUpdate(4, "Pengumuman lama", 4000L, false);
        backendUpdate(5, "Pengumuman baru", 5000L, false);
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);
        // Runs the list refresh that was posted back to the main thread after the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        // Times 5000 and 4000 come out newest first.
        assertEquals(List.of("Pengumuman baru", "Pengumuman lama"), titles(newsList(activity).getListView()));
        // The first run also records the app as executed, so a later start skips the fetch.
        assertFalse(Preferences.isFirstActivation(context));
    }

    @Test
    public void updateScreenShowsTheStoredUpdateAndSharesIt() throws Exception {
        store(7, "Tabligh akbar", 7000L);
        // The screen's image is decoded from <id>.jpg in the files directory, so writing the file
        // is enough to make it show.
        Files.write(new File(context.getFilesDir(), "7.jpg").toPath(), logo());
        ViewYiscUpdateActivity activity = Robolectric.buildActivity(ViewYiscUpdateActivity.class,
                new Intent(context, ViewYiscUpdateActivity.class).putExtra("update_id", 7L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tabligh akbar", text(activity, R.id.yisc_update_title));
        // The content is "isi " plus the title, as store writes it.
        assertEquals("isi Tabligh akbar", text(activity, R.id.yisc_update_main_text));
        // The exact time text depends on locale and zone, so only its presence is checked.
        assertFalse(text(activity, R.id.time).isEmpty());
        assertNotNull(((ImageView) activity.findViewById(R.id.yisc_update_image)).getDrawable());

        Intent share = shareIntent(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text joins title, content and footer with blank lines written as CRLF pairs.
        assertEquals("Tabligh akbar\r\n\r\nisi Tabligh akbar\r\n\r\n" + activity.getString(R.string.update_share_footer),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gcmMessageStoresTheUpdateAndNotifies() throws Exception {
        // Two older updates, of which the push is expected to remove id 70 and its image while
        // keeping id 80.
        store(70, "Lama sekali", 700L);
        store(80, "Lama", 800L);
        Files.write(new File(context.getFilesDir(), "70.jpg").toPath(), logo());
        // Because has_image is true, the image file served next to the update is downloaded too.
        backendUpdate(100, "Berita baru", 10000L, true);
        backend.put("updates/100.jpg", logo());

        // update_id is sent as a string extra, which is how GcmBroadcastReceiver parses it.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("net.pridatec.aql").putExtra("update_id", "100"));
        shadowOf(Looper.getMainLooper()).idle();

        // A new DAO reads what the push handling stored.
        YiscUpdateDAO dao = new YiscUpdateDAO(context);
        assertEquals("Berita baru", dao.fetchUpdate(100).title);
        assertNull(dao.fetchUpdate(70));
        assertNotNull(dao.fetchUpdate(80));
        dao.close();
        // The downloaded image must be saved byte for byte under the update's id.
        assertArrayEquals(logo(), Files.readAllBytes(new File(context.getFilesDir(), "100.jpg").toPath()));
        assertFalse(new File(context.getFilesDir(), "70.jpg").exists());

        // The list learns of the new update through the same broadcast that the first test sends
        // by hand.
        Intent broadcast = shadowOf(context).getBroadcastIntents().stream()
                .filter(sent -> YiscUpdateListFragment.INTENT_FILTER_GCM_DARI_SERVER.equals(sent.getAction()))
                .findFirst().get();
        assertEquals(100L, broadcast.getLongExtra("update_id", -1));
        assertArrayEquals(logo(), broadcast.getByteArrayExtra("image"));

        // Notification 999 must open the update screen for the new id.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(999);
        assertEquals("Berita baru", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(ViewYiscUpdateActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(100L, opens.getLongExtra("update_id", -1));
    }

    private void store(long id, String title, long time) {
        YiscUpdateDAO dao = new YiscUpdateDAO(context);
        // Stored with no image blob, with content set to "isi " plus the title.
        dao.createMessage(title, "isi " + title, time, id, null);
        dao.close();
    }

    private void backendUpdate(long id, String title, long time, boolean hasImage) throws Exception {
        // The JSON is shaped the way YiscUpdateDataFetcher parses it, with one file per update
        // under updates/.
        backend.put("updates/" + id + ".json", "{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"isi\","
                + "\"time\":" + time + ",\"has_image\":" + hasImage + "}");
    }

    private static byte[] logo() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/main_logo.png"));
    }

    private static YiscUpdateListFragment newsList(YiscActivity activity) {
        return (YiscUpdateListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.news_list_fragment);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((NewsUpdate) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    private static String text(ViewYiscUpdateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The share intent that the ShareActionProvider holds, in its (package-private) chooser model. */
    private static Intent shareIntent(ViewYiscUpdateActivity activity) throws Exception {
        // ActivityChooserModel.get returns the model kept for this history file name, which is
        // ShareActionProvider's default.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        // setAccessible is needed because the class is package-private.
        get.setAccessible(true);
        Object model = get.invoke(null, activity, "share_history.xml");
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(model);
    }
}
