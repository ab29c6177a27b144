package unnamed;

/**
 * Holds the current menu, closing the previous one before a new one
 * is shown, and forwards events to the dispatcher.
 */
public final class ScreenManager {

    private static Menu currentMenu;

    public static void dispatchEvent(Event e) {
        EventDispatcher.dispatch(e);
    }

    public static void showReceiverMenu(boolean embedded, boolean connect) {
        try {
            closeMenu();
            Menu m = new Menu(connect);
            currentMenu = m;
            if (!embedded) {
                m.setCommandListener(m);
            }
            if (embedded) {
                m.show();
            } else {
                Display.setCurrent(m);
            }
        } catch (Throwable t) {
        }
    }

    public static void closeMenu() {
        try {
            if (currentMenu != null) {
                currentMenu.dismiss();
            }
        } catch (Throwable t) {
        }
        currentMenu = null;
    }
}
