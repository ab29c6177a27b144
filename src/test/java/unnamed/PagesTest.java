/*
 * Tests the data pages. Key 2 walks nine pages in a fixed, non-numeric order and wraps to the
 * first, and key 8 steps back. Each page must paint more than 100 lit pixels. On page 5, the right
 * and left keys step statisticsSet, and key 0 resets the statistic shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class PagesTest {

    private static int litPixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int lit = 0;
        for (int i = 0; i < rgb.length; i++) {
            // A pixel counts as lit when its RGB part, with alpha masked off, is not black.
            lit += ((rgb[i] & 0xffffff) != 0) ? 1 : 0;
        }
        return lit;
    }

    @Test
    public void keys2And8WalkTheNinePagesAndEachDraws() throws Exception {
        Phone.start();
        // Page 9 comes after 4, and 7 comes before 6.
        byte[] order = {1, 2, 3, 4, 9, 5, 7, 6, 8};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], Display.page);
            assertTrue(litPixels(Phone.paint()) > 100);
            Phone.press(Canvas.KEY_NUM2);
        }
        assertEquals(1, Display.page);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(8, Display.page);
    }

    @Test
    public void rightStepsTheVariantAndKey0ResetsTheShownStatistic() throws Exception {
        Display canvas = Phone.start();
        while (Display.page != 5) {
            Phone.press(Canvas.KEY_NUM2);
        }
        int right = canvas.getKeyCode(Canvas.RIGHT);
        Phone.press(right);
        Phone.press(right);
        assertEquals(2, Display.statisticsSet);
        Event.speedMax = 50.0F;
        Phone.press(Canvas.KEY_NUM0);
        // Key 0 clears the maximum speed shown with this variant.
        assertEquals(0.0F, Event.speedMax, 0.0F);

        Phone.press(canvas.getKeyCode(Canvas.LEFT));
        Phone.press(canvas.getKeyCode(Canvas.LEFT));
        Phone.press(canvas.getKeyCode(Canvas.LEFT));
        // Three left steps from 2 end at 9, so stepping left wraps to the top.
        assertEquals(9, Display.statisticsSet);
    }
}
