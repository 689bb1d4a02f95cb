/*
 * Callback that receives a fetched batch of agenda events, which may be empty.
 */
package net.pridatec.aql.tools;

import java.util.List;

import net.pridatec.aql.event.AqlEvent;

public interface ScheduleListener {

    public void onIncomingSchedule(List<AqlEvent> aqlEvents);
}
