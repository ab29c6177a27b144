package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A navigation object kept in the DataStore: a route (type 1), a set of caches or waypoints
 * (type 2) or a track (type 3). One of its points is the target the pages navigate to. A track
 * with recording set collects GPS positions. Distances are in kilometres and angles in radians.
 */
public final class GeoCache implements Persistable {

    /** Earth radius in kilometres, 40000 km around, as the map scale bar reckons it. */
    public static final double EARTH_RADIUS = 6366.197723675814;

    public int id = -1;
    public String name;
    public byte type;
    /** Objects at level 0 belong to the phone and can be saved from the menu. */
    public int level;
    public Vector points = new Vector();
    public boolean recording;
    public float lowestAltitude;
    public float highestAltitude;
    /** Number of legs, point to point. */
    public int legCount;
    /** First row of the full details page, counted from the target. */
    public int displayRow;
    /** Scroll of the details rows, changed by keys 1 and 3 on the route page. */
    public int detailScroll;
    private int selected = -1;

    public GeoCache(byte type) {
        this.type = type;
        this.name = Defaults.formatTime(System.currentTimeMillis());
    }

    public final GeoCache copy() {
        GeoCache c = new GeoCache(type);
        c.name = name;
        c.level = level;
        for (int i = 0; i < points.size(); i++) {
            c.addWaypoint((Waypoint) points.elementAt(i));
        }
        c.selected = selected;
        return c;
    }

    private Waypoint point(int i) {
        return (i >= 0 && i < points.size()) ? (Waypoint) points.elementAt(i) : null;
    }

    /** Adds a point and makes it the target. */
    public final void addWaypoint(Waypoint w) {
        if (points.size() == 0 || w.altitude < lowestAltitude) {
            lowestAltitude = w.altitude;
        }
        if (points.size() == 0 || w.altitude > highestAltitude) {
            highestAltitude = w.altitude;
        }
        points.addElement(w);
        selected = points.size() - 1;
        legCount = selected;
    }

    public final void removeWaypoint(Waypoint w) {
        points.removeElement(w);
        if (selected >= points.size()) {
            selected = points.size() - 1;
        }
        legCount = Math.max(0, points.size() - 1);
    }

    public final void setWaypoint(Waypoint w) {
        selected = points.indexOf(w);
    }

    public final Waypoint getTarget() {
        return point(selected);
    }

    /** The point after the target, or the target itself when it is the last one. */
    public final Waypoint getNextTarget() {
        return (selected + 1 < points.size()) ? point(selected + 1) : getTarget();
    }

    public final Waypoint getPrimary() {
        return point(0);
    }

    /** The middle of the box around all points. */
    public final Waypoint getCenter() {
        double minLat = 90.0, maxLat = -90.0, minLon = 180.0, maxLon = -180.0;
        for (int i = 0; i < points.size(); i++) {
            Waypoint w = point(i);
            minLat = Math.min(minLat, w.lat);
            maxLat = Math.max(maxLat, w.lat);
            minLon = Math.min(minLon, w.lon);
            maxLon = Math.max(maxLon, w.lon);
        }
        return new Waypoint((minLat + maxLat) / 2.0, (minLon + maxLon) / 2.0, 0, name);
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double sLat = Math.sin(Math.toRadians(lat2 - lat1) / 2.0);
        double sLon = Math.sin(Math.toRadians(lon2 - lon1) / 2.0);
        double a = sLat * sLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sLon * sLon;
        return 2.0 * EARTH_RADIUS * Defaults.angle(Math.sqrt(a), Math.sqrt(1.0 - a));
    }

    /** Initial bearing from the first position to the second, 0 to 2 pi clockwise from north. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1);
        double f2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double b = Defaults.angle(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
        return (b < 0.0) ? b + 2.0 * Math.PI : b;
    }

    /** The difference a - b folded into -pi to pi. */
    public static double angleDifference(double a, double b) {
        double d = a - b;
        while (d > Math.PI) {
            d -= 2.0 * Math.PI;
        }
        while (d <= -Math.PI) {
            d += 2.0 * Math.PI;
        }
        return d;
    }

