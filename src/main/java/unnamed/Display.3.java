/*
 * A full-screen Canvas that also serves as ScreenHost and command listener, with a static javax
 * display handle and a static self-reference so the static helpers can swap what is shown. Menu
 * commands reach handleCommand as numeric type codes. Most toggle a static flag and rewrite the
 * item's label to match, or pass pan and zoom on to activeScreen. runAction maps an index through
 * Settings.gridTypes to a similar set of actions. The display and instance fields must be set
 * before any show or alert helper runs, since each uses them directly.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements ScreenHost, CommandListener, Runnable {

    public static javax.microedition.lcdui.Display display;
    public static Display instance;
    public GameState gameState;
    public static int dataInto;
    public static int dataBase;
    public int screenCol = 1;
    public int screenRow = 1;
    public GeoCache activeScreen;
    public GeoCache backLayer;
    public static boolean paused;
    private Command exitCommand2;
    private Event currentScreen;
    private Command cancelCommand;
    public static double zoomFactor;
    public static int panY;
    private static Image cursorImage;
    public int panX;
    public int zoomX;
    public int zoomY;
    /**
     * Created when the class loads and shared by every instance.
     */
    public static Timer timer = new Timer();

    /**
     * Applies one menu command by its type code and always returns true.
     */
    public final boolean handleCommand(CommandItem commandItem, byte commandType) {
        boolean res = true;

        switch (commandType) {
            case 1:
                cycleOption();
                // The label is read back after cycleOption, so it shows string 25 whenever that
                // alert delay is nonzero and string 26 otherwise.
                commandItem.label = (Settings.getAlertDelay((byte) 1) != 0) ? Strings.getString(25) : Strings.getString(26);
                break;
            case 2:
                Settings.autoCenter = !Settings.autoCenter;
                commandItem.label = Settings.autoCenter ? Strings.getString(27) : Strings.getString(28);
                break;
            case 4:
                this.activeScreen.zoomIn();
                break;
            case 5:
                this.activeScreen.zoomOut();
                break;
            case 6:
                this.activeScreen.moveLeft();
                break;
            case 7:
                this.activeScreen.moveRight();
                break;
            case 8:
                this.activeScreen.moveUp();
                break;
            case 19:
                this.activeScreen.moveDown();
                break;
            case 18:
                // Re-centres on the current screen's centre, calling getCenter once for each
                // coordinate.
                setOffset(this.activeScreen.getCenter().x, this.activeScreen.getCenter().y);
                break;
            case 10:	// Turn sound on/off
                Event.soundOn = !Event.soundOn;
                commandItem.label = Event.soundOn ? Strings.getString(298) : Strings.getString(299);
                break;
            case 11:	// Turn vibration on/off
                Event.vibrateOn = !Event.vibrateOn;
                commandItem.label = Event.vibrateOn ? Strings.getString(301) : Strings.getString(300);
                break;
            case 12:
                Settings.snapToRoad = !Settings.snapToRoad;
                commandItem.label = Settings.snapToRoad ? Strings.getString(197) : Strings.getString(196);
                break;
            case 13:
                Settings.showBearing = !Settings.showBearing;
                commandItem.label = Settings.showBearing ? Strings.getString(203) : Strings.getString(204);
                break;
            case 14:
                // Failures while shutting the controller down are ignored
                try {
                    AppMain.controller.shutdown();
                } catch (Throwable e) {
                }
                showMenu();
                break;
            case 17:
                // Only a screen at level 0 or below is handed to gameState before the menu is
                // shown again.
                if (this.activeScreen.level < 1) {
                    this.gameState.setScreen(this.activeScreen);
                }
                showMenu();
                break;
            default:
                break;
        }

        // Set after every command, including unknown codes that changed nothing.
        Settings.settingsChanged = true;
        return res;
    }

    public static void showCurrent() {
        setCurrent(instance);
    }

    public static void setCurrent(Displayable d) {
        display.setCurrent(d);
    }

    public static void showAlert(Alert a, Displayable next) {
        display.setCurrent(a, next);
    }

    public static void showMessage(String title, String msg, AlertType type, Displayable next) {
        Alert a = new Alert(title, msg, null, type);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a, next);
    }

    public static void showTimedAlert(String title, String msg, AlertType type, Displayable next) {
        Alert a = new Alert(title, msg, null, type);
        // Dismisses itself after 3200 ms, unlike showMessage, whose alert stays until the user
        // closes it.
        a.setTimeout(3200);
        display.setCurrent(a, next);
    }

    /**
     * Dispatches on the action code stored at actionIndex in Settings.gridTypes, not on the index
     * itself, so reordering that array remaps the actions. Codes with no case do nothing.
     */
    private void runAction(byte actionIndex) {
        byte key = Settings.gridTypes[actionIndex];
        switch (key) {
            case 14:
                if (this.currentScreen != null) this.currentScreen.process();
                break;
            case 5:
                AppController.instance.resumeMainMenu();
                break;
            case 8:
                if (this.activeScreen != null) this.activeScreen.resetView();
                break;
            case 4:
                showEditForm();
                break;
            case 11:
                AppController.instance.startNavigation();
                break;
            case 13:
                // The pending flag is set even when a controller already exists; startRadar runs
                // only when there is none.
                AppMain.pendingStart = true;
                if (AppMain.controller == null) {
                    startRadar();
                }
                break;
            case 7:
                if (this.activeScreen != null) this.activeScreen.zoomIn();
                break;
            case 2:
                // Zoom codes come in pairs: 2 and 3 change the zoom by one step, and 15 and 16 by
                // three.
                changeZoom(+1);
                break;
            case 3:
                changeZoom(-1);
                break;
            case 15:
                changeZoom(+3);
                break;
            case 16:
                changeZoom(-3);
                break;
            case 1:
                toggleGameMode();
                break;
            case 17:
                cycleOption();
                break;
            case 6: // Import screen
                setCurrent(new ImportScreen());
                break;
            case 9:
                Settings.vibrateOnAlert = !Settings.vibrateOnAlert;
                break;
            case 10: // Sound
                Event.soundOn = !Event.soundOn;
                break;
            case 12: // Report
                ReportTool.generateReport();
                break;
        }
    }

    public static void runStartup() {
        try {
            // Any Throwable from startup is swallowed, so the caller continues either way.
            Startup.run();
        } catch (Throwable e) {
        }
    }

    private static void startTimer() {
        try {
            // Runs a BlinkTask on the shared timer at once and then every 1500 ms; a scheduling
            // failure is ignored.
            timer.schedule(new BlinkTask(), 0, 1500);
        } catch (Throwable e) {
        }
    }

    // Cuts the text to roughly fit the given pixel width
    private static String fitText(String text, int maxWidth, Graphics g) {
        // The ellipsis string is returned unchanged, before any width is measured.
        if (text.equals(Defaults.ellipsis)) return Defaults.ellipsis;
        int textWidth = g.getFont().stringWidth(text);
        // Despite its name, this is the number of characters that would fit. It scales the length
        // by maxWidth over the measured width: 40 characters measuring 200 px, fitted into 100 px,
        // gives 20.
        int avgCharWidth = (maxWidth * text.length() / textWidth);
        // Cutting happens only when the text is at least as wide as maxWidth. About 16/17 of the
        // fitting count is then kept: 16*20/17 gives 18 characters under integer division.
        if (avgCharWidth <= text.length()) {
            text = text.substring(0, 16 * avgCharWidth / 17);
        }
        return text;
    }

}
