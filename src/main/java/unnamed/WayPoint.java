/*
 * Tracks a moving point's position, speed and recent coordinates, and can copy its position onto a
 * linked Waypoint. The constructor sizes the history arrays to 20 slots when setting flag 18 is on
 * and 2 otherwise, reading the flag at construction time; advanceHistory moves the head index
 * around that ring, and copyToWaypoint does nothing when no Waypoint is linked.
 */
package unnamed;

import java.util.Vector;

public final class WayPoint {
    public String label;
    public String description;
    public Vector descriptionLines;
    public int id;
    public double lat;
    public double lon;
    public float speed;
    public double[] historyLat;
    public double[] historyLon;
    public byte historyHead;
    public byte historyCount;
    public int sequence;
    public byte state;
    public int heading;
    public Waypoint waypoint;
    public long timestamp;
    public long nextHistoryMillis;

    /** Сдвигает позицию в кольцевом буфере истории координат */
    public final void advanceHistory() {
        // With 2 slots, head goes 0, 1, 0, 1 while historyCount stops at 2.
        if (historyHead == historyLat.length - 1) {
            historyHead = 0;
        } else {
            historyHead++;
        }
        if (historyCount < historyLat.length) {
            historyCount++;
        }
    }

    public WayPoint() {
        if (Settings.isEnabled((byte) 18)) {
            historyLat = new double[20];
            historyLon = new double[20];
        } else {
            historyLat = new double[2];
            historyLon = new double[2];
        }
    }

    public final void copyToWaypoint() {
        if (waypoint == null) {
            return;
        }
        waypoint.lat = lat;
        waypoint.lon = lon;
        waypoint.sequence = sequence;
        waypoint.stale = false;
    }
}
