/*
 * Tests the GPS session: reading a sentence file through the Connect GPS command, the reconnect
 * countdown after the stream ends, how Event.parse fills the shared static fix and drops bad
 * sentences, and satellite sounds depending on Settings.showAlerts. The nmea.file property names
 * the file of sentences the session reads. It is set before the session starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class GpsTest {

    /**
     * Writes each sentence with CRLF line endings to a new temp file and returns its path.
     */
    private static String receiverFile(String... sentences) throws Exception {
        File file = File.createTempFile("gps", ".nmea");
        FileWriter w = new FileWriter(file);
        for (String s : sentences) {
            w.write(s + "\r\n");
        }
        w.close();
        return file.getPath();
    }

    @Test
    public void connectCommandStartsASessionThatReadsTheReceiverAndDisconnectEndsIt() throws Exception {
        System.setProperty("nmea.file", new File("stubs/data/track.nmea").getPath());
        Display canvas = Phone.start();
        // Ends any session left over from an earlier test, so the canvas offers Connect GPS.
        canvas.setSessionActive(false);
        Phone.command("Connect GPS");
        Phone.select("COM0");
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
        // Waits until both GGA data (seven satellites) and RMC data (a speed) have been parsed.
        Phone.waitFor(() -> Event.satelliteCount == 7 && Event.speed > 0.0F, 5000);
        assertEquals(55.749, Event.latitude, 0.01);
        assertEquals(37.612, Event.longitude, 0.01);
        assertTrue(Event.altitude > 140.0F && Event.altitude < 180.0F);
        assertTrue(Event.statsValid);

        Phone.command("Disconnect GPS");
        // After disconnecting, the command is labelled Connect GPS again and the satellite count
        // is back to 0.
        assertNotNull(Phone.find(canvas, "Connect GPS"));
        assertEquals(0, Event.satelliteCount);
    }

    @Test
    public void aCutStreamCountsDownAndReconnects() throws Exception {
        // A file holding only one sentence runs out at once, and the session then starts its
        // reconnect countdown.
        System.setProperty("nmea.file", receiverFile(Phone.gga(55.75, 37.61, 150.0)));
        Display canvas = Phone.start();
        Settings.receiverUrl = "comm:COM0";
        canvas.createSession();
        Phone.waitFor(() -> canvas.reconnectCountdown != null, 5000);
        TimeoutTask countdown = canvas.reconnectCountdown;
        // The countdown starts near 30 seconds. Setting remaining to 0 makes the task's next run
        // restart the session, which installs a different countdown task.
        assertEquals(30000L, countdown.remaining, 2000L);
        countdown.remaining = 0L;
        Phone.waitFor(() -> canvas.reconnectCountdown != countdown && canvas.reconnectCountdown != null, 5000);
        canvas.setSessionActive(false);
    }

    @Test
    public void sentencesFillTheFixAndBrokenOnesAreDropped() throws Exception {
        Phone.start();
        Event session = new Event("comm:COM0", false);
        session.parse(Phone.rmc(10.0, 90.0));
        session.parse(Phone.gga(-33.5, -70.25, 512.0));
        assertEquals(-33.5, Event.latitude, 1e-6);
        assertEquals(-70.25, Event.longitude, 1e-6);
        assertEquals(512.0F, Event.altitude, 0.0F);
        // 10 knots become 18.52 at 1.852 per knot, and the RMC course of 90 becomes the heading.
        assertEquals(18.52F, Event.speed, 0.001F);
        assertEquals(90, Event.headingDegrees);

        String good = Phone.gga(10.0, 20.0, 5.0);
        // The same sentence with its last checksum character replaced by '0' must leave the
        // latitude at -33.5.
        session.parse(good.substring(0, good.length() - 1) + "0");
        assertEquals(-33.5, Event.latitude, 1e-6);
        // A GGA with fix quality 0 and no satellites sets the count to 0 but keeps the previous
        // position.
        session.parse(Phone.nmea("GPGGA,120001.00,1000.000,N,02000.000,E,0,00,,,M,,M,,"));
        assertEquals(0, Event.satelliteCount);
        assertEquals(-33.5, Event.latitude, 1e-6);
    }

    @Test
    public void theSessionPlaysTheSatelliteSoundsOnlyWithAlertsOn() throws Exception {
        Phone.start();
        // SoundPlayer's private lastPlayMillis is read by reflection to tell whether a sound was
        // played.
        java.lang.reflect.Field lastPlay = SoundPlayer.class.getDeclaredField("lastPlayMillis");
        lastPlay.setAccessible(true);
        Event session = new Event("comm:COM0", false);
        String noFix = Phone.nmea("GPGGA,120001.00,1000.000,N,02000.000,E,0,00,,,M,,M,,");
        // A no-fix sentence comes before each fix, so both cases start from the same state.
        session.parse(noFix);
        Settings.showAlerts = false;
        lastPlay.setLong(null, 0L);
        session.parse(Phone.gga(10.0, 20.0, 5.0));
        assertEquals(0L, lastPlay.getLong(null));

        session.parse(noFix);
        Settings.showAlerts = true;
        session.parse(Phone.gga(10.0, 20.0, 5.0));
        assertTrue(lastPlay.getLong(null) > 0L);
    }
}
