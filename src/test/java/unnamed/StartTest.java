/*
 * Tests start-up. The canvas must be shown with default settings, the GPS command and track
 * recording on, and the backlight must be raised to 100. A cache selected before saving must come
 * back as the active target of a new Display after settings are reloaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class StartTest {

    @Test
    public void startLoadsSettingsAndPackBuildsTheCanvasAndRunsTheBacklight() throws Exception {
        Display canvas = Phone.start();
        assertSame(canvas, Phone.current());
        assertEquals(0, Settings.language);
        assertNotNull(Phone.find(canvas, "Connect GPS"));
        assertTrue(canvas.track.recording);
        // The DeviceControl stub keeps the last level passed to setLights, which lets the test
        // poll it here.
        Phone.waitFor(() -> DeviceControl.level == 100, 3000);

        // A run with the lights kept on never switches them off on its way.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stub prints each setLights call as "backlight <num> <level>", so standard output is
        // captured to see every level set; the finally block restores it even if run throws.
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new BacklightTask().run();
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("backlight 0 100"));
        assertFalse(printed.toString().contains("backlight 0 0"));
    }

    @Test
    public void savedSelectionsComeBackAtTheNextStart() throws Exception {
        Display canvas = Phone.start();
        GeoCache caches = new GeoCache((byte) 2);
        caches.addWaypoint(new Waypoint(55.7, 37.6, 0, "home"));
        // The cache is stored first so that its id exists; the id is then saved as the selection
        // and reset to -1, so only the reload can restore it.
        canvas.store.save(caches);
        Settings.selectedCache = caches.id;
        canvas.store.saveSettings();
        Settings.selectedCache = -1;

        new DataStore().loadSettings();
        Display next = new Display();
        assertEquals("home", next.activeObject.getTarget().name);
    }
}
