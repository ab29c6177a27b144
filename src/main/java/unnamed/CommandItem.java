package unnamed;

import java.util.Vector;

/**
 * One entry of the popup menu: its label, the command type handed to ScreenHost.handleCommand,
 * the key code that chooses it, and the entries it opens.
 */
public final class CommandItem {

    public String label;
    public byte type;
    public int keyCode;
    public Vector children = new Vector();

    public CommandItem(String label, byte type, int keyCode) {
        this.label = label;
        this.type = type;
        this.keyCode = keyCode;
    }

    public final CommandItem add(CommandItem item) {
        children.addElement(item);
        return this;
    }
}
