/*
 * Starts MicroEmulator headless, with an in-memory record store and the file-system
 * implementation, then acts as a user would. It presses and holds keys on Display.instance, paints
 * into an offscreen Image and runs commands and list entries through the listeners the screens
 * registered. It also builds NMEA sentences with valid checksums. Displayable's command list and
 * listener are reached through its private methods by reflection. waitFor polls every 20 ms, and
 * each step that depends on another thread goes through it.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Runs the program in MicroEmulator (headless, record store in memory) and works its keys,
 * pointer and commands the way a user would.
 */
final class Phone {

    interface Condition {
        boolean met() throws Exception;
    }

    static Display start() throws Exception {
        // Later calls reuse the running midlet and only bring the canvas back, so all tests share
        // one Display and its static state.
        if (Display.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--impl",
                    "org.microemu.cldc.file.FileSystem", "unnamed.MainMidlet"});
            waitFor(() -> Display.instance != null && Display.display.getCurrent() == Display.instance, 10000);
        }
        Display.showCurrent();
        waitFor(() -> current() == Display.instance, 3000);
        return Display.instance;
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                // The timeout message names the screen shown at that moment, telling where the
                // flow stopped.
                throw new AssertionError("timed out on " + current());
            }
            Thread.sleep(20);
        }
    }

    static Displayable current() {
        return Display.display.getCurrent();
    }

    /**
     * Press and release with no repeat in between is a short press.
     */
    static void press(int keyCode) {
        Display.instance.keyPressed(keyCode);
        Display.instance.keyReleased(keyCode);
    }

    /** Holds a key long enough for its hold action. */
    static void hold(int keyCode) throws Exception {
        Display.instance.keyPressed(keyCode);
        Thread.sleep(1350);
        // The repeat call between press and release, after the wait, marks the key as held.
        Display.instance.keyRepeated(keyCode);
        Display.instance.keyReleased(keyCode);
    }

    static Image paint() {
        // Paints the canvas straight into a screen-sized image, outside the emulator's display.
        Image image = Image.createImage(Display.instance.getWidth(), Display.instance.getHeight());
        Display.instance.paint(image.getGraphics());
        return image;
    }

    private static Object call(Displayable d, String method) throws Exception {
        // Looks up a method declared on Displayable itself, by name and with no parameters.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(d);
    }

    static Command find(Displayable d, String label) throws Exception {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // The first command with exactly this label wins; the method returns null when none
            // matches.
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Chooses the command with this label on the screen shown now. */
    static void command(String label) throws Exception {
        // Waits for the command to appear, then calls the listener directly on the calling thread.
        waitFor(() -> find(current(), label) != null, 3000);
        Displayable d = current();
        ((CommandListener) call(d, "getCommandListener")).commandAction(find(d, label), d);
    }

    /** Chooses an entry of the list shown now. */
    static void select(String entry) throws Exception {
        waitFor(() -> current() instanceof List, 3000);
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // The first entry that starts with the given text is chosen, so a prefix without the
            // point count is enough.
            if (list.getString(i).startsWith(entry)) {
                list.setSelectedIndex(i, true);
                // The list's select command is read from List's private selCommand field and
                // passed to the listener, as a choice in the list would pass it.
                java.lang.reflect.Field select = List.class.getDeclaredField("selCommand");
                select.setAccessible(true);
                ((CommandListener) call(list, "getCommandListener")).commandAction((Command) select.get(list), list);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** An NMEA sentence with its checksum. */
    static String nmea(String body) {
        // The checksum is the XOR of every character between '$' and '*', written as two
        // upper-case hex digits.
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format("%02X", sum);
    }

    private static String degrees(double v, int width) {
        double a = Math.abs(v);
        int d = (int) a;
        // Whole degrees are zero-padded to width, 2 for latitude and 3 for longitude, followed by
        // minutes with four decimals. 55.75 gives 5545.0000, and 37.61 gives 03736.6000.
        return String.format("%0" + width + "d%07.4f", d, (a - d) * 60.0);
    }

    /** A GGA fix with 7 satellites. */
    static String gga(double lat, double lon, double altitude) {
        // Fix quality 1, 07 satellites, HDOP 1.0 and the altitude in metres. A negative coordinate
        // becomes S or W with its absolute value.
        return nmea("GPGGA,120000.00," + degrees(lat, 2) + (lat < 0 ? ",S," : ",N,") + degrees(lon, 3) + (lon < 0 ? ",W," : ",E,")
                + "1,07,1.0," + altitude + ",M,14.6,M,,");
    }

    static String rmc(double knots, double course) {
        // A fixed position with status A, where knots and course fill the speed and track fields.
        return nmea("GPRMC,120000.00,A,5544.9580,N,03736.7080,E," + knots + "," + course + ",180524,,,A");
    }
}
