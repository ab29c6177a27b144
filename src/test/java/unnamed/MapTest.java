/*
 * Tests map navigation on the canvas. Keys 1 and 3 change detailLevel at once, and zoomLevel
 * follows later. Levels stay within 1 to 20. Direction keys and pointer drags move the static
 * offsets, and there is a zoom-in touch button. freeMap first turns off GPS following, because the
 * panning checks read the offsets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class MapTest {

    /** Key 5 switches the map between following the GPS and free panning. */
    private static void freeMap() {
        // Key 5 toggles following, so it is pressed only when following is on.
        if (Display.followGps) {
            Phone.press(Canvas.KEY_NUM5);
        }
        assertTrue(!Display.followGps);
    }

    @Test
    public void keys1And3ZoomAndTheLevelIsAppliedLater() throws Exception {
        Display canvas = Phone.start();
        Phone.press(Canvas.KEY_NUM1);
        // A press changes detailLevel at once, and zoomLevel catches up when the delayed zoom task
        // runs. The test therefore waits for the two to agree before it starts.
        Phone.waitFor(() -> canvas.zoomLevel == canvas.detailLevel, 3000);
        int level = canvas.zoomLevel;
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(level + 1, canvas.detailLevel);
        assertEquals(level, canvas.zoomLevel);
        Phone.waitFor(() -> canvas.zoomLevel == level + 1, 3000);
        // Two presses of 3 from level + 1 give level - 1.
        Phone.press(Canvas.KEY_NUM3);
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(level - 1, canvas.detailLevel);
    }

    @Test
    public void zoomStaysWithinLevels1To20() throws Exception {
        Display canvas = Phone.start();
        // 25 presses go past the range in each direction, so ending at 20 and at 1 shows the
        // clamp.
        for (int i = 0; i < 25; i++) {
            Phone.press(Canvas.KEY_NUM1);
        }
        assertEquals(20, canvas.detailLevel);
        for (int i = 0; i < 25; i++) {
            Phone.press(Canvas.KEY_NUM3);
        }
        assertEquals(1, canvas.detailLevel);
    }

    @Test
    public void directionKeysPanOnceKey5FreesTheMapAndTheMotionThreadKeepsMoving() throws Exception {
        System.setProperty("nmea.file", new java.io.File("stubs/data/track.nmea").getPath());
        Display canvas = Phone.start();
        Settings.receiverUrl = "comm:COM0";
        canvas.createSession();
        Phone.waitFor(() -> Event.satelliteCount > 1, 5000);
        freeMap();
        int x = Display.offsetX;
        // With setting 7 off, one direction press pans by one pixel. With it on, a held key keeps
        // moving the map until it is released.
        Settings.setEnabled((byte) 7, false);
        Phone.press(canvas.getKeyCode(Canvas.LEFT));
        Phone.paint();
        assertEquals(x - 1, Display.offsetX);

        Settings.setEnabled((byte) 7, true);
        int y = Display.offsetY;
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        // keyPressed without keyReleased holds the key down; the offset must grow by more than 10.
        Phone.waitFor(() -> Display.offsetY > y + 10, 3000);
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
    }

    @Test
    public void dragPansAndATapCentresTheTappedPoint() throws Exception {
        Display canvas = Phone.start();
        freeMap();
        int x = Display.offsetX;
        // Dragging 20 pixels to the right moves offsetX by -20.
        canvas.pointerPressed(10, 10);
        canvas.pointerDragged(30, 10);
        assertEquals(x - 20, Display.offsetX);
        canvas.pointerReleased(30, 10);

        x = Display.offsetX;
        // A press and release at the same spot is a tap, and tapping 15 pixels left of centre
        // moves offsetX by -15.
        canvas.pointerPressed(Display.centerX - 15, 10);
        canvas.pointerReleased(Display.centerX - 15, 10);
        assertEquals(x - 15, Display.offsetX);
    }

    @Test
    public void touchButtonZoomsIn() throws Exception {
        Display canvas = Phone.start();
        int level = canvas.detailLevel;
        Phone.paint();
        // Presses the middle of the zoom-in button, at its stored position plus half of
        // buttonSize.
        canvas.pointerPressed(canvas.zoomInButtonX + canvas.buttonSize / 2, canvas.zoomInButtonY + canvas.buttonSize / 2);
        assertEquals(level + 1, canvas.detailLevel);
    }
}