    public final double distanceTo(double lat, double lon) {
        Waypoint t = getTarget();
        return (t == null) ? 0.0 : distance(lat, lon, t.lat, t.lon);
    }

    public final double bearingTo(double lat, double lon) {
        Waypoint t = getTarget();
        return (t == null) ? 0.0 : bearing(lat, lon, t.lat, t.lon);
    }

    /** Length of the legs from point first to the last point. */
    private double legs(int first) {
        double km = 0.0;
        for (int i = first + 1; i < points.size(); i++) {
            km += distance(point(i - 1).lat, point(i - 1).lon, point(i).lat, point(i).lon);
        }
        return km;
    }

    /** The given distance to the target plus the legs from the target to the last point. */
    public final double totalDistance(double distance) {
        return distance + legs(Math.max(selected, 0));
    }

    public final double length() {
        return legs(0);
    }

    /** Average speed in km/h over the time the track's points were taken. */
    public final float averageSpeed() {
        if (points.size() < 2) {
            return 0.0F;
        }
        long millis = point(points.size() - 1).code - point(0).code;
        return (millis <= 0L) ? 0.0F : (float) (length() * 3600000.0 / millis);
    }

    /** The leg the position should follow: from the point before the target to the target. */
    private Waypoint legStart() {
        return (selected > 0) ? point(selected - 1) : getTarget();
    }

    public final double trackBearing() {
        Waypoint a = legStart();
        Waypoint b = (selected > 0) ? getTarget() : getNextTarget();
        return (a == null || a == b) ? 0.0 : bearing(a.lat, a.lon, b.lat, b.lon);
    }

    private double crossTrack(double lat, double lon) {
        Waypoint a = legStart();
        if (a == null) {
            return 0.0;
        }
        double d = distance(a.lat, a.lon, lat, lon) / EARTH_RADIUS;
        return Math.sin(d) * Math.sin(bearing(a.lat, a.lon, lat, lon) - trackBearing());
    }

    /** Distance from the leg's great circle. */
    public final double crossTrackDistance(double lat, double lon) {
        return Math.abs(crossTrack(lat, lon)) * EARTH_RADIUS;
    }

    public final boolean isLeftOfTrack(double lat, double lon) {
        return crossTrack(lat, lon) < 0.0;
    }

    /** Position the texts measure from: the GPS fix, or the map centre without one. */
    private static double[] position() {
        if (Event.satelliteCount > 1) {
            return new double[] {Event.latitude, Event.longitude};
        }
        return new double[] {Display.centerLatitude, Display.centerLongitude};
    }

    public final String getBearingText() {
        double[] p = position();
        return Defaults.padNumber((int) Math.toDegrees(bearingTo(p[0], p[1])), 3) + "\u00b0";
    }

    public final String getRouteText() {
        return getBearingText() + "  " + (selected + 1) + "/" + points.size();
    }

    /** Time to cover the distance at the current speed. */
    public final String durationText(double distance, boolean withSeconds) {
        if (Event.speed < 1.0F) {
            return Defaults.noValueText;
        }
        String text = Defaults.formatDuration((long) (distance / Event.speed * 3600000.0));
        return withSeconds ? text : text.substring(0, text.length() - 3);
    }

    /** Clock time of arrival after the distance at the current speed. */
    public final String arrivalText(double distance) {
        if (Event.speed < 1.0F) {
            return Defaults.noValueText;
        }
        return Defaults.formatTime(System.currentTimeMillis() + (long) (distance / Event.speed * 3600000.0));
    }

    /** The next point becomes the target. */
    public final void selectNext() {
        if (selected + 1 < points.size()) {
            selected++;
        }
    }

    /** The point before becomes the target. */
    public final void selectPrevious() {
        if (selected > 0) {
            selected--;
        }
    }

    public final void selectFirst() {
        selected = Math.min(0, points.size() - 1);
    }

    public final void selectLast() {
        selected = points.size() - 1;
    }

