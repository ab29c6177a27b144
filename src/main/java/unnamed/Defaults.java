package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared constants and helpers: fonts, fixed texts, the map projection, number formatting and
 * the maths CLDC lacks (atan2, ln, exp).
 *
 * The map is a Mercator projection of the whole world onto a square of getExtent(level) pixels,
 * level 1 to 20, x growing east and y growing south.
 */
public final class Defaults {

    public static final Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font fontSmallBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontMediumBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final Font fontLargeBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font mainFont = Font.getDefaultFont();

    public static final String ringNorth = "N";
    public static final String ringEast = "E";
    public static final String ringSouth = "S";
    public static final String ringWest = "W";
    public static final String ringNorthEast = "NE";
    public static final String ringSouthEast = "SE";
    public static final String ringSouthWest = "SW";
    public static final String ringNorthWest = "NW";

    /** Texts of the touch buttons drawn by drawIcon types 4, 5, 7 and 8. */
    public static final String primaryIconText = "<";
    public static final String secondaryIconText = ">";
    public static final String tertiaryIconText = "*";
    public static final String quaternaryIconText = "#";

    /** Prefixes of the three sensor axes on page 4. */
    public static final String xAxis = "X: ";
    public static final String yAxis = "Y: ";
    public static final String zAxis = "Z: ";

    public static final String emptyValue = "";
    public static final String noValueText = "---";
    public static final String ellipsis = "...";
    public static final String sampleText = "0123456789";
    public static final String defaultName = "WP";
    public static final String defaultLayerName = "Layer";

    private static final double LN2 = 0.6931471805599453;

    /** Side of the projected world in pixels at a zoom level: 256 at level 1, doubling per level. */
    public static int getExtent(int level) {
        return 256 << (level - 1);
    }

    /** Pixels per degree of longitude. */
    public static double zoomFactor(int level) {
        return getExtent(level) / 360.0;
    }

    /** Pixels per radian of longitude. */
    public static double pixelsPerUnit(int level) {
        return getExtent(level) / (2.0 * Math.PI);
    }

    public static int lonToX(double lon, int level) {
        return (int) ((lon + 180.0) * zoomFactor(level));
    }

    public static int latToY(double lat, int level) {
        double s = Math.sin(Math.toRadians(lat));
        return (int) (getExtent(level) / 2 - 0.5 * ln((1.0 + s) / (1.0 - s)) * pixelsPerUnit(level));
    }

    public static double xToLon(int x, int level) {
        return x / zoomFactor(level) - 180.0;
    }

    public static double yToLat(int y, int level) {
        double m = (getExtent(level) / 2 - y) / pixelsPerUnit(level);
        return Math.toDegrees(2.0 * atan(exp(m)) - Math.PI / 2.0);
    }

    /** The angle of the point (x, y) from the x axis, -pi to pi, like atan2. */
    public static double angle(double y, double x) {
        if (x > 0.0) {
            return atan(y / x);
        }
        if (x < 0.0) {
            return (y < 0.0) ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
        }
        return (y > 0.0) ? Math.PI / 2.0 : ((y < 0.0) ? -Math.PI / 2.0 : 0.0);
    }

    public static double atan(double v) {
        if (v < 0.0) {
            return -atan(-v);
        }
        if (v > 1.0) {
            return Math.PI / 2.0 - atan(1.0 / v);
        }
        // Beyond tan(pi/12), atan(v) = pi/6 + atan((v*sqrt(3) - 1)/(v + sqrt(3))) brings v near 0.
        if (v > 0.2679491924311227) {
            return Math.PI / 6.0 + atan((v * 1.7320508075688772 - 1.0) / (v + 1.7320508075688772));
        }
        double v2 = v * v;
        double term = v;
        double sum = v;
        for (int n = 3; n < 30; n += 2) {
            term *= -v2;
            sum += term / n;
        }
        return sum;
    }

    public static double ln(double v) {
        int k = 0;
        while (v > 2.0) {
            v /= 2.0;
            k++;
        }
        while (v < 1.0) {
            v *= 2.0;
            k--;
        }
        // ln(v) = 2 atanh((v - 1)/(v + 1)) for v in [1, 2].
        double t = (v - 1.0) / (v + 1.0);
        double t2 = t * t;
        double term = t;
        double sum = 0.0;
        for (int n = 1; n < 40; n += 2) {
            sum += term / n;
            term *= t2;
        }
        return 2.0 * sum + k * LN2;
    }

