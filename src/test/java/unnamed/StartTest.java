package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;
import org.junit.Test;

public class StartTest {

    @Test
    public void startLoadsSettingsAndPackBuildsTheCanvasAndRunsTheBacklight() throws Exception {
        Display canvas = Phone.start();
        assertSame(canvas, Phone.current());
        assertEquals(0, Settings.displayMode);
        assertNotNull(Phone.find(canvas, "Connect GPS"));
        assertTrue(canvas.backLayer.recording);
        Phone.waitFor(() -> DeviceControl.level == 100, 3000);
    }

    @Test
    public void savedSelectionsComeBackAtTheNextStart() throws Exception {
        Display canvas = Phone.start();
        GeoCache caches = new GeoCache((byte) 2);
        caches.addWaypoint(new Waypoint(55.7, 37.6, 0, "home"));
        canvas.gameState.save(caches);
        Settings.selectedCache = caches.id;
        canvas.gameState.saveSettings();
        Settings.selectedCache = -1;

        new DataStore().loadSettings();
        Display next = new Display();
        assertEquals("home", next.activeScreen.getTarget().name);
    }
}
