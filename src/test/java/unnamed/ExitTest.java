/*
 * Checks that Exit asks for confirmation first and that No returns to the canvas. Yes pauses the
 * canvas, clears AppController.instance and persists both the settings and the recorded track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksThenSavesEverythingAndEndsTheMidlet() throws Exception {
        Display canvas = Phone.start();
        Event session = new Event("comm:COM0", false);
        // An RMC sentence followed by two GGA fixes puts two points into the canvas's track.
        session.parse(Phone.rmc(10.0, 0.0));
        session.parse(Phone.gga(50.0, 10.0, 100.0));
        session.parse(Phone.gga(50.01, 10.0, 100.0));
        GeoCache track = canvas.track;
        assertEquals(2, track.points.size());
        Settings.userName = "leaving";
        Settings.keepTracks = false;

        Phone.command("Exit");
        Phone.waitFor(() -> Phone.current() instanceof Form, 3000);
        Phone.command("No");
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
        Phone.command("Exit");
        Phone.command("Yes");
        Phone.waitFor(() -> AppController.instance == null, 10000);
        assertTrue(Display.paused);

        // Blanking the name before reloading shows that loadSettings reads the saved value. The
        // saved recording id, and a new Display that finds both points, show the track was kept
        // even with keepTracks off.
        Settings.userName = "";
        new DataStore().loadSettings();
        assertEquals("leaving", Settings.userName);
        assertEquals(track.id, Settings.recordingId);
        assertEquals(2, new Display().track.points.size());
    }
}
