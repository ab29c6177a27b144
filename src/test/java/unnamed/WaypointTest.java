/*
 * Tests the waypoint form. Holding 5 opens the form, and Save stores the waypoint and makes it the
 * target. Back in the form removes the point that was just added. A long tap on the map centre
 * opens the form too, and its offset fields move the point by a distance and bearing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class WaypointTest {

    private static Form openForm() throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof Form, 3000);
        return (Form) Phone.current();
    }

    /**
     * Counts waypoints with the given name across every stored record of type 2, loading each
     * listed id in turn.
     */
    private static int stored(String name) {
        Vector ids = new Vector();
        Vector headers = new Vector();
        DataStore.list((byte) 2, ids, headers);
        int points = 0;
        for (int i = 0; i < ids.size(); i++) {
            GeoCache g = DataStore.load(((Integer) ids.elementAt(i)).intValue(), (byte) 2);
            for (int j = 0; j < g.points.size(); j++) {
                points += name.equals(((Waypoint) g.points.elementAt(j)).name) ? 1 : 0;
            }
        }
        return points;
    }

    @Test
    public void holding5OpensTheFormAndSaveStoresTheWaypoint() throws Exception {
        Display canvas = Phone.start();
        Phone.hold(Canvas.KEY_NUM5);
        Form form = openForm();
        ((TextField) form.get(0)).setString("camp");
        Phone.command("Save");
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
        assertEquals("camp", canvas.activeObject.getTarget().name);
        assertEquals(1, stored("camp"));
    }

    @Test
    public void backInTheFormDropsTheWaypoint() throws Exception {
        Display canvas = Phone.start();
        Phone.hold(Canvas.KEY_NUM5);
        openForm();
        // Takes the point count while the form is open, after the hold has already added the new
        // point; Back should then remove exactly that one.
        int before = (canvas.activeObject == null) ? 0 : canvas.activeObject.points.size();
        Phone.command("Back");
        assertEquals(before - 1, canvas.activeObject.points.size());
    }

    @Test
    public void aLongTapMarksTheMapCentreAndTheFormCanMoveIt() throws Exception {
        Display canvas = Phone.start();
        if (Display.followGps) {
            Phone.press(Canvas.KEY_NUM5);
        }
        // Gives the expected position of the map centre, worked out from the current offsets and
        // zoom level.
        double lat = Defaults.yToLat(Display.offsetY, canvas.zoomLevel);
        double lon = Defaults.xToLon(Display.offsetX, canvas.zoomLevel);
        canvas.pointerPressed(Display.centerX, Display.centerY);
        // Holds the pointer for 1.6 s, so the press is handled as a long tap and not as a plain
        // tap.
        Thread.sleep(1600);
        canvas.pointerReleased(Display.centerX, Display.centerY);
        Form form = openForm();
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        ((TextField) form.get(2)).setString("1000");
        ((TextField) form.get(3)).setString("90");
        Phone.command("Save");
        Waypoint w = canvas.activeObject.getTarget();
        assertTrue(w.name.startsWith("WP #"));
        assertEquals(lat, w.lat, 1e-6);
        // The expected eastward shift is an arc of 1.0/EARTH_RADIUS radians, divided by cos(lat)
        // because meridians draw closer away from the equator; at 60 degrees latitude the shift in
        // degrees is twice as large as at the equator.
        assertEquals(lon + Math.toDegrees(1.0 / GeoCache.EARTH_RADIUS) / Math.cos(Math.toRadians(lat)), w.lon, 1e-6);
    }
}
