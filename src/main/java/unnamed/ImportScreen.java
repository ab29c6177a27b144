/*
 * Both commands do their file work on a thread started from commandAction, not in the listener
 * itself. Import saves the typed path's folder into Settings.importDir, hands the path to
 * FileLoader and reports loader.result either as an error or as the object's name and point count.
 * Browse opens the folder with FileConnection and passes its entries, each prefixed with the
 * folder, to a ChoiceList bound to pathField.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Import of a points file from the phone's file system (name,latitude,longitude per line): the
 * path is typed or picked from the files of its folder, and the points become a waypoint object.
 */
public final class ImportScreen extends Form implements CommandListener, Runnable {

    /**
     * Starts from Settings.importDir, which run() sets to the folder of the last import.
     */
    private TextField pathField = new TextField(Strings.get(358), Settings.importDir, 200, TextField.ANY);
    private Command importCommand = new Command(Strings.get(357), Command.OK, 1);
    private Command browseCommand = new Command(Strings.get(359), Command.ITEM, 2);
    private Command backCommand = new Command(Strings.get(3), Command.BACK, 3);

    public ImportScreen() {
        super(Strings.get(357));
        append(pathField);
        addCommand(importCommand);
        addCommand(browseCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == importCommand) {
            // The load runs in run() on its own thread, so commandAction returns at once.
            new Thread(this).start();
        } else if (c == browseCommand) {
            new Thread(new Runnable() {
                public void run() {
                    browse();
                }
            }).start();
        } else {
            Display.showCurrent();
        }
    }

    /** Lists the folder of the typed path; the chosen name completes the path. */
    private void browse() {
        String path = pathField.getString();
        // Keeps everything up to and including the last slash: for "a/b/c.txt" the folder is
        // "a/b/"; with no slash lastIndexOf gives -1 and the folder is empty.
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
            try {
                Enumeration names = fc.list();
                java.util.Vector paths = new java.util.Vector();
                while (names.hasMoreElements()) {
                    paths.addElement(folder + names.nextElement());
                }
                Display.setCurrent(new ChoiceList(pathField, this, paths.elements(), folder));
            } finally {
                // The connection is closed whether the listing succeeds or building the ChoiceList
                // throws.
                fc.close();
            }
        } catch (Throwable t) {
            // Any Throwable is shown as an error alert that returns to this form.
            Display.showMessage(Strings.get(357), t.toString(), AlertType.ERROR, this);
        }
    }

    public final void run() {
        String path = pathField.getString();
        // The folder is remembered before loading, so it is kept even when the load fails.
        Settings.importDir = path.substring(0, path.lastIndexOf('/') + 1);
        FileLoader loader = new FileLoader(path, (byte) 0, (byte) 1, (byte) 2);
        loader.loadFile();
        // A null result counts as failure; that alert returns to this form so the path can be
        // changed, while success returns to Display.instance.
        if (loader.result == null) {
            Display.showMessage(Strings.get(357), path, AlertType.ERROR, this);
        } else {
            Display.showMessage(Strings.get(357), loader.result.name + ": " + loader.result.points.size(), AlertType.INFO,
                    Display.instance);
        }
    }
}
