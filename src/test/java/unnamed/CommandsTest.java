/*
 * Drives the screen flow through commands. Back on the canvas opens the list titled Menu, and that
 * list's Back returns to the canvas. Navigation lists the stored objects, and choosing one makes
 * it the active object on the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import org.junit.Test;

public class CommandsTest {

    @Test
    public void backOpensTheMenuAndItsBackComesToTheCanvas() throws Exception {
        Display canvas = Phone.start();
        Phone.command("Back");
        Phone.waitFor(() -> Phone.current() instanceof List, 3000);
        assertEquals("Menu", Phone.current().getTitle());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
    }

    @Test
    public void theObjectListShowsTheChosenStoredObjectOnTheMap() throws Exception {
        Display canvas = Phone.start();
        GeoCache route = new GeoCache((byte) 1);
        route.name = "to the lake";
        route.addWaypoint(new Waypoint(55.0, 37.0, 0, "a"));
        route.addWaypoint(new Waypoint(55.1, 37.1, 0, "b"));
        canvas.store.save(route);

        Phone.command("Navigation");
        // The entry reads type, name and point count, and select matches it by prefix.
        Phone.select("Route: to the lake (2)");
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
        assertEquals(route.id, canvas.activeObject.id);
        // The chosen route becomes active, with its last waypoint, b, as the target.
        assertEquals("b", canvas.activeObject.getTarget().name);
    }
}
