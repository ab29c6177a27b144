/*
 * Tests the Import screen and the Report form, both reached from the menu. The import test writes
 * a points file into the emulator's file system, browses to it and imports it. It then checks the
 * resulting waypoint object on the map and in the record store. The report test joins the label
 * and text of every StringItem on the Report form and searches that text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class ImportReportTest {

    @Test
    public void anImportedFileBecomesAStoredWaypointObjectOnTheMap() throws Exception {
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/other");
        folder.mkdirs();
        FileWriter w = new FileWriter(new File(folder, "points.txt"));
        // Resource skips the '#' line, and it also skips "not a point", whose missing fields fail
        // to parse. The spaced fields of tower are trimmed, so two waypoints result.
        w.write("# name,lat,lon\nbridge,55.70,37.50\nnot a point\ntower, 55.80 , 37.60\n");
        w.close();
        Display canvas = Phone.start();
        Phone.command("Back");
        Phone.select("Import");
        Phone.waitFor(() -> Phone.current() instanceof ImportScreen, 3000);
        ((TextField) ((Form) Phone.current()).get(0)).setString("c/other/");
        Phone.command("Browse");
        Phone.select("c/other/points.txt");
        Phone.waitFor(() -> Phone.current() instanceof ImportScreen, 3000);
        Phone.command("Import");
        // The object is named after the file, taking the text after the last '/'.
        Phone.waitFor(() -> canvas.activeObject != null && "points.txt".equals(canvas.activeObject.name), 5000);
        assertEquals(2, canvas.activeObject.points.size());
        // The target is the last point added, tower at 55.80.
        assertEquals(55.80, canvas.activeObject.getTarget().lat, 1e-9);
        // Loading the object back from DataStore as type 2 shows it was stored, not only shown on
        // the map.
        assertEquals("tower", DataStore.load(canvas.activeObject.id, (byte) 2).getTarget().name);
    }

    @Test
    public void theReportShowsTheStatisticsAndTheStoredObjects() throws Exception {
        Display canvas = Phone.start();
        GeoCache route = new GeoCache((byte) 1);
        route.name = "picnic";
        canvas.store.save(route);
        // Set before the report is opened, because the report reads the value when it is built;
        // 12.34 shows as 12.3 km.
        Event.distanceTotal = 12.34F;
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
        Phone.command("Back");
        Phone.select("Report");
        Phone.waitFor(() -> Phone.current() instanceof Form, 3000);
        Form report = (Form) Phone.current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < report.size(); i++) {
            if (report.get(i) instanceof StringItem) {
                // Label and text joined give the row text, for example "Route: " plus "1: picnic".
                text.append(((StringItem) report.get(i)).getLabel()).append(((StringItem) report.get(i)).getText()).append('\n');
            }
        }
        assertTrue(text.toString(), text.indexOf("Route: 1: picnic\n") >= 0);
        assertTrue(text.toString(), text.indexOf("Total distance: 12.3 km\n") >= 0);
    }
}
