/*
 * startApp builds the display and controller only on the first call, while Display.instance is
 * still null; later calls just reshow the current screen, and destroyApp cancels the shared timer.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts.
 */
public final class MainMidlet extends MIDlet {

    protected final void startApp() {
        if (Display.instance == null) {
            Display.display = javax.microedition.lcdui.Display.getDisplay(this);
            AppController.instance = new AppController(this);
            Display.runStartup();
        } else {
            Display.showCurrent();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        Display.timer.cancel();
    }
}
