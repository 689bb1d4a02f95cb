/*
 * Shows a list of agenda events that is fetched again on every resume. onActivityCreated builds an
 * empty adapter and hides the list behind a progress indicator. onResume asks ScheduleGrabber to
 * fetch, and the grabber later calls onIncomingSchedule, which replaces the adapter's contents and
 * reveals the list. A failed fetch arrives as an empty list, so the list is revealed with no rows.
 */
package net.pridatec.aql.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressListFragment;

import java.util.ArrayList;
import java.util.List;

import net.pridatec.aql.R;
import net.pridatec.aql.event.AqlEvent;
import net.pridatec.aql.tools.ScheduleGrabber;
import net.pridatec.aql.tools.ScheduleListener;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows the list of upcoming agenda events.
 */
public class AgendaFragment extends ProgressListFragment implements ScheduleListener {

    private AgendaArrayAdapter agendaAdapter;
    private ScheduleGrabber scheduleGrabber = new ScheduleGrabber();

    public static AgendaFragment newInstance() {
        return new AgendaFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ArrayAdapter keeps and mutates this same list, so the adapter's data field sees every
        // add and clear that onIncomingSchedule makes.
        agendaAdapter = new AgendaArrayAdapter(getActivity(), R.layout.layout_row_agenda, new ArrayList<AqlEvent>());
        setListAdapter(agendaAdapter);
        // The list stays hidden until the first schedule arrives, and the progress indicator shows
        // in its place.
        setListShown(false);

        setEmptyText("Agenda tidak ditemukan, silahkan coba beberapa saat lagi");
    }

    @Override
    public void onResume() {
        super.onResume();

        // this will do async volley and then call onIncomingSchedule
        scheduleGrabber.grabSchedule(getActivity(), this);

    }

    @Override
    public void onIncomingSchedule(List<AqlEvent> aqlEvents) {
        // The callback arrives asynchronously and may come after the fragment has stopped being
        // visible. In that case the result is dropped and the list keeps whatever it showed
        // before, or stays hidden if it was never shown.
        if (isVisible()) {
            agendaAdapter.clear();
            // ScheduleGrabber sorts events by time before calling back, so the adapter's order is
            // chronological.
            for (AqlEvent event : aqlEvents) agendaAdapter.add(event);
            agendaAdapter.notifyDataSetChanged();
            setListShown(true);
        }
    }

    /**
     * Builds one row per event with its title, location, and a weekday name followed by the date
     * and time.
     */
    private static class AgendaArrayAdapter extends ArrayAdapter<AqlEvent> {

        int layoutResourceId;
        Context mContext;
        List<AqlEvent> data = null;

        public AgendaArrayAdapter(Context context, int layoutResourceId, List data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The context is cast to Activity, so this adapter must be built with an activity
            // context, as onActivityCreated does.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View rowView = inflater.inflate(R.layout.layout_row_agenda, parent, false);

            TextView titleView = (TextView) rowView.findViewById(R.id.agenda_title);
            titleView.setText(data.get(position).title);
            TextView titleViewLoc = (TextView) rowView.findViewById(R.id.agenda_location);
            titleViewLoc.setText(data.get(position).location);
            TextView titleViewTime = (TextView) rowView.findViewById(R.id.agenda_time);
            // The epoch milliseconds are shown in the device's default time zone.
            DateTime dateTime = new DateTime(data.get(position).time);
            int dayOfWeek = dateTime.getDayOfWeek();
            // kk is the clock hour from 1 to 24, so an event at 00:15 prints its time as 24:15.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yyyy kk:mm");
            titleViewTime.setText(convertDayOfWeek(dayOfWeek)+", "+dateTime.toString(fmt));

            return rowView;
        }

        /**
         * Maps Joda's ISO day number, from 1 for Monday to 7 for Sunday, to the day names in the
         * same order. Any other value returns null.
         */
        private String convertDayOfWeek(int dayOfWeek) {
            String dayOfWeekStr = null;
            switch (dayOfWeek) {
                case 1:
                    dayOfWeekStr = "Senin";
                    break;
                case 2:
                    dayOfWeekStr = "Selasa";
                    break;
                case 3:
                    dayOfWeekStr = "Rabu";
                    break;
                case 4:
                    dayOfWeekStr = "Kamis";
                    break;
                case 5:
                    dayOfWeekStr = "Jum'at";
                    break;
                case 6:
                    dayOfWeekStr = "Sabtu";
                    break;
                case 7:
                    dayOfWeekStr = "Ahad";
                    break;
            }
            return dayOfWeekStr;
        }
    }
}