    public static double exp(double v) {
        int k = (int) Math.floor(v / LN2 + 0.5);
        double r = v - k * LN2;
        double term = 1.0;
        double sum = 1.0;
        for (int n = 1; n < 20; n++) {
            term *= r / n;
            sum += term;
        }
        for (; k > 0; k--) {
            sum *= 2.0;
        }
        for (; k < 0; k++) {
            sum /= 2.0;
        }
        return sum;
    }

    public static int roundValue(double v) {
        return (int) Math.floor(v + 0.5);
    }

    /** The number with the given decimals, rounded, e.g. (2.345, 2) gives "2.35". */
    private static String decimals(double v, int places) {
        int scale = 1;
        for (int i = 0; i < places; i++) {
            scale *= 10;
        }
        long n = (long) Math.floor(Math.abs(v) * scale + 0.5);
        StringBuffer sb = new StringBuffer();
        if (v < 0.0 && n != 0) {
            sb.append('-');
        }
        sb.append(n / scale);
        if (places > 0) {
            sb.append('.').append(padNumber((int) (n % scale), places));
        }
        return sb.toString();
    }

    public static String padNumber(int value, int width) {
        StringBuffer sb = new StringBuffer(String.valueOf(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** A distance in kilometres: metres below 1 km, then km with two, one or no decimals. */
    public static String formatDistance(double km) {
        if (km < 1.0) {
            return roundValue(km * 1000.0) + " " + Strings.get(123);
        }
        return decimals(km, (km < 10.0) ? 2 : ((km < 100.0) ? 1 : 0)) + " " + Strings.get(23);
    }

    public static String formatSpeed(float kmh) {
        return decimals(kmh, 1) + " " + Strings.get(22);
    }

    public static String formatAltitude(float metres) {
        return roundValue(metres) + " " + Strings.get(123);
    }

    public static String formatAxis(float v) {
        return decimals(v, 2);
    }

    public static String formatValue(double v) {
        return decimals(v, 1);
    }

    /** A duration in milliseconds as h:mm:ss. */
    public static String formatDuration(long millis) {
        long s = millis / 1000L;
        return (s / 3600L) + ":" + padNumber((int) (s / 60L % 60L), 2) + ":" + padNumber((int) (s % 60L), 2);
    }

    /** A countdown in milliseconds as whole seconds. */
    public static String formatSeconds(long millis) {
        return String.valueOf((millis + 999L) / 1000L);
    }

    /** The clock time of a moment as hh:mm:ss. */
    public static String formatTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date(millis));
        return padNumber(c.get(Calendar.HOUR_OF_DAY), 2) + ":" + padNumber(c.get(Calendar.MINUTE), 2) + ":"
                + padNumber(c.get(Calendar.SECOND), 2);
    }

    private static String formatDegrees(double v, char positive, char negative) {
        double a = Math.abs(v);
        int degrees = (int) a;
        return ((v < 0.0) ? negative : positive) + " " + degrees + "\u00b0" + decimals((a - degrees) * 60.0, 3) + "'";
    }

    /** Latitude in degrees and decimal minutes; the other two values are the rest of the fix. */
    public static String formatLatitude(double lat, double lon, double alt) {
        return formatDegrees(lat, 'N', 'S');
    }

    public static String formatLongitude(double lat, double lon, double alt) {
        return formatDegrees(lon, 'E', 'W');
    }

    /** The colour with each channel cut to the given percentage. */
    public static int dimColor(int color, int percent) {
        int r = (color >> 16 & 0xff) * percent / 100;
        int g = (color >> 8 & 0xff) * percent / 100;
        int b = (color & 0xff) * percent / 100;
        return (r << 16) | (g << 8) | b;
    }

    /** A strip in the text shadow colour, tiled behind text drawn on the map. */
    public static Image createBuffer(int width, int height) {
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        g.setColor(Settings.shadowColor);
        g.fillRect(0, 0, width, height);
        return img;
    }

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static int lastId;

    /** A number not handed out before in this run, taken from the clock. */
    public static synchronized int newId() {
        int id = (int) (System.currentTimeMillis() / 1000L % 1000000L);
        lastId = (id > lastId) ? id : lastId + 1;
        return lastId;
    }
}
