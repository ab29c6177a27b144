/*
 * Builds a Form that lists the current fix, the trip statistics, the loaded track, the active
 * object and the stored objects of types 1 to 3, then shows it. generateReport reads shared static
 * state from Event and the fields of Display.instance. Each row goes through add, which looks up
 * the row label by its string key. A fresh, stateless ReportTool listens for the form's single
 * Back command, and choosing it hands control to Display.showCurrent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A report of what the program holds: the position, the trip statistics, the shown objects and
 * the objects in the record store.
 */
public final class ReportTool implements CommandListener {

    public static void generateReport() {
        Form form = new Form(Strings.get(366));
        // Each coordinate formatter takes all three fix values, and the two results share one row,
        // separated by a space.
        add(form, 151, Defaults.formatLatitude(Event.latitude, Event.longitude, Event.altitude) + " "
                + Defaults.formatLongitude(Event.latitude, Event.longitude, Event.altitude));
        add(form, 220, Defaults.formatAltitude(Event.altitude));
        add(form, 248, Defaults.formatValue(Event.distanceTotal) + " " + Strings.get(249));
        add(form, 93, Defaults.formatSpeed(Event.speedMax));
        add(form, 154, Defaults.formatSpeed(Event.speedMovingAverage));
        Display canvas = Display.instance;
        // The track row is left out when no track is loaded; otherwise it shows the track's name,
        // formatted length and point count.
        if (canvas.track != null) {
            add(form, 128, canvas.track.name + ", " + Defaults.formatDistance(canvas.track.length()) + ", "
                    + canvas.track.points.size());
        }
        if (canvas.activeObject != null) {
            add(form, 370, canvas.activeObject.name + ", " + canvas.activeObject.points.size());
        }
        // Types 1 to 3 get one row each, and typeKeys is indexed from 0, hence type - 1.
        // DataStore.list fills both vectors, but only the header labels are used, joined with ",
        // ". One stored route named picnic gives "Route: 1: picnic", and an empty type gives "0:
        // ".
        for (byte type = 1; type <= 3; type++) {
            Vector ids = new Vector();
            Vector headers = new Vector();
            DataStore.list(type, ids, headers);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < headers.size(); i++) {
                sb.append((i > 0) ? ", " : "").append(((ItemRecord) headers.elementAt(i)).label);
            }
            add(form, AppController.typeKeys[type - 1], headers.size() + ": " + sb.toString());
        }
        form.addCommand(new Command(Strings.get(3), Command.BACK, 1));
        form.setCommandListener(new ReportTool());
        Display.setCurrent(form);
    }

    /**
     * The label is the looked-up text plus ": ", and a newline string follows each item so the
     * rows stack.
     */
    private static void add(Form form, int key, String text) {
        form.append(new StringItem(Strings.get(key) + ": ", text));
        form.append("\n");
    }

    /**
     * Any command on the form returns through Display.showCurrent.
     */
    public final void commandAction(Command c, Displayable d) {
        Display.showCurrent();
    }
}
