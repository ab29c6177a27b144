package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Popup menu drawn over the canvas. Digit keys and taps choose an entry: an entry with children
 * opens them in place, any other entry is handed to the host's handleCommand, and the host then
 * shows the label the command left on the entry.
 */
public final class PopupMenu {

    private ScreenHost host;
    private Vector root = new Vector();
    private Vector items = root;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int rowHeight;

    public PopupMenu(ScreenHost host) {
        this.host = host;
    }

    public final PopupMenu add(CommandItem item) {
        root.addElement(item);
        return this;
    }

    public final void close() {
        root.removeAllElements();
        items = root;
    }

    private void choose(CommandItem item) {
        if (item.children.size() > 0) {
            items = item.children;
        } else {
            host.handleCommand(item, item.type);
        }
        host.showStatus(item.label);
    }

    /** A digit key chooses the entry bound to it; other keys are left to the canvas. */
    public final boolean handleMenuKey(int keyCode) {
        if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            CommandItem item = (CommandItem) items.elementAt(i);
            if (item.keyCode == keyCode) {
                choose(item);
                break;
            }
        }
        return true;
    }

    public final boolean handlePointer(int x, int y) {
        if (x < boxX || x > boxX + boxWidth || y < boxY || y >= boxY + rowHeight * items.size()) {
            return false;
        }
        choose((CommandItem) items.elementAt((y - boxY) / rowHeight));
        return true;
    }

    public final void draw(Graphics g) {
        Font font = Defaults.fontMedium;
        g.setFont(font);
        rowHeight = font.getHeight() + 2;
        boxWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            boxWidth = Math.max(boxWidth, font.stringWidth(((CommandItem) items.elementAt(i)).label) + 8);
        }
        boxX = Display.screenLeft + 2;
        boxY = Display.screenTop + font.getHeight();
        g.setColor(0x202040);
        g.fillRect(boxX, boxY, boxWidth, rowHeight * items.size());
        g.setColor(0xffffff);
        g.drawRect(boxX, boxY, boxWidth, rowHeight * items.size());
        for (int i = 0; i < items.size(); i++) {
            g.drawString(((CommandItem) items.elementAt(i)).label, boxX + 4, boxY + 1 + i * rowHeight, Graphics.LEFT | Graphics.TOP);
        }
    }
}