    /** Reverses the points, so a route leads back to its start. */
    public final void reverse() {
        Vector reversed = new Vector();
        for (int i = points.size() - 1; i >= 0; i--) {
            reversed.addElement(points.elementAt(i));
        }
        points = reversed;
        selected = Math.min(0, points.size() - 1);
    }

    /** Drops the target point. */
    public final void removeTarget() {
        removeWaypoint(getTarget());
    }

    /** The point nearest the map centre becomes the target and the details scroll back. */
    public final void resetView() {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double d = distance(Display.centerLatitude, Display.centerLongitude, point(i).lat, point(i).lon);
            if (d < best) {
                best = d;
                selected = i;
            }
        }
        detailScroll = 0;
    }

    private static int screenX(Waypoint w, int cx, int mode) {
        return Defaults.lonToX(w.lon, mode) - Display.offsetX + cx;
    }

    private static int screenY(Waypoint w, int cy, int mode) {
        return Defaults.latToY(w.lat, mode) - Display.offsetY + cy;
    }

    /** Draws the object on the map around (cx, cy), turned with the map when locked. */
    public final void draw(Graphics g, int cx, int cy, boolean locked) {
        int mode = Display.instance.zoomLevel;
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < points.size(); i++) {
            Waypoint w = point(i);
            int x = screenX(w, cx, mode);
            int y = screenY(w, cy, mode);
            if (locked) {
                int rx = Display.rotateX(x, y);
                y = Display.rotateY(x, y);
                x = rx;
            }
            if (type != 2 && i > 0 && (Display.containsPoint(x, y) || Display.containsPoint(lastX, lastY))) {
                g.setColor(0);
                g.drawLine(lastX + 1, lastY + 1, x + 1, y + 1);
                g.setColor((type == 3) ? 0xff4040 : 0x4040ff);
                g.drawLine(lastX, lastY, x, y);
            }
            if (type != 3 && Display.containsPoint(x, y)) {
                g.setColor((i == selected) ? 0x00ff00 : 0xffff00);
                g.fillRect(x - 2, y - 2, 5, 5);
                g.setColor(0);
                g.drawRect(x - 3, y - 3, 6, 6);
                if (w.name != null) {
                    g.setColor(0xffffff);
                    g.drawString(w.name, x + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Draws the object alone below y: its plan (trackView 1 and 3) or its altitude profile (2 and
     * 4), fitted to the screen, with a grid when asked.
     */
    public final void draw(Graphics g, byte trackView, boolean showGrid, int y) {
        int left = Display.screenLeft + 4;
        int top = y + 4;
        int width = Display.screenWidth - left - 4;
        int height = Display.screenHeight - top - 4;
        if (showGrid) {
            g.setColor(0x303030);
            for (int i = 0; i <= 4; i++) {
                g.drawLine(left + width * i / 4, top, left + width * i / 4, top + height);
                g.drawLine(left, top + height * i / 4, left + width, top + height * i / 4);
            }
        }
        if (points.size() < 2) {
            return;
        }
        boolean profile = trackView == 2 || trackView == 4;
        double[] xs = new double[points.size()];
        double[] ys = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            Waypoint w = point(i);
            if (profile) {
                xs[i] = (i == 0) ? 0.0 : xs[i - 1] + distance(point(i - 1).lat, point(i - 1).lon, w.lat, w.lon);
                ys[i] = -w.altitude;
            } else {
                xs[i] = Defaults.lonToX(w.lon, 20);
                ys[i] = Defaults.latToY(w.lat, 20);
            }
        }
        double minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
        for (int i = 1; i < xs.length; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        double sx = width / Math.max(maxX - minX, 1e-9);
        double sy = height / Math.max(maxY - minY, 1e-9);
        if (!profile) {
            sx = sy = Math.min(sx, sy);
        }
        g.setColor(0xff4040);
        for (int i = 1; i < xs.length; i++) {
            g.drawLine(left + (int) ((xs[i - 1] - minX) * sx), top + (int) ((ys[i - 1] - minY) * sy),
                    left + (int) ((xs[i] - minX) * sx), top + (int) ((ys[i] - minY) * sy));
        }
        g.setColor(0xffffff);
        g.drawString(profile ? Defaults.formatAltitude(highestAltitude) : name, left, top, Graphics.LEFT | Graphics.TOP);
        g.drawString(profile ? Defaults.formatAltitude(lowestAltitude) : Defaults.formatDistance(length()), left,
                top + height, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Lists the points from row places after the target, one line each (name, distance, bearing
     * from the position), from y down to the bottom of the screen; full clears the page first.
     */
    public final void drawDetails(Graphics g, Font font, int y, int row, boolean full) {
        if (full) {
            g.setColor(0);
            g.fillRect(Display.screenLeft, Display.screenTop + y, Display.screenWidth, Display.screenHeight - y);
        }
        g.setFont(font);
        double[] p = position();
        for (int i = Math.max(selected, 0) + row + detailScroll; i < points.size() && y < Display.screenHeight; i++) {
            Waypoint w = point(i);
            g.setColor((i == selected) ? 0x00ff00 : 0xffffff);
            g.drawString((w.name == null) ? Defaults.emptyValue : w.name, 1, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(Defaults.formatDistance(distance(p[0], p[1], w.lat, w.lon)) + " "
                    + Defaults.padNumber((int) Math.toDegrees(bearing(p[0], p[1], w.lat, w.lon)), 3) + "\u00b0",
                    Display.screenWidth - 1, y, Graphics.RIGHT | Graphics.TOP);
            y += font.getHeight();
        }
    }

    /**
     * Follows a GPS fix: a recording track takes a point once the interval or the distance of
     * Settings.recordMode has passed, and a route moves its target on when it is reached.
     */
    public final void handleEvent(Event event) {
        if (Event.satelliteCount < 2) {
            return;
        }
        if (recording && Event.recording) {
            Waypoint last = point(points.size() - 1);
            long now = System.currentTimeMillis();
            if (last == null
                    || ((Settings.recordMode & 0x1) == 0x1 && now - last.code >= Settings.updateIntervalMs)
                    || ((Settings.recordMode & 0x2) == 0x2 && distance(last.lat, last.lon, Event.latitude, Event.longitude) >= Settings.recordDistance)) {
                Waypoint w = new Waypoint(Event.latitude, Event.longitude, Event.altitude, Defaults.formatTime(now));
                w.code = now;
                addWaypoint(w);
            }
        } else if (type == 1 && getTarget() != getNextTarget() && distanceTo(Event.latitude, Event.longitude) < 0.05) {
            selected++;
            SoundPlayer.play((byte) 5);
        }
    }

    public final void reset() {
        points.removeAllElements();
        selected = -1;
        legCount = 0;
    }

    /**
     * The record starts with a header ItemRecord reads: name, target, type, level, point count,
     * format version, details row, lowest and highest altitude, recording; the points follow.
     */
    public final void save(OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        out.writeUTF(name);
        out.writeInt(selected);
        out.writeByte(type);
        out.writeByte(level);
        out.writeInt(points.size());
        out.writeByte(1);
        out.writeInt(displayRow);
        out.writeInt((int) lowestAltitude);
        out.writeInt((int) highestAltitude);
        out.writeBoolean(recording);
        for (int i = 0; i < points.size(); i++) {
            Waypoint w = point(i);
            out.writeUTF((w.name == null) ? Defaults.emptyValue : w.name);
            out.writeDouble(w.lat);
            out.writeDouble(w.lon);
            out.writeFloat(w.altitude);
            out.writeLong(w.code);
            out.writeByte(w.type);
        }
        out.flush();
    }

    public final void load(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        name = in.readUTF();
        int target = in.readInt();
        type = in.readByte();
        level = in.readByte();
        int count = in.readInt();
        in.readByte();
        displayRow = in.readInt();
        in.readInt();
        in.readInt();
        recording = in.readBoolean();
        reset();
        for (; count > 0; count--) {
            Waypoint w = new Waypoint(0.0, 0.0, 0.0F, in.readUTF());
            w.lat = in.readDouble();
            w.lon = in.readDouble();
            w.altitude = in.readFloat();
            w.code = in.readLong();
            w.type = in.readByte();
            addWaypoint(w);
        }
        selected = target;
    }
}
