/*
 * Holds one agenda event's text fields and time, and orders events by ascending time, with equal
 * times comparing as 0.
 */
package net.pridatec.aql.event;

public class AqlEvent implements Comparable<AqlEvent> {

    public String title;
    public String description;
    public String location;
    public long time;

    @Override
    public int compareTo(AqlEvent another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }
}
