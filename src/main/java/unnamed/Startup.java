package unnamed;

/**
 * Program start: the stored settings, a valid string pack, the canvas (which reports the splash
 * progress and restores the saved selections), the backlight task, then the canvas is shown.
 */
public final class Startup {

    public static void run() {
        new DataStore().loadSettings();
        if (Settings.language < 0 || Settings.language >= Strings.packs.length) {
            Settings.language = 0;
        }
        new Display();
        BacklightTask.schedule();
        Display.showCurrent();
    }
}
