/*
 * Starts the launcher activity under Robolectric and checks its layout and its two ways out. Each
 * navigation test clicks a menu item or a button and takes the intent that Robolectric recorded
 * instead of launching it. It then builds the target activity from that intent and checks what the
 * activity loads.
 */
package net.pridatec.aql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import net.pridatec.aql.activity.VideoPlayerActivity;
import net.pridatec.aql.fragment.AgendaFragment;
import net.pridatec.yiscmobile.activities.PrayTimesActivity;
import net.pridatec.yiscmobile.activities.YiscActivity;
import net.pridatec.yiscmobile.fragments.YiscUpdateListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsNewsAndAgendaWithTheMenu() {
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);

        FragmentManager fragments = activity.getSupportFragmentManager();
        // Both fragments must sit in the launcher layout under these ids.
        assertTrue(fragments.findFragmentById(R.id.news_list_fragment) instanceof YiscUpdateListFragment);
        assertTrue(fragments.findFragmentById(R.id.agenda_fragment) instanceof AgendaFragment);
        // isShown also requires every ancestor of the button to be visible.
        assertTrue(activity.findViewById(R.id.aqltv_button).isShown());
    }

    @Test
    public void prayerTimesItemLoadsThePrayerTimesPage() {
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_jadwal_solat));

        // Robolectric records started activities instead of running them, and this is the one the
        // click asked for.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrayTimesActivity.class.getName(), started.getComponent().getClassName());
        PrayTimesActivity prayTimes = Robolectric.buildActivity(PrayTimesActivity.class, started).setup().get();
        // The page's WebView is expected as the first child of the content frame, that is, set
        // directly as the content view.
        WebView webView = (WebView) ((ViewGroup) prayTimes.findViewById(android.R.id.content)).getChildAt(0);
        // getLastLoadedUrl holds the last URL passed to loadUrl.
        assertEquals(prayTimes.getString(R.string.jadwal_solat_address), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aqlTvButtonPlaysTheStream() {
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);
        activity.findViewById(R.id.aqltv_button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        // VideoPlayerActivity sets the VideoView itself as its content, so the view is child 0.
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the URI given to setVideoURI, and nothing is actually played.
        assertEquals(player.getString(R.string.aql_tv_stream_address), shadowOf(videoView).getVideoURIString());
    }
}
