package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The GPS session. With an external receiver it opens the URL it is given and reads NMEA
 * sentences ($GPGGA, $GPRMC, $GPGSA, $GPGSV) on its own thread; the built-in receiver is handed
 * the session through EventDispatcher instead. Every fix is kept in the static fields the pages,
 * SyncClient and GeoLookupTask read, feeds the statistics, and is passed to the shown objects.
 * A connection that breaks starts the canvas's reconnect countdown.
 */
public final class Event implements Runnable {

    public static double latitude;
    public static double longitude;
    /** Metres above sea level. */
    public static float altitude;
    /** km/h. */
    public static float speed;
    /** Degrees clockwise from north. */
    public static double course;
    public static int headingDegrees;
    /** Metres per second, up positive. */
    public static float verticalSpeed;
    /** Satellites used in the fix; 0 without a fix. */
    public static int satelliteCount;

    /** True once a fix fed the statistics below. */
    public static boolean statsValid;
    public static float altitudeMin;
    public static float altitudeMax;
    public static float speedMax;
    public static float speedAverage;
    public static float speedMovingAverage;
    public static float climbRateMax;
    public static float sinkRateMax;
    /** Kilometres since the session started, since the day began, since the last reset. */
    public static float distanceTotal;
    public static float distanceToday;
    public static float distanceLeg;

    /** This phone has no motion sensors and no compass. */
    public static float sensorX;
    public static float sensorY;
    public static float sensorZ;
    public static boolean compassAvailable;
    public static double compassHeading;

    /** Track recording: fixes become points of the recording layer. */
    public static boolean recording = true;
    public static boolean logging;
    public static boolean flagPrimary;
    public static boolean flagSecondary;

    /** 0 no session, 1 connecting, 2 connected without a fix, 3 fix. */
    public static int status;
    /** True while a closing session still reads. */
    public static boolean closing;
    /** Status of the last session, shown when there is none. */
    public static String statusLabel = Defaults.emptyValue;

    /** The built-in receiver's provider; null for an NMEA receiver. */
    public Object device;
    /** Kilobytes read from the receiver. */
    public double receivedKilobytes;

    private String url;
    private Thread reader;
    private StreamConnection connection;
    private InputStream in;
    private boolean stopped;
    private String timeText = Defaults.noValueText;
    private float hdop;
    private int satellitesInView;
    private int[] prn = new int[12];
    private int[] snr = new int[12];

    private static Image[] icons;
    private static double lastLat;
    private static double lastLon;
    private static float lastAltitude;
    private static long lastFixMillis;
    private static long day;
    private static float speedDistance;
    private static long speedStartMillis;
    private static long movingMillis;

    public Event(String url, boolean external) {
        this.url = url;
        status = 1;
        if (external) {
            reader = new Thread(this);
            reader.start();
        }
    }

    public final void run() {
        try {
            connection = (StreamConnection) Connector.open(url);
            in = connection.openInputStream();
            status = 2;
            SoundPlayer.play((byte) 4);
            StringBuffer line = new StringBuffer();
            long bytes = 0;
            int c;
            while (!stopped && (c = in.read()) >= 0) {
                receivedKilobytes = ++bytes / 1024.0;
                if (c == '\n') {
                    parse(line.toString());
                    line.setLength(0);
                } else if (c != '\r' && line.length() < 200) {
                    line.append((char) c);
                }
            }
        } catch (Throwable t) {
        } finally {
            closeConnection();
            closing = false;
        }
        if (!stopped) {
            statusLabel = getStatusText();
            satelliteCount = 0;
            Display.instance.setSessionActive(true);
            Display.instance.repaint();
        }
    }

