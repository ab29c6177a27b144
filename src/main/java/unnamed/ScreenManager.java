package unnamed;

/**
 * Holds the current menu, closing the previous one before a new one
 * is shown, and forwards events to the dispatcher.
 */
public final class ScreenManager {

    private static Menu currentScreen;

    public static void dispatchEvent(Event e) {
        EventDispatcher.dispatch(e);
    }

    public static void showScreen(boolean embedded, boolean listener) {
        try {
            closeScreen();
            Menu m = new Menu(listener);
            currentScreen = m;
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

    public static void closeScreen() {
        try {
            if (currentScreen != null) {
                currentScreen.dismiss();
            }
        } catch (Throwable t) {
        }
        currentScreen = null;
    }
}
