package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * The screens around the canvas: the splash progress, the main menu (which also starts the
 * geocache lookup, the import, the report and the network settings), the list of stored
 * objects, the network settings form and the receiver choice.
 */
public final class AppController implements CommandListener {

    public static AppController instance;
    /** String keys of the object types 1 (routes), 2 (waypoints) and 3 (tracks). */
    static final int[] typeKeys = {368, 369, 128};

    public MainMidlet midlet;
    private static Gauge splash;
    private List mainMenu;
    private List sourceList;
    private Vector sourceIds;
    private Vector sourceTypes;
    private Form netSettings;
    private TextField serverField;
    private TextField userField;
    private TextField passwordField;
    private TextField lookupField;
    private Command backCommand;
    private Command okCommand;

    public AppController(MainMidlet midlet) {
        this.midlet = midlet;
    }

    /** Shows the splash screen at its first call and moves its gauge to the value given. */
    public static void setSplashProgress(int value) {
        if (splash == null) {
            splash = new Gauge(null, false, 40, value);
            Form form = new Form(Defaults.ellipsis);
            form.append(splash);
            Display.setCurrent(form);
        }
        splash.setValue(value);
    }

    private Command backCommand() {
        if (backCommand == null) {
            backCommand = new Command(Strings.get(3), Command.BACK, 2);
            okCommand = new Command(Strings.get(6), Command.OK, 1);
        }
        return backCommand;
    }

    public final List getMainMenu() {
        if (mainMenu == null) {
            mainMenu = new List(Strings.get(88), List.IMPLICIT);
            int[] keys = {367, 365, 357, 366, 360};
            for (int i = 0; i < keys.length; i++) {
                mainMenu.append(Strings.get(keys[i]), null);
            }
            mainMenu.addCommand(backCommand());
            mainMenu.setCommandListener(this);
        }
        return mainMenu;
    }

    public final void showMainMenu() {
        Display.setCurrent(getMainMenu());
    }

    /** The stored routes, waypoints and tracks; the chosen one is shown on the map. */
    public final void showSourceList() {
        sourceList = new List(Strings.get(367), List.IMPLICIT);
        sourceIds = new Vector();
        sourceTypes = new Vector();
        for (byte type = 1; type <= 3; type++) {
            Vector headers = new Vector();
            DataStore.list(type, sourceIds, headers);
            for (int i = 0; i < headers.size(); i++) {
                ItemRecord header = (ItemRecord) headers.elementAt(i);
                sourceList.append(Strings.get(typeKeys[type - 1]) + ": " + header.label + " (" + header.size + ")", null);
                sourceTypes.addElement(new Byte(type));
            }
        }
        sourceList.addCommand(backCommand());
        sourceList.setCommandListener(this);
        Display.setCurrent(sourceList);
    }

    /** The NetRadar server, user and password, and the geocache lookup server. */
    public final void loadNetSettings() {
        netSettings = new Form(Strings.get(360));
        serverField = new TextField(Strings.get(361), Settings.radarServer, 100, TextField.ANY);
        userField = new TextField(Strings.get(362), Settings.userName, 50, TextField.ANY);
        passwordField = new TextField(Strings.get(363), Settings.radarPassword, 50, TextField.PASSWORD);
        lookupField = new TextField(Strings.get(364), Settings.lookupServer, 100, TextField.URL);
        netSettings.append(serverField);
        netSettings.append(userField);
        netSettings.append(passwordField);
        netSettings.append(lookupField);
        netSettings.addCommand(backCommand());
        netSettings.addCommand(okCommand);
        netSettings.setCommandListener(this);
        Display.setCurrent(netSettings);
    }

    /** Opens the choice of receivers. */
    public final void chooseReceiver(boolean embedded, boolean connect) {
        ScreenManager.showReceiverMenu(embedded, connect);
    }

    /** Leads to the point of the shown object nearest the map centre, with the map on the GPS. */
    public final void startNavigation() {
        if (Display.instance.activeObject == null) {
            showSourceList();
        } else {
            Display.instance.activeObject.resetView();
            Display.followGps = true;
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == netSettings && c == okCommand) {
            Settings.radarServer = serverField.getString();
            Settings.userName = userField.getString();
            Settings.radarPassword = passwordField.getString();
            Settings.lookupServer = lookupField.getString();
            Display.instance.store.saveSettings();
        } else if (c == List.SELECT_COMMAND && d == sourceList) {
            int i = sourceList.getSelectedIndex();
            Display.instance.showObject(((Integer) sourceIds.elementAt(i)).intValue(), ((Byte) sourceTypes.elementAt(i)).byteValue());
        } else if (c == List.SELECT_COMMAND && d == mainMenu) {
            switch (mainMenu.getSelectedIndex()) {
                case 0:
                    showSourceList();
                    return;
                case 1:
                    new GeoLookupTask(Display.instance);
                    break;
                case 2:
                    Display.setCurrent(new ImportScreen());
                    return;
                case 3:
                    ReportTool.generateReport();
                    return;
                default:
                    loadNetSettings();
                    return;
            }
        }
        Display.showCurrent();
    }
}
