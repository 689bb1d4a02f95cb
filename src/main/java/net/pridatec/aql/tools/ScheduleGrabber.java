/*
 * Fetches a week of agenda events from a JSON feed and hands them to a ScheduleListener, sorted by
 * start time. grabSchedule builds a URL from a string resource plus a query bounded by today and
 * seven days later, then sends one GET through Volley. The response listener parses the items into
 * AqlEvent objects. A JSONException while parsing, or any Volley error, hands the listener an
 * empty list instead.
 */
package net.pridatec.aql.tools;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pridatec.aql.R;
import net.pridatec.aql.event.AqlEvent;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleGrabber {

    public ScheduleGrabber() {
        // empty
    }

    /**
     * Volley delivers callbacks on the main thread by default, so listeners may update views
     * directly.
     */
    public void grabSchedule(Context context, final ScheduleListener sheduleListener) {
        // A new request queue is created on each call and stopped once its one request is answered.
        final RequestQueue queue = Volley.newRequestQueue(context);
        DateTimeFormatter dateFormater = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTime dateTime = new DateTime();
        // Both bounds are formatted in the device's default zone. For example, a call made on day
        // N asks for day N through day N+7.
        DateTime endDateTime = dateTime.plusDays(7);
        String requestDateStart = dateTime.toString(dateFormater);
        String requestDateEnd = endDateTime.toString(dateFormater);
        // {0} and {1} each appear twice in QUERY, as both the expansion range and the start range.
        // A single quote in QUERY would be swallowed by MessageFormat.
        String requestUrl = MessageFormat.format(
                context.getString(R.string.agenda_feed_address) + QUERY, requestDateStart, requestDateEnd);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();

                        List<AqlEvent> eventList = new ArrayList<>();
                        try {
                            // The feed must provide data.items, and each item needs title,
                            // details, location and a when array. Any missing key throws
                            // JSONException and discards the whole batch, not just that item.
                            JSONObject jsonObject = response.getJSONObject("data");
                            JSONArray itemsArray = jsonObject.getJSONArray("items");
                            int length = itemsArray.length();
                            for(int i=0; i<length; i++) {
                                JSONObject curJsonObject = itemsArray.getJSONObject(i);
                                String title = curJsonObject.getString("title");
                                String details = curJsonObject.getString("details");
                                String location = curJsonObject.getString("location");

                                JSONArray jsonArrayWhen = curJsonObject.getJSONArray("when");
                                // Only the first entry of when supplies the start time.
                                JSONObject jsonObjectWhen = jsonArrayWhen.getJSONObject(0);
                                String start = jsonObjectWhen.getString("start");

                                // start is ISO 8601: a date-time with or without milliseconds and
                                // offset, or only a date for an all-day event.
                                DateTimeFormatter dtf = ISODateTimeFormat.dateTimeParser();
                                // parseDateTime throws IllegalArgumentException on text it cannot
                                // parse, and only JSONException is caught below. A string without
                                // an offset is read in the default zone.
                                DateTime dateTime = dtf.parseDateTime(start);

                                AqlEvent event = new AqlEvent();
                                event.title = title;
                                event.description = details;
                                event.location = location;
                                event.time = dateTime.getMillis();
                                eventList.add(event);
                            }
                            // Sorts with AqlEvent.compareTo, earliest first. Events with equal
                            // times keep their feed order because Collections.sort is stable.
                            Collections.sort(eventList);
                            sheduleListener.onIncomingSchedule(eventList);
                        } catch (JSONException e) {
                            // A failed parse yields an empty list rather than the items read so
                            // far.
                            sheduleListener.onIncomingSchedule(new ArrayList<AqlEvent>());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // Timeouts, missing connectivity and non-2xx replies all arrive here, and the
                // listener cannot tell them apart from an empty week.
                sheduleListener.onIncomingSchedule(new ArrayList<AqlEvent>());
            }
        }
        );
        queue.add(jsonObjectRequest);
    }

    /**
     * The query after the feed's address: {0} is the start date and {1} is the end date, both as
     * yyyy-MM-dd.
     */
    private final static String QUERY = "?"
                    +"alt=jsonc&singleevents=true&recurrence-expansion-start={0}&recurrence-expansion-end={1}"
                    +"&start-min={0}&start-max={1}";

}
