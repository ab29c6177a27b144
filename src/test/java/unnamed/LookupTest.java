/*
 * Starts a local GeoServer with three caches and sets a fix next to two of them. It then checks
 * that the Geocache lookup command makes the returned caches the active object, nearest first,
 * with their type and code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import server.GeoServer;

public class LookupTest {

    @Test
    public void theLookupPutsTheNearbyCachesOnTheMapAsTheActiveObject() throws Exception {
        File points = File.createTempFile("caches", ".txt");
        FileWriter w = new FileWriter(points);
        // Each line holds name, latitude, longitude, type and code. far lies about a degree away
        // and is expected to be left out.
        w.write("far,56.50,38.50,1,1001\nnear,55.751,37.611,2,1002\nnearest,55.7501,37.6101,3,1003\n");
        w.close();
        GeoServer server = GeoServer.start(0, points.getPath());
        Display canvas = Phone.start();
        new Event("comm:COM0", false).parse(Phone.gga(55.75, 37.61, 150.0));
        Settings.lookupServer = "http://127.0.0.1:" + server.getPort() + "/";

        Phone.command("Back");
        Phone.select("Geocache lookup");
        // The lookup result is recognised by its name starting with GC.
        Phone.waitFor(() -> canvas.activeObject != null && canvas.activeObject.name.startsWith("GC"), 5000);
        assertEquals(2, canvas.activeObject.points.size());
        Waypoint first = (Waypoint) canvas.activeObject.points.elementAt(0);
        assertEquals("nearest", first.name);
        assertEquals(3, first.type);
        assertEquals(1003L, first.code);
        server.close();
    }
}
