/*
 * Asks a lookup server for points around the current position on a background thread and gathers
 * them into a new GeoCache that becomes the display's active object. The constructor starts the
 * thread itself, and cancel only sets a flag that the read loop checks before each byte. run picks
 * the GPS fix or the map center, sends a GET request, splits the reply into newline-ended lines in
 * a fixed buffer, and passes qualifying lines to parseLine, which adds a Waypoint to geoCache for
 * each GC record. Any error ends in an alert shown with parent.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**  Запрашивает у сервера точки вокруг текущей позиции и собирает их в список */

public final class GeoLookupTask implements Runnable, Stoppable {
    public GeoCache geoCache;
    private boolean cancel;
    public Displayable parent;
    /**
     * A line longer than 500 bytes overruns this buffer; the resulting exception ends the whole
     * lookup through run's catch and its alert.
     */
    private byte[] lineBuffer;
    private int lineLength;

    public GeoLookupTask(Displayable displayable) {
        this.parent = displayable;
        // The buffer and parent are set before the thread starts, so run never sees them unset.
        lineBuffer = new byte[500];
        (new Thread(this)).start();
    }

    public final void cancel() {
        cancel = true;
    }

    public final void run() {
        HttpConnection connection = null;
        InputStream in = null;
        StringBuffer url;
        double lat;
        double lon;
        try {
            geoCache = new GeoCache((byte)2);
            geoCache.type = 1;
            geoCache.name = (new StringBuffer()).append("GC").append(Defaults.newId()).toString();
            // The GPS position is used only with at least one satellite and follow mode on;
            // otherwise the map center is sent.
            if (Event.satelliteCount > 0 && Display.followGps) {
                lat = Event.latitude;
                lon = Event.longitude;
            } else {
                lat = Display.centerLatitude;
                lon = Display.centerLongitude;
            }
            url = new StringBuffer();
            url.append(Settings.lookupServer).append("cgi-bin/georu.pl?lat=");
            url.append(String.valueOf(lat));
            url.append("&lon=");
            url.append(String.valueOf(lon));
            connection = (HttpConnection)Connector.open(url.toString());
            connection.setRequestMethod("GET");
            in = connection.openInputStream();
            lineLength = 0;
            try {
                int i;
                do {
                    i = in.read();
                    if (cancel || i < 0) {
                        break;
                    }
                    // строки данных начинаются с '$'
                    if (i == 10) {
                        // Lines of 10 bytes or fewer are dropped here as well as in parseLine, and
                        // a last line with no closing newline is never parsed.
                        if (lineLength > 10 && lineBuffer[0] == 36) {
                            this.parseLine(ByteDecoder.decode(lineBuffer, 0, lineLength, true));
                        }
                        lineLength = 0;
                    } else {
                        lineBuffer[lineLength++] = (byte)i;
                    }
                } while (i > -1);
            }
            finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable t) {}
                try {
                    connection.close();
                } catch (Throwable t) {}
            }
            // On cancel the partly filled cache is discarded instead of being shown.
            if (cancel) {
                parent = null;
                return;
            }
            Display.instance.setActiveObject(geoCache);
            Display.instance.repaint();
        }
        catch (Throwable throwable) {
            Display.showMessage(Strings.get(63), throwable.toString(), AlertType.ERROR, parent);
        }
        parent = null;
    }

    private void parseLine(String s) {
        if (s.length() > 10) {
            try {
                String body = s.substring(3, s.length());
                String prefix = s.substring(1, 3);
                if (prefix.compareTo("GC") == 0) {
                    String fields[] = Defaults.split(body, ',');
                    // A missing field among 0 to 3 or a value that fails to parse throws into the
                    // outer catch, which drops only this line.
                    Waypoint waypoint = new Waypoint(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), 0, fields[0]);
                    waypoint.type = (byte)Integer.parseInt(fields[3]);
                    try {
                        waypoint.code = Integer.parseInt(fields[4]);
                    } catch (Throwable t) {
                        // A missing or non-numeric fifth field gives code 2618 instead of losing
                        // the point.
                        waypoint.code = 2618L;
                    }
                    geoCache.addWaypoint(waypoint);
                    return;
                }
                if (prefix.compareTo("GW") == 0) {
                    Defaults.split(body, ',');
                    return;
                } else {
                    return;
                }
            } catch (Throwable t) {
                return;
            }
        } else {
            return;
        }
    }

    public final void handleEvent(Event event) {}
}
