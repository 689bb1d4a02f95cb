/*
 * Drives the launcher's agenda list against a local backend that serves event JSON files. Joda
 * time is frozen at a Monday morning in a UTC+7 zone, so both the week's filtering and the
 * formatted times are fixed. Each test writes event files, starts the activity and polls until
 * Volley's answer reaches the list. The tests check which events appear, their order and text, the
 * message shown when the backend is down, and ordering across a large time gap.
 */
package net.pridatec.aql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.pridatec.aql.event.AqlEvent;
import net.pridatec.aql.fragment.AgendaFragment;
import net.pridatec.yiscmobile.activities.YiscActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    /**
     * Gives each test a fresh backend and removes its files afterwards.
     */
    @Rule
    public Backend backend = new Backend();
    private DateTimeZone zone;

    @Before
    public void onMondayMorningInJakarta() {
        // Saved so that restoreTheClock can put the process-wide default zone back.
        zone = DateTimeZone.getDefault();
        // Expected texts such as "05:00" assume local times at offset +7, which matches the
        // offsets in the event data.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(7));
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 8, 0).getMillis());
    }

    @After
    public void restoreTheClock() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
    }

    @Test
    public void agendaShowsTheWeeksEventsSortedByStart() throws Exception {
        // Event c starts a week after the frozen clock, so it falls outside the listed week and
        // only a and b appear.
        backend.put("events/a.json", event("Tabligh Akbar", "2026-12-18T19:30:00.000+0700"));
        backend.put("events/b.json", event("Kajian Subuh", "2026-12-15T05:00:00.000+0700"));
        backend.put("events/c.json", event("Kajian Bulanan", "2026-12-21T05:00:00.000+0700"));

        ListView list = agendaList();
        // Rows exist only after the asynchronous response arrives, so the test waits for the count
        // before reading rows.
        waitUntil(() -> list.getCount() == 2);
        assertRow(list, 0, "Kajian Subuh", "Selasa, 15-12-2026 05:00");
        assertRow(list, 1, "Tabligh Akbar", "Jum'at, 18-12-2026 19:30");
    }

    @Test
    public void allDayEventWithOnlyADateIsListed() throws Exception {
        backend.put("events/a.json", event("Milad AQL", "2026-12-16"));

        ListView list = agendaList();
        waitUntil(() -> list.getCount() == 1);
        // An event given only as a date still yields a row, and the expected text pins how such a
        // start is formatted.
        assertRow(list, 0, "Milad AQL", "Rabu, 16-12-2026 24:00");
    }

    @Test
    public void eventsMonthsApartSortByStart() {
        AqlEvent later = new AqlEvent();
        // The two starts are 37 days apart, which is 3,196,800,000 ms and more than
        // Integer.MAX_VALUE, so the ordering must hold beyond int range.
        later.time = new DateTime(2027, 1, 20, 8, 0).getMillis();
        AqlEvent earlier = new AqlEvent();
        earlier.time = new DateTime(2026, 12, 14, 8, 0).getMillis();
        assertTrue(earlier.compareTo(later) < 0);
    }

    @Test
    public void failedRequestLeavesTheEmptyText() throws Exception {
        // Stopped before the activity starts, so its request fails.
        backend.stop();

        ListView list = agendaList();
        // Waits on the empty view, because a failed request adds no rows to poll for.
        waitUntil(() -> list.getEmptyView().isShown());
        assertEquals("Agenda tidak ditemukan, silahkan coba beberapa saat lagi",
                ((TextView) list.getEmptyView()).getText().toString());
    }

    /** Volley works on its own threads and answers through the main looper. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 200 rounds of 25 ms, about five seconds, and each round runs the tasks that
        // Volley's responses posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true in time.
        assertTrue(condition.getAsBoolean());
    }

    private static ListView agendaList() {
        // setupActivity takes the activity through create, start and resume, so its fragments are
        // attached.
        YiscActivity activity = Robolectric.setupActivity(YiscActivity.class);
        return ((AgendaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.agenda_fragment)).getListView();
    }

    private static String event(String title, String start) {
        // The location is "Masjid " plus the title, which assertRow checks, and "when" holds one
        // entry with only a start.
        return "{\"title\":\"" + title + "\",\"details\":\"\",\"location\":\"Masjid " + title + "\","
                + "\"when\":[{\"start\":\"" + start + "\"}]}";
    }

    private static void assertRow(ListView list, int position, String title, String time) {
        // With no recycled view passed in, the adapter inflates a fresh row.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.agenda_title)).getText().toString());
        assertEquals("Masjid " + title, ((TextView) row.findViewById(R.id.agenda_location)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.agenda_time)).getText().toString());
    }
}
