/*
 * Lets the user pick one string for a TextField. The constructor drains the Enumeration into an
 * implicit List. On select, commandAction copies the chosen entry into the field. On either select
 * or back, it returns to the saved screen.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * A List screen filled from an Enumeration of strings; the selected string
 * is put into the target TextField, then the previous screen is shown again.
 */
public final class ChoiceList extends List implements CommandListener {

    private Displayable returnScreen;
    private TextField targetField;
    private Enumeration items;
    public Command backCommand;
    public Command selectCommand;

    public ChoiceList(TextField target, Displayable returnTo,
            Enumeration items, String title) {
        super(title, List.IMPLICIT);
        this.targetField = target;
        this.returnScreen = returnTo;
        this.items = items;
        this.backCommand = new Command(Strings.get(3), Command.BACK, 3);
        this.selectCommand = new Command(Strings.get(61), Command.ITEM, 1);
        this.addCommand(this.backCommand);
        this.addCommand(this.selectCommand);
        this.setCommandListener(this);
        // Makes a press on an entry arrive as selectCommand in commandAction.
        this.setSelectCommand(this.selectCommand);

        // The Enumeration is used up here; each element must be a String, or the cast throws.
        while (this.items.hasMoreElements()) {
            this.append((String) this.items.nextElement(), null);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (disp == this) {
            if (cmd == this.backCommand) {
                Display.setCurrent(this.returnScreen);
            } else if (cmd == this.selectCommand) {
                // Failures, such as index -1 on an empty list or text the field's constraints
                // reject, are ignored, and the previous screen is still shown.
                try {
                    this.targetField.setString(this.getString(this.getSelectedIndex()));
                } catch (Throwable e) {
                }
                Display.setCurrent(this.returnScreen);
            }
        }
    }
}
