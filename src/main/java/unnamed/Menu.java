package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The receiver choice of the connect command: the serial ports the phone reports. Choosing one
 * makes it the session's URL and, when connect is set, starts the session.
 */
public final class Menu extends List implements CommandListener {

    private boolean connect;
    private String[] ports;
    private Command backCommand = new Command(Strings.get(3), Command.BACK, 2);

    public Menu(boolean connect) {
        super(Strings.get(9), List.IMPLICIT);
        this.connect = connect;
        String list = System.getProperty("microedition.commports");
        ports = Defaults.split((list == null) ? Defaults.emptyValue : list, ',');
        for (int i = 0; i < ports.length; i++) {
            append(ports[i], null);
        }
        addCommand(backCommand);
    }

    /** Shows the list in place of the canvas. */
    public final void show() {
        setCommandListener(this);
        Display.setCurrent(this);
    }

    public final void dismiss() {
        setCommandListener(null);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
            Settings.serialPort = ports[getSelectedIndex()];
            Settings.receiverUrl = Settings.getCommPortUri();
            Settings.settingsChanged = true;
            if (connect) {
                Display.instance.createSession();
            }
        }
        Display.showCurrent();
    }
}
