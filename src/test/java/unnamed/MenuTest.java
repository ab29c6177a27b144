/*
 * Tests the '*' popup menu and the key lock. Star opens the popup, and a number key runs that
 * item, which changes a setting and shows the item's new label as the canvas status text. Item 3
 * opens a submenu for the active object. Holding star hides the commands and makes page keys do
 * nothing until star is held again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class MenuTest {

    @Test
    public void starOpensThePopupWhoseItemsActAndRelabel() throws Exception {
        Display canvas = Phone.start();
        boolean centre = Settings.autoCenter;
        Phone.press(Canvas.KEY_STAR);
        // Item 2 toggles Settings.autoCenter, and the status text shows the new state.
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(!centre, Settings.autoCenter);
        assertEquals(centre ? "2 - Auto-centre: off" : "2 - Auto-centre: on", canvas.statusText);

        // The popup stays open after an item, so the following 1 presses act on it; starting
        // option 1 from 0, two presses leave it at 1.
        Settings.setOption((byte) 1, (byte) 0);
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(1, Settings.getOption((byte) 1));
        assertEquals("1 - Grid: on", canvas.statusText);
        // Star closes the popup, after which key 2 turns the page again.
        Phone.press(Canvas.KEY_STAR);
        byte page = Display.page;
        Phone.press(Canvas.KEY_NUM2);
        assertTrue(page != Display.page);
    }

    @Test
    public void theActiveObjectSubmenuMovesItsTarget() throws Exception {
        Display canvas = Phone.start();
        canvas.activeObject = new GeoCache((byte) 1);
        canvas.activeObject.addWaypoint(new Waypoint(50.0, 10.0, 0, "start"));
        canvas.activeObject.addWaypoint(new Waypoint(50.1, 10.0, 0, "end"));
        Phone.press(Canvas.KEY_STAR);
        // Item 3 opens the active-object submenu, where 3 steps the target back from end to start
        // and 1 steps it forward again.
        Phone.press(Canvas.KEY_NUM3);
        Phone.press(Canvas.KEY_NUM3);
        assertEquals("start", canvas.activeObject.getTarget().name);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals("end", canvas.activeObject.getTarget().name);
        Phone.press(Canvas.KEY_STAR);
    }

    @Test
    public void holdingStarHidesTheCommandsAndLocksTheKeys() throws Exception {
        Display canvas = Phone.start();
        canvas.keyPressed(Canvas.KEY_STAR);
        Thread.sleep(100);
        // A repeat between press and release makes this a hold of star rather than a short press.
        canvas.keyRepeated(Canvas.KEY_STAR);
        canvas.keyReleased(Canvas.KEY_STAR);
        assertNull(Phone.find(canvas, "Connect GPS"));
        // The lock mark appears later, so the test waits for it; while the keys are locked, key 2
        // leaves the page unchanged.
        Phone.waitFor(() -> Display.showLockMark, 1000);
        byte page = Display.page;
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(page, Display.page);

        canvas.keyPressed(Canvas.KEY_STAR);
        Thread.sleep(100);
        canvas.keyRepeated(Canvas.KEY_STAR);
        canvas.keyReleased(Canvas.KEY_STAR);
        assertNotNull(Phone.find(canvas, "Connect GPS"));
        Phone.press(Canvas.KEY_NUM2);
        assertTrue(page != Display.page);
    }
}
