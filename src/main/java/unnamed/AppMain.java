package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The running NetRadar client: it starts SyncClient and keeps the other users' positions, by
 * user key, for the map to draw. current is the running instance; null when NetRadar is off.
 */
public final class AppMain {

    public static AppMain current;
    /** Bytes sent and received by the client, headers included. */
    public static long bytesTransferred;
    /** Set when NetRadar was asked to start. */
    public static boolean pendingStart;

    public Hashtable waypointMap = new Hashtable();
    public Vector waypointList = new Vector();
    public String serverUrl;
    /** While locked the map centre follows the point currentPoint returns. */
    public boolean locked;
    public Image statusIcon;
    /** 1 draws the users; any other value shows title instead. */
    public int mode = 1;
    public String title = Defaults.emptyValue;
    private SyncClient client;

    public AppMain() {
        current = this;
        serverUrl = "socket://" + Settings.radarServer;
        client = new SyncClient();
    }

    public final WayPoint find(String key) {
        return (WayPoint) waypointMap.get(key);
    }

    /** The user linked to a waypoint of the shown object, whose position is copied onto it. */
    public final WayPoint currentPoint() {
        for (int i = 0; i < waypointList.size(); i++) {
            WayPoint wp = (WayPoint) waypointList.elementAt(i);
            if (wp.waypoint != null) {
                return wp;
            }
        }
        return null;
    }

    public final void stop() {
        client.stop();
    }
}