    private void closeConnection() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Throwable t) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable t) {
        }
    }

    /** Ends the session; the reader clears closing when it has let go of the receiver. */
    public final void close() {
        closing = reader != null && reader.isAlive();
        stop();
    }

    public final void stop() {
        if (!stopped) {
            stopped = true;
            statusLabel = getStatusText();
            satelliteCount = 0;
        }
        closeConnection();
    }

    private static double coordinate(String value, String hemisphere) {
        double v = Double.parseDouble(value);
        double degrees = (int) (v / 100.0);
        degrees += (v - degrees * 100.0) / 60.0;
        return (hemisphere.equals("S") || hemisphere.equals("W")) ? -degrees : degrees;
    }

    private static int number(String value) {
        return (value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    /** Reads one sentence; one with a wrong checksum or malformed fields is dropped. */
    final void parse(String sentence) {
        int star = sentence.indexOf('*');
        if (!sentence.startsWith("$") || star < 0 || star + 3 > sentence.length()) {
            return;
        }
        int sum = 0;
        for (int i = 1; i < star; i++) {
            sum ^= sentence.charAt(i);
        }
        try {
            if (sum != Integer.parseInt(sentence.substring(star + 1, star + 3), 16)) {
                return;
            }
            String[] f = Defaults.split(sentence.substring(1, star), ',');
            String kind = f[0].substring(2);
            if (kind.equals("GGA")) {
                if (f[1].length() >= 6) {
                    timeText = f[1].substring(0, 2) + ":" + f[1].substring(2, 4) + ":" + f[1].substring(4, 6);
                }
                int used = (number(f[6]) > 0) ? number(f[7]) : 0;
                if (used > 0) {
                    latitude = coordinate(f[2], f[3]);
                    longitude = coordinate(f[4], f[5]);
                    altitude = (float) Double.parseDouble(f[9]);
                }
                if (f[8].length() > 0) {
                    hdop = (float) Double.parseDouble(f[8]);
                }
                boolean hadFix = satelliteCount > 1;
                satelliteCount = used;
                if (hadFix != (used > 1)) {
                    SoundPlayer.play(hadFix ? (byte) 2 : (byte) 3);
                }
                status = (used > 1) ? 3 : 2;
                process();
            } else if (kind.equals("RMC")) {
                if (f[2].equals("A")) {
                    speed = (float) (Double.parseDouble(f[7]) * 1.852);
                    if (f[8].length() > 0) {
                        course = Double.parseDouble(f[8]);
                        headingDegrees = (int) course;
                    }
                }
            } else if (kind.equals("GSA")) {
                if (f[16].length() > 0) {
                    hdop = (float) Double.parseDouble(f[16]);
                }
            } else if (kind.equals("GSV")) {
                satellitesInView = number(f[3]);
                int first = (number(f[2]) - 1) * 4;
                for (int i = 4; i + 3 < f.length && first < prn.length; i += 4, first++) {
                    prn[first] = number(f[i]);
                    snr[first] = number(f[i + 3]);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Applies the last fix: statistics, the odometer in Settings, the shown objects (track
     * recording, route targets) and a repaint.
     */
    public final void process() {
        long now = System.currentTimeMillis();
        if (satelliteCount > 1) {
            if (!statsValid) {
                statsValid = true;
                altitudeMin = altitude;
                altitudeMax = altitude;
                speedStartMillis = now;
            } else if (now > lastFixMillis) {
                float km = (float) GeoCache.distance(lastLat, lastLon, latitude, longitude);
                if (day != now / 86400000L) {
                    distanceToday = 0.0F;
                }
                if (speed > 1.0F) {
                    distanceTotal += km;
                    distanceToday += km;
                    distanceLeg += km;
                    speedDistance += km;
                    movingMillis += now - lastFixMillis;
                    Settings.odometer += km * 1000.0F;
                    Settings.odometerTotal += km * 1000.0F;
                    Settings.odometerTime += now - lastFixMillis;
                }
                verticalSpeed = (altitude - lastAltitude) * 1000.0F / (now - lastFixMillis);
                climbRateMax = Math.max(climbRateMax, verticalSpeed);
                sinkRateMax = Math.max(sinkRateMax, -verticalSpeed);
            }
            altitudeMin = Math.min(altitudeMin, altitude);
            altitudeMax = Math.max(altitudeMax, altitude);
            speedMax = Math.max(speedMax, speed);
            if (now > speedStartMillis) {
                speedAverage = (float) (speedDistance * 3600000.0 / (now - speedStartMillis));
            }
            if (movingMillis > 0L) {
                speedMovingAverage = (float) (speedDistance * 3600000.0 / movingMillis);
            }
            day = now / 86400000L;
            lastFixMillis = now;
            lastLat = latitude;
            lastLon = longitude;
            lastAltitude = altitude;
            Display canvas = Display.instance;
            if (canvas != null) {
                if (canvas.track != null) {
                    canvas.track.handleEvent(this);
                }
                if (canvas.activeObject != null) {
                    canvas.activeObject.handleEvent(this);
                }
            }
        }
        if (Display.instance != null) {
            Display.instance.requestRepaint();
        }
    }

    /** Key 0 on the altitude statistics: min and max start again from here. */
    public static void resetAltitudeRange() {
        altitudeMin = altitude;
        altitudeMax = altitude;
    }

    /** Key 0 on the distance statistics: a new leg. */
    public static void resetLeg() {
        distanceLeg = 0.0F;
    }

    /** Key 0 on the vertical speed statistics. */
    public static void resetClimbRates() {
        climbRateMax = 0.0F;
        sinkRateMax = 0.0F;
    }

    /** Key 0 on the speed statistics. */
    public static void resetSpeeds() {
        speedMax = 0.0F;
        speedAverage = 0.0F;
        speedMovingAverage = 0.0F;
        speedDistance = 0.0F;
        movingMillis = 0L;
        speedStartMillis = System.currentTimeMillis();
    }

    public final String getStatusText() {
        if (status < 2) {
            return url + Defaults.ellipsis;
        }
        return "Sat " + satelliteCount + "/" + satellitesInView + "  HDOP " + Defaults.formatValue(hdop);
    }

    /** UTC time of the last fix. */
    public final String getTimeText() {
        return timeText;
    }

    /** A dot: red while connecting, yellow without a fix, green with one. */
    public final Image getIcon() {
        if (icons == null) {
            int size = Defaults.fontSmall.getHeight();
            int[] colors = {0xff2020, 0xffff20, 0x20ff20};
            icons = new Image[3];
            for (int i = 0; i < 3; i++) {
                icons[i] = Image.createImage(size, size);
                Graphics g = icons[i].getGraphics();
                g.setColor(0);
                g.fillRect(0, 0, size, size);
                g.setColor(colors[i]);
                g.fillArc(1, 1, size - 2, size - 2, 0, 360);
            }
        }
        return icons[Math.max(0, Math.min(2, status - 1))];
    }

    /** Page 9: the satellites in view as signal bars, then the receiver's figures. */
    public final void drawInfo(Graphics g, int y) {
        int lineHeight = g.getFont().getHeight();
        int barsBottom = y + Display.screenHeight / 2;
        int barWidth = Display.screenWidth / prn.length;
        for (int i = 0; i < prn.length && i < satellitesInView; i++) {
            int height = snr[i] * (barsBottom - y - lineHeight) / 50;
            g.setColor((snr[i] > 30) ? 0x20ff20 : 0xffff20);
            g.fillRect(i * barWidth + 1, barsBottom - lineHeight - height, barWidth - 2, height);
            g.setColor(0xffffff);
            g.drawString(String.valueOf(prn[i]), i * barWidth + barWidth / 2, barsBottom, Graphics.HCENTER | Graphics.BOTTOM);
        }
        String[] lines = {getStatusText(), getTimeText() + " UTC", Defaults.formatValue(receivedKilobytes) + " kb", url};
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 1, barsBottom + i * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }
}
