package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void starOpensThePopupWhoseItemsActAndRelabel() throws Exception {
        Display canvas = Phone.start();
        boolean centre = Settings.autoCenter;
        Phone.press(42);
        Phone.press(50);
        assertEquals(!centre, Settings.autoCenter);
        assertEquals(centre ? "2 - Auto-centre: off" : "2 - Auto-centre: on", canvas.statusText);

        Settings.setOption((byte) 1, (byte) 0);
        Phone.press(49);
        Phone.press(49);
        assertEquals(1, Settings.getOption((byte) 1));
        assertEquals("1 - Grid: on", canvas.statusText);
        Phone.press(42);
        byte page = Display.page;
        Phone.press(50);
        assertTrue(page != Display.page);
    }

    @Test
    public void theActiveObjectSubmenuMovesItsTarget() throws Exception {
        Display canvas = Phone.start();
        canvas.activeObject = new GeoCache((byte) 1);
        canvas.activeObject.addWaypoint(new Waypoint(50.0, 10.0, 0, "start"));
        canvas.activeObject.addWaypoint(new Waypoint(50.1, 10.0, 0, "end"));
        Phone.press(42);
        Phone.press(51);
        Phone.press(51);
        assertEquals("start", canvas.activeObject.getTarget().name);
        Phone.press(49);
        assertEquals("end", canvas.activeObject.getTarget().name);
        Phone.press(42);
    }

    @Test
    public void holdingStarHidesTheCommandsAndLocksTheKeys() throws Exception {
        Display canvas = Phone.start();
        canvas.keyPressed(42);
        Thread.sleep(100);
        canvas.keyRepeated(42);
        canvas.keyReleased(42);
        assertNull(Phone.find(canvas, "Connect GPS"));
        Phone.waitFor(() -> Display.showLockMark, 1000);
        byte page = Display.page;
        Phone.press(50);
        assertEquals(page, Display.page);

        canvas.keyPressed(42);
        Thread.sleep(100);
        canvas.keyRepeated(42);
        canvas.keyReleased(42);
        assertNotNull(Phone.find(canvas, "Connect GPS"));
        Phone.press(50);
        assertTrue(page != Display.page);
    }
}
