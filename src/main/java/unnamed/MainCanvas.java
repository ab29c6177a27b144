/*
 * Main canvas of the application: it restores viewer state from Settings at construction, routes
 * every command, manages one connection session at a time, paints the view or shutdown progress,
 * and saves everything back on exit. The constructor loads strings and the DataStore, builds the
 * commands and reloads the shown objects. commandAction then starts or stops the session (an
 * Event) and the AppMain instance. startShutdown runs run() on a separate thread, which advances
 * shutdownPhase so that paint shows progress, writes state to Settings and destroys the midlet.
 * Many fields are static and shared with other classes, so those values outlive any single paint.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * One live instance is kept in the static field instance. It implements Runnable so that shutdown
 * can run off the event thread while paint keeps drawing the exit messages.
 */
public final class MainCanvas extends Canvas implements ScreenHost, CommandListener, Runnable {

    public static Display display;
    /**
     * Set by the constructor and reset to null in run's finally block, so it is non-null only
     * between construction and the end of shutdown.
     */
    public static MainCanvas instance;

    public static boolean autoConnect = true;

    // Core references
    public DataStore gameState;              // persistent cache/waypoint data

    /**
     * Loaded from Settings.brightness in the constructor and written back in run; count is paired
     * the same way with Settings.cursorColor.
     */
    public static int offsetX;
    public static int count;
    /**
     * Loaded from Settings.units, and detailLevel starts with the same value. Only currentMode is
     * written back on shutdown.
     */
    public int currentMode = 1;
    public int detailLevel = 1;
    public static int tabIndex = 0;
    /**
     * Holds an object of kind 2 or kind 1. On shutdown its id goes to Settings.selectedCache or
     * Settings.selectedRoute, and the object is saved.
     */
    public GeoCache activeScreen; // displayed cache
    /**
     * Holds a kind 3 object, which may be a recording. drawOverlay draws it, clearOverlay drops
     * it, and on shutdown its id goes to lastPosition or selectedTrack.
     */
    public GeoCache backLayer;
    public Vector entries = new Vector();
    /**
     * Non-null while a session exists. createSession sets it, setSessionActive(false) clears it,
     * and restartSession also clears it when a timeout task was pending.
     */
    private Event currentScreen;

    public final void setActiveScreen(GeoCache screen) {
        activeScreen = null;
        activeScreen = screen;
    }

    /**
     * Only kind 3 goes to the back layer; every other kind replaces the active screen. For
     * example, showScreen(5, (byte) 2) stores gameState.fetch(5, 2) in activeScreen and leaves
     * backLayer untouched.
     */
    public final void showScreen(int id, byte kind) {
        if(kind == 3) {
            backLayer = gameState.fetch(id, kind);
        } else {
            activeScreen = gameState.fetch(id, kind);
        }
    }

    /**
     * Startup order matters: the DataStore and the string pack must exist before the commands are
     * built, because every label comes from Strings.get. The splash progress values report how far
     * startup got.
     */
    public MainCanvas() {
        // Display/Screen initialization
        instance = this;
        AppController.setSplashProgress(22);
        // At first this holds whether the canvas gets pointer events, and paint uses it to decide
        // whether to draw the icon column. run later overwrites it with the settings-save result.
        paused = hasPointerEvents();
        try {
            try {
                gameState = new DataStore();
                AppController.setSplashProgress(30);
                // The pack index comes from Settings.displayMode. It must load here, because the
                // finally block below reads labels from it.
                Strings.load(Strings.packs[Settings.displayMode]);
                AppController.setSplashProgress(31);
                // Any Throwable from setFullScreenMode is swallowed, so startup goes on in normal
                // mode.
                try {
                    setFullScreenMode(Settings.nightMode);
                } catch (Throwable _ex) {
                }
                AppController.setSplashProgress(32);
            }
            finally {
                altCommand = new Command(Strings.get( 9), 8, 3);
                menuCommand = new Command(Strings.get( 17), 8, 4);
                backCommand = new Command(Strings.get(0), 8, 7);
                infoCommand = new Command(Strings.get( 14), 8, 10);
                exitCommand = new Command(Strings.get( 88), 8, 8);
                doneCommand = new Command(Strings.get( 282), 8, 19);
                // The label of this command switches between strings 176 and 177 as AppMain starts
                // and stops. The MIDP Command class has no label setter, so startRadar and
                // stopRadar replace the whole command.
                aboutCommand = new Command((new StringBuffer()).append("NetRadar ").append(Strings.get( 176)).toString(), 8, 12);
                exitCommand2 = new Command(Strings.get( 4), 8, 20);
                backCommand2 = new Command(Strings.get( 2), 2, 10);
                AppController.setSplashProgress(33);
                addCommand(backCommand);
                addCommand(exitCommand);
                addCommand(infoCommand);
                // doneCommand is added only when layer 0 is enabled. altCommand is added only when
                // comm ports, the Bluetooth API or the Location API is available.
                if(Settings.isLayerEnabled((byte) 0)) {
                    addCommand(doneCommand);
                }
                if(PortSupport.hasCommPorts() || PortSupport.hasBluetoothApi() || PortSupport.hasLocationApi()) {
                    addCommand(altCommand);
                }
                addCommand(menuCommand);
                addCommand(aboutCommand);
                addCommand(exitCommand2);
                AppController.setSplashProgress(34);
            }
            AppController.setSplashProgress(35);
            Event.flagPrimary = Settings.isLayerEnabled((byte) 12);
            Event.flagSecondary = Settings.isLayerEnabled((byte) 13);
            Settings.fullScreen = false;
            // These three are read from Settings only when logging is on; otherwise they stay 0.
            // run writes them back unconditionally.
            if(Settings.logEnabled) {
                offsetX2 = Settings.logFileCount;
                colDelta = Settings.logMaxSize;
                lastValue = Settings.listIndex;
            }
            AppController.setSplashProgress(37);
            currentMode = Settings.units;
            detailLevel = currentMode;
            offsetX = Settings.brightness;
            count = Settings.cursorColor;
            updateStatusText();
            try {
                // A value of -1 means nothing is selected, and a selected cache takes precedence
                // over a selected route. A failed load is ignored and leaves activeScreen null.
                if(Settings.selectedCache > -1) {
                    activeScreen = DataStore.load(Settings.selectedCache, (byte) 2);
                } else
                if(Settings.selectedRoute > -1) {
                    activeScreen = DataStore.load(Settings.selectedRoute, (byte) 1);
                }
            } catch (Throwable _ex) {
            }
            try {
                if(Settings.selectedTrack > -1) {
                    backLayer = DataStore.load(Settings.selectedTrack, (byte) 3);
                    // A restored track starts with its waypoint cleared.
                    backLayer.setWaypoint((Waypoint) null);
                }
            } catch (Throwable _ex) {
            }
            AppController.setSplashProgress(38);
            try {
                // A recording layer is set up only when showCaches is on and no track was
                // restored. It resumes the recording stored at lastPosition unless confirmExit is
                // set; otherwise it creates a fresh kind 3 recording and saves it at once.
                if(Settings.showCaches && backLayer == null) {
                    if(Settings.lastPosition > -1 && !Settings.confirmExit) {
                        backLayer = DataStore.loadRecording(Settings.lastPosition);
                    } else {
                        backLayer = new GeoCache((byte) 3);
                        backLayer.recording = true;
                        gameState.save(backLayer);
                    }
                }
            } catch (Throwable _ex) {
            }
            AppController.setSplashProgress(39);
        } catch (Throwable _ex) {
        }
        // Restore cycle state from persisted step indices
        cycleIndex = Settings.tileCacheSize;
        digitIndex = Settings.gridSpacing;
        barPosition = Settings.maxLayers;
        subIndex = Settings.minRoutePoints;
        colorModeIndex = Settings.maxRouteAge;
        nextCycleStep();
        previousCycleStep();
        stepDigit(true);
        stepDigit(false);
        stepSubMode(true);
        stepSubMode(false);
        stepViewMode(true);
        stepViewMode(false);
        stepColorMode(true);
        stepColorMode(false);
    }

    /**
     * True exactly while a session object exists.
     */
    public final boolean hasSession() {
        if( currentScreen != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Staged shutdown. Each phase sets shutdownPhase, repaints and sleeps briefly, so
     * drawExitMessage can show one more line. The finally block always destroys the midlet, even
     * when saving throws.
     */
    public final void run() {
        try {
            // Detaching the listener stops further commands from arriving while shutdown is in
            // progress.
            setCommandListener(null);
            // Phase 1: Stop NetRadar
            shutdownPhase = (byte) 1;
            try {
                // Records whether AppMain was running at exit, before stopRadar clears it.
                Settings.trackVisible = AppMain.current != null;
                stopRadar();
            } catch (Throwable _ex) {
            }
            repaint();
            try {
                Thread.sleep(200L);
            } catch (Throwable _ex) {
            }
            shutdownPhase = (byte) 2;
            try {
                if(currentScreen != null) {
                    try {
                        try {
                            // The finally block ends the session even when close throws.
                            finishSession();
                        } finally {
                            setSessionActive(false);
                        }
                    } catch (Throwable _ex) {
                    }
                    repaint();
                    // Polls every 30 ms, for at most 3000 ms, until Event.closing becomes false.
                    long deadline = System.currentTimeMillis() + 3000L;
                    try {
                        while(Event.closing && deadline > System.currentTimeMillis()) {
                            Thread.sleep(30L);
                        }
                    } catch (Throwable throwable1) {
                    }
                }
            } catch (Throwable throwable) {
            }
            // Phase 3: GPS Closed
            shutdownPhase = (byte) 3;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }

            // Phase 4: Cached Data flushed
            shutdownPhase = (byte) 4;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }

            // Phase 5: Save settings and clear resources
            shutdownPhase = (byte) 5;
            // This write-back mirrors the restoration in the constructor field by field, and it
            // stores indices rather than the derived values.
            Settings.units = currentMode;
            Settings.brightness = offsetX;
            Settings.cursorColor = count;
            Settings.logFileCount = offsetX2;
            Settings.logMaxSize = colDelta;
            Settings.listIndex = lastValue;
            Settings.tileCacheSize = cycleIndex;
            Settings.gridSpacing = digitIndex;
            Settings.maxLayers = barPosition;
            Settings.minRoutePoints = subIndex;
            Settings.maxRouteAge = colorModeIndex;
            Settings.setLayerEnabled((byte) 12, Event.flagPrimary);
            Settings.setLayerEnabled((byte) 13, Event.flagSecondary);
            // All three selections are reset to -1 first and then set only for the objects still
            // shown, so ids from an earlier run cannot remain.
            Settings.selectedCache = -1;
            Settings.selectedRoute = -1;
            Settings.selectedTrack = -1;
            try {
                if( activeScreen != null) {
                    if( activeScreen.kind == 2) {
                        Settings.selectedCache =  activeScreen.id;
                    } else
                    if( activeScreen.kind == 1) {
                        Settings.selectedRoute =  activeScreen.id;
                    }
                    try {
                        gameState.save(activeScreen);
                    } catch (Throwable _ex) {
                    }
                    activeScreen = null;
                }
                if(backLayer != null) {
                    boolean saved;
                    // With confirmExit set, a recording is saved as a plain track with id -1. A
                    // recording is saved only if it has points; a non-recording layer is always
                    // saved. The recording flag is then restored, so a kind 3 recording stores its
                    // id in lastPosition and a plain track stores it in selectedTrack.
                    if((saved = backLayer.recording) && Settings.confirmExit) {
                        backLayer.recording = false;
                        backLayer.id = -1;
                    }
                    try {
                        if(!saved || backLayer.points.size() > 0) {
                            gameState.save(backLayer);
                        }
                    } catch (Throwable _ex) {
                    }
                    backLayer.recording = saved;
                    if(backLayer.kind == 3) {
                        if(backLayer.recording) {
                            Settings.lastPosition = backLayer.id;
                        } else {
                            Settings.selectedTrack = backLayer.id;
                        }
                    }
                }
            } catch (Throwable _ex) {
            }
            // Drops the back layer and moves cycleStep off 3 if it is there.
            clearOverlay();
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }
            // paused now holds the save result. drawExitMessage shows it as Success or Fail, and
            // an error alert appears when the save fails.
            paused = gameState.saveSettings();
            if(!paused) {
                showMessage("ERROR", "REINSTALL!", AlertType.ERROR, this);
            }
            shutdownPhase = (byte) 6;
            repaint();
            try {
                Thread.sleep(100L);
            } catch (Throwable _ex) {
            }

            // Phase 7 draws the final lines. serviceRepaints forces them onto the screen before
            // the 700 ms pause.
            shutdownPhase = (byte) 7;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(700L);
            } catch (Throwable _ex) {
            }
        }
        finally {
            // Teardown runs whatever happened above. It clears the display and the static
            // instances, then destroys and releases the midlet.
            setCurrent((Displayable) null);
            instance = null;
            AppController.instance.midlet.destroyApp(true);
            AppController.instance.midlet.notifyDestroyed();
            AppController.instance.midlet = null;
            AppController.instance = null;
        }
    }

    /**
     * exiting makes paint switch to the exit messages. The shutdown work runs on a new thread, so
     * this call returns to the event thread at once.
     */
    public final void startShutdown() {
        exiting = true;
        repaint();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Commands are routed by their source: the exit confirmation form, this canvas, or alertForm.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if( displayable ==  confirmForm) {
            // Yes returns to the current screen and starts shutdown. Cancel returns as well but
            // drops the form and its commands, so the next exit request builds new ones.
            if( command ==  yesCommand) {
                showCurrent();
                startShutdown();
                return;
            }
            if( command ==  cancelCommand) {
                showCurrent();
                confirmForm = null;
                yesCommand = cancelCommand = null;
                return;
            }
        } else
        if( displayable ==  this) {
            if( command ==  exitCommand2) {
                // The form and its commands are built anew on each exit request and point their
                // listener back here.
                confirmForm = new Form(Strings.get(89));
                confirmForm.append(new StringItem((new StringBuffer()).append(Strings.get(89)).append(" ?").toString(), ""));
                yesCommand = new Command(Strings.get( 206), 4, 1);
                cancelCommand = new Command(Strings.get( 207), 3, 2);
                confirmForm.addCommand(yesCommand);
                confirmForm.addCommand(cancelCommand);
                confirmForm.setCommandListener(this);
                setCurrent(confirmForm);
            } else
            if( command ==  doneCommand) {
                setCurrent((Displayable) null);
                AppController.instance.midlet.notifyPaused();
            } else
            if( command ==  backCommand) {
                setCurrent(AppController.instance.showMainForm());
            } else
            if(command == infoCommand) {
                AppController.instance.resumeMainMenu();
            } else
            if( command ==  menuCommand) {
                AppController.instance.showSourceList();
            } else
            if(command == exitCommand) {
                AppController.instance.reshowMenuList();
            } else
            if( command ==  altCommand) {
                // The same command toggles the session. With none open it connects; otherwise it
                // clears the stored Bluetooth address, marks the settings changed and ends the
                // session.
                if(currentScreen == null) {
                    startConnection();
                } else {
                    Settings.bluetoothAddress = Defaults.emptyValue;
                    Settings.settingsChanged = true;
                     setSessionActive(false);
                }
            } else
            if( command ==  aboutCommand) {
                // The same command starts AppMain when none is running and stops it otherwise.
                if(AppMain.current == null) {
                    startRadar();
                } else {
                    stopRadar();
                }
            }
        } else
        if(displayable == alertForm) {
            if(command == confirmCommand) {
                applyEdits();
            } else
            if(command == backCommand2) {
                deleteEdited();
            }
        }
    }

    /**
     * An empty proxyHost opens the network settings instead of starting. Otherwise any running
     * instance is stopped first, so at most one AppMain exists, and the command is replaced with
     * the string 177 label.
     */
    public final void startRadar() {
        if(Settings.proxyHost.equals(Defaults.emptyValue)) {
            AppController.instance.getMainMenu();
            AppController.instance.loadNetSettings();
        } else {
            stopRadar();
            removeCommand(aboutCommand);
            aboutCommand = new Command((new StringBuffer()).append("NetRadar ").append(Strings.get( 177)).toString(), 8, 12);
            addCommand(aboutCommand);
            AppMain.current = new AppMain();
            repaint();
        }
    }

    /**
     * The label is reset to string 176 even when nothing was running, so calling this twice does
     * no harm.
     */
    public final void stopRadar() {
        if(AppMain.current != null) {
            AppMain.current.stop();
        }
        AppMain.current = null;
        removeCommand(aboutCommand);
        aboutCommand = new Command((new StringBuffer()).append("NetRadar ").append(Strings.get( 176)).toString(), 8, 12);
        addCommand(aboutCommand);
        repaint();
    }

    /**
     * Value 3 is the only cycle step tied to the back layer (it drives stepViewMode), so it falls
     * back to 1 when the layer goes.
     */
    public final void clearOverlay() {
        backLayer = null;
        if(cycleStep == 3) {
            cycleStep = 1;
        }
    }

    public final void finishSession() {
        if(currentScreen != null) {
            currentScreen.close();
        }
    }

    /**
     * Activating a non-serial session starts a 30000 ms TimeoutTask that runs every 1000 ms after
     * 500 ms, and paint shows its remaining time. Any other call cancels that task and resets
     * altCommand to the connect label. Both paths close the screen and stop the session, but only
     * false drops currentScreen. Every Throwable is swallowed.
     */
    public final void setSessionActive(boolean active) {
        try {
            if(active && !Settings.isSerialConnection()) {
                overlay = new TimeoutTask(30000L);
                timer.schedule(overlay, 500L, 1000L);
            } else {
                if(overlay != null) {
                    overlay.cancel();
                    overlay = null;
                }
                removeCommand( altCommand);
                altCommand = new Command(Strings.get( 9), 8, 3);
                addCommand( altCommand);
            }
            try {
                ScreenManager.closeScreen();
            } catch (Throwable _ex) {
            }
            try {
                if(currentScreen != null) {
                    currentScreen.stop();
                }
            } catch (Throwable _ex) {
            }
            if(!active) {
                currentScreen = null;
            }
            Event.status = 0;
            return;
        } catch (Throwable _ex) {
            return;
        }
    }

    /**
     * Any pending countdown is cancelled first. A serial connection uses the init string
     * "builtin", and a Bluetooth connection uses the comm port URI. With no connection, no session
     * is created; addRecordTo is called instead.
     */
    private void startConnection() {
        if(overlay != null) {
            overlay.cancel();
            overlay = null;
        }
        if(Settings.isSerialConnection()) {
            try {
                Settings.serialInitString = "builtin";
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isBluetoothConnection()) {
            try {
                Settings.serialInitString = Settings.getCommPortUri();
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isNoConnection()) {
            try {
                AppController.instance.addRecordTo(null, null, false, true);
            } catch (Throwable _ex) {
            }
        }
    }

    /**
     * A one-shot TimeoutTask fires 2200 ms later on the shared timer.
     */
    public static void scheduleDelayedTask() {
        timer.schedule(new TimeoutTask(), 2200L);
    }

    /**
     * currentScreen is cleared only when a countdown was pending. Unlike startConnection, a serial
     * restart keeps the existing serialInitString. With no connection, it reconnects only if a
     * non-empty init string remains.
     */
    public final void restartSession() {
        if(overlay != null) {
            overlay.cancel();
            overlay = null;
            currentScreen = null;
        }
        if(Settings.isSerialConnection()) {
            try {
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isBluetoothConnection()) {
            try {
                Settings.serialInitString = Settings.getCommPortUri();
                createSession();
            } catch (Throwable _ex) {
            }
        } else
        if(Settings.isNoConnection()) {
            try {
                if(Settings.serialInitString != null && !Settings.serialInitString.equals(Defaults.emptyValue)) {
                    createSession();
                }
                repaint();
            } catch (Throwable _ex) {
            }
        }
    }

    /**
     * Builds the session from serialInitString. The Event's flag is true for Bluetooth or no
     * connection. Only a serial session is dispatched, and it records "internal" as the address.
     * altCommand is relabelled with string 10, so the next press ends the session instead of
     * connecting.
     */
    public final void createSession() {
        altMode = true;
        try {
            ScreenManager.closeScreen();
        } catch (Throwable _ex) {
        }
        currentScreen = new Event(Settings.serialInitString, Settings.isNoConnection() | Settings.isBluetoothConnection());
        try {
            if(Settings.isSerialConnection()) {
                ScreenManager.dispatchEvent(currentScreen);
                Settings.bluetoothAddress = "internal";
            }
        } catch (Throwable _ex) {
        }
        removeCommand( altCommand);
        altCommand = new Command(Strings.get( 10), 8, 5);
        addCommand(altCommand);
        if(autoConnect) {
            AppController.instance.returnToMain();
        }
        repaint();
    }

    /**
     * Wraps at the end of the array: index 7 goes to 8, and index 8 goes to 0 because 8 > 7.
     */
    private static void nextCycleStep() {
        cycleIndex = cycleIndex > cycleSteps.length - 2 ? 0 : cycleIndex + 1;
        cycleStep = cycleSteps[cycleIndex];
    }

    private static void previousCycleStep() {
        // Wraps at the start of the array: index 0 goes to 8.
        cycleIndex = cycleIndex > 0 ? cycleIndex - 1 : cycleSteps.length - 1;
        cycleStep = cycleSteps[cycleIndex];
    }

    /**
     * Sends the step to whichever value the current cycle step selects. Steps 1, 2 and 7 have no
     * value, so the call changes nothing.
     */
    private void stepCurrentValue(boolean forward) {
        if(cycleStep == 3) {
            stepViewMode(forward);
        } else
        if(cycleStep == 4) {
            stepRangeMode(forward);
        } else
        if(cycleStep == 9) {
            stepUnitMode(forward);
        } else
        if(cycleStep == 5) {
            stepDigit(forward);
        } else
        if(cycleStep == 6) {
            stepColorMode(forward);
        } else
        if(cycleStep == 8) {
            stepSubMode(forward);
        }
    }

    /**
     * digitTable holds 0 to 9 in order, so digitValue always equals digitIndex.
     */
    private static void stepDigit(boolean forward) {
        if(forward) {
            digitIndex = digitIndex > digitTable.length - 2 ? 0 : digitIndex + 1;
        } else {
            digitIndex = digitIndex > 0 ? digitIndex - 1 : digitTable.length - 1;
        }
        digitValue = digitTable[digitIndex];
    }

    /**
     * Moves through barTicks and sets displayStyle. Because the order is 0, 1, 3, 2, a forward
     * step from displayStyle 1 gives 3.
     */
    private static void stepSubMode(boolean forward) {
        if(forward) {
            barPosition = barPosition > barTicks.length - 2 ? 0 : barPosition + 1;
        } else {
            barPosition = barPosition > 0 ? barPosition - 1 : barTicks.length - 1;
        }
        displayStyle = barTicks[barPosition];
    }

    /**
     * Moves through subTicks and sets subMode; forward from 3 gives 2, and forward from 4 wraps to
     * 1.
     */
    private static void stepViewMode(boolean forward) {
        if(forward) {
            subIndex = subIndex > subTicks.length - 2 ? 0 : subIndex + 1;
        } else {
            subIndex = subIndex > 0 ? subIndex - 1 : subTicks.length - 1;
        }
        subMode = subTicks[subIndex];
    }

    private static void stepColorMode(boolean forward) {
        if(forward) {
            colorModeIndex = colorModeIndex > colorModes.length - 2 ? 0 : colorModeIndex + 1;
        } else {
            colorModeIndex = colorModeIndex > 0 ? colorModeIndex - 1 : colorModes.length - 1;
        }
        colorMode = colorModes[colorModeIndex];
    }

    private static void stepRangeMode(boolean forward) {
        if(forward) {
            rangeModeIndex = rangeModeIndex > rangeModes.length - 2 ? 0 : rangeModeIndex + 1;

        } else {
            rangeModeIndex = rangeModeIndex > 0 ? rangeModeIndex - 1 : rangeModes.length - 1;
        }

        rangeMode = rangeModes[rangeModeIndex];
    }

    private static void stepUnitMode(boolean forward) {
        if(forward) {
            toggleIndex = toggleIndex > toggleTicks.length - 2 ? 0 : toggleIndex + 1;
        } else {
            toggleIndex = toggleIndex > 0 ? toggleIndex - 1 : toggleTicks.length - 1;
        }
        toggleState = toggleTicks[toggleIndex];
    }

    /**
     * The state flips at most once per 4000 ms, and only when this is called; it does not run on a
     * timer.
     */
    private boolean isBlinkOn() {
        if(blinkTimestamp + 4000L < System.currentTimeMillis()) {
            blinkTimestamp = System.currentTimeMillis();
            blinkState = !blinkState;
        }
        return blinkState;
    }

    /**
     * Draws the back layer with the current subMode and the grid flag; there is nothing to draw
     * when no layer is loaded.
     */
    private void drawOverlay(Graphics graphics, int y) {
        if(backLayer != null) {
            backLayer.draw(graphics, subMode, showGrid, y);
        }
    }

    /**
     * With legendX and legendY at 0, as updateLayout sets them, this accepts x from -screenWidth
     * to 2*screenWidth and y from -screenHeight to 2*screenHeight. For a 240-pixel width, x = 400
     * passes and x = 500 fails.
     */
    public static boolean containsPoint(int x, int y) {
        if(x - (screenWidth - legendX) <= screenWidth && x + (screenWidth - legendX) >= legendX) {
            if(y - (screenHeight - legendY) <= screenHeight && y + (screenHeight - legendY) >= legendY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only sets a flag; the layout is recomputed on the next paint.
     */
    public final void sizeChanged(int width, int height) {
        needsLayout = true;
    }

    /**
     * Adds one line per completed phase at y = i * fontHeight. Anchor 20 is TOP|LEFT. The last two
     * lines appear only after phase 6 and report the save result held in paused.
     */
    private void drawExitMessage(Graphics g) {
        g.setColor(0);
        g.fillRect(legendX, legendY, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.setFont(Defaults.smallFont);
        int h = g.getFont().getHeight();
        g.drawString("Exiting...", 0, 0, 20);
        if(shutdownPhase > 1) {
            g.drawString("NetRadar closed.", 0, h, 20);
        }
        if(shutdownPhase > 2) {
            g.drawString("GPS closing...", 0, h + h, 20);
        }
        if(shutdownPhase > 3) {
            g.drawString("GPS closed.", 0, h + h + h, 20);
        }
        if(shutdownPhase > 4) {
            g.drawString("Cache flushed.", 0, h * 4, 20);
        }
        if(shutdownPhase > 5) {
            g.drawString("Track saved.", 0, h * 5, 20);
        }
        if(shutdownPhase > 6) {
            String status = paused ? "Success" : "Fail";
            g.drawString((new StringBuffer()).append("Options saved: ").append(status).toString(), 0, h * 6, 20);
            g.drawString("Bye Bye...", 0, h * 7, 20);
        }
    }

    /**
     * Resets the origin to 0 and swaps width and height when rotated; paint calls it only with
     * false. A 240 by 320 canvas gives a center of (120, 160).
     */
    private void updateLayout(boolean rotated) {
        legendX = 0;
        legendY = 0;
        if(rotated) {
            screenHeight = getWidth();
            screenWidth = getHeight();
        } else {
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
        centerX = (legendX + screenWidth) / 2;
        centerY = (legendY + screenHeight) / 2;
    }

    /**
     * The exit screen replaces all other drawing. Otherwise the layout is recomputed when flagged,
     * then the display is drawn, followed by the icon column, the countdown band, the popup menu
     * and the warning mark.
     */
    public final void paint(Graphics g) {
        if(exiting) {
            drawExitMessage(g);
            return;
        }
        if(needsLayout) {
            updateLayout(false);
            needsLayout = false;
        }
        drawDisplay(g);
        int iconSize = Defaults.mainFont.getHeight();
        // The icons are spaced by dy = 5/3 of the font height. With a 15-pixel font and a width of
        // 240, dy is 25 and the icons sit at x 213 and 186 and at y 50, 100 and 125. Each icon is
        // drawn twice: first in textColor one pixel down and right, then in backgroundColor on
        // top, which gives a shadow.
        if(cycleStep == 1 && paused) {
            int dy = iconSize * 5 / 3;
            cursorY = dy *2;
            iconY2 = dy *2;
            altTrack = dy;
            fullscreenY = dy *4;
            cursorIndex = dy *4;
            iconY5 = dy *5;
            dragStartY = screenWidth - dy - 2;
            cursorX = screenWidth - dy - 2 - dy - 2;
            errorCount = screenWidth - dy - 2;
            iconX4 = screenWidth - dy - 2 - dy - 2;
            iconX5 = errorCount;
            g.setColor(Settings.textColor);
            drawIcon(g, dragStartY + 1, cursorY + 1, dy, (byte) 2);
            drawIcon(g, cursorX + 1, iconY2 + 1, dy, (byte) 1);
            drawIcon(g, errorCount + 1, fullscreenY + 1, dy, (byte) 3);
            drawIcon(g, iconX4 + 1, cursorIndex + 1, dy, (byte) 6);
            drawIcon(g, iconX5 + 1, iconY5 + 1, dy, (byte) 7);
            g.setColor(Settings.backgroundColor);
            drawIcon(g, dragStartY, cursorY, dy, (byte) 2);
            drawIcon(g, cursorX, iconY2, dy, (byte) 1);
            drawIcon(g, errorCount, fullscreenY, dy, (byte) 3);
            drawIcon(g, iconX4, cursorIndex, dy, (byte) 6);
            drawIcon(g, iconX5, iconY5, dy, (byte) 7);
        }
        // The countdown band is two font heights tall and starts four font heights above center.
        // Anchor 33 is BOTTOM|HCENTER, so the two lines end 3 and 2 font heights above center.
        if(overlay != null) {
            g.setFont(Defaults.mainFont);
            int fh = Defaults.mainFont.getHeight();
            g.setColor(0);
            g.fillRect(0, centerY - fh - fh - fh - fh, screenWidth, fh + fh);
            g.setColor(0xff3020);
            g.drawString(Strings.get( 162), centerX, centerY - fh - fh - fh, 33);
            g.drawString(Defaults.format(overlay.remaining), centerX, centerY - fh - fh, 33);
        }
        if(menu != null) {
            menu.draw(g);
        }
        // The mark is made of filled rectangles whose unit is one ninth of half the screen width;
        // a width of 240 gives x = 60 and a unit of 13. While busy is false, three adjacent lines
        // strike across it.
        if(showWarning) {
            int x = screenWidth / 4;
            int x1 = 3 * screenWidth / 4;
            int y = 2 * screenHeight / 3;
            int size1d9 = (x1 - x) / 9;
            g.setColor(0xffff30);
            g.fillRect(x, y + size1d9, size1d9 * 6, size1d9);
            g.fillRect(x, y + size1d9, size1d9, size1d9 + size1d9 + size1d9);
            g.fillRect(x + size1d9 + size1d9, y + size1d9, size1d9, size1d9 + size1d9);
            g.fillRect(x + size1d9 * 6, y - size1d9, size1d9 * 3, size1d9);
            g.fillRect(x + size1d9 * 6, y + size1d9 * 3, size1d9 * 3, size1d9);
            g.fillRect(x + size1d9 * 6, y - size1d9, size1d9, size1d9 * 4);
            g.fillRect(x + size1d9 * 8, y - size1d9, size1d9, size1d9 * 4);
            if(!busy) {
                g.setColor(0xff0000);
                g.drawLine(x - size1d9, y + size1d9 * 4, x + size1d9 * 10, y - size1d9);
                g.drawLine(x - size1d9, (y + size1d9 * 4) - 1, x + size1d9 * 10, (y - size1d9) - 1);
                g.drawLine(x - size1d9, (y + size1d9 * 4) - 2, x + size1d9 * 10, (y - size1d9) - 2);
            }
        }
    }

    public boolean pressed;
    /**
     * Ranges from 1 to 7 during run; drawExitMessage compares against it to decide how many lines
     * to show.
     */
    private byte shutdownPhase;
    private boolean exiting;
    private Form confirmForm;
    private Command yesCommand;
    private Command cancelCommand;
    private boolean justRestored;
    /**
     * Non-null while the connection countdown runs; paint shows its remaining value.
     */
    public TimeoutTask overlay;
    private long overlayFrozenUntil;
    public static boolean altMode = true;
    public static byte cycleStep = 1;
    /**
     * Only the index into this array is saved to Settings, so changing the array's order changes
     * what a saved index restores.
     */
    private static final byte cycleSteps[] = { 1, 2, 3, 4, 9, 5, 7, 6, 8};
    private static int cycleIndex;
    public static byte digitValue = 0;
    private static final byte digitTable[] = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    };
    private static final short labelKeyTable[] = {
        128, 187, 155, 248, 220, 355, 250, 288, 124, -1
    };
    private static int digitIndex;
    public static byte displayStyle = 0;
    private static final byte barTicks[] = {
        0, 1, 3, 2
    };
    private static int barPosition;
    public static byte subMode = 1;
    private static final byte subTicks[] = {
        1, 3, 2, 4
    };
    private static int subIndex;
    private boolean showGrid = true;
    public static byte colorMode = 1;
    private static final byte colorModes[] = { 1, 2, 3};
    private static int colorModeIndex;
    public static byte rangeMode = 0;
    private static final byte rangeModes[] = { 0, 1, 2};
    private static int rangeModeIndex;
    public static byte toggleState = 0;
    private static final byte toggleTicks[] = { 0, 1};
    private static int toggleIndex;
    private boolean blinkState;
    private long blinkTimestamp = System.currentTimeMillis();
    public static int legendX;
    public static int legendY;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static double currentScale;
    public static double elapsed;
    public static boolean showWarning;
    private byte scaleBand = 1;
    public static int offsetX2;
    public static int colDelta;
    public static short lastValue;
    public boolean needsLayout = true;
    public static double headingDeg;
    public static double headingRad;
    public static boolean mapLocked;
    private boolean paused2;
    public static boolean paused;
    private static Image largeTextBuffer;
    private static Image cursorImage;
    private static Image altIconImage;
    private int distanceValue;
    private int distanceScale;
    private String distanceUnit;
    /**
     * Ordered from 50000 down to 0.00001 in a 5, 2, 1 pattern for each power of ten.
     */
    private double scaleTable[] = {
        50000D, 20000D, 10000D, 5000D, 2000D, 1000D, 500D, 200D, 100D, 50D,
        20D, 10D, 5D, 2D, 1D, 0.5D, 0.2D, 0.1D, 0.05D,
        0.02D, 0.01D, 0.005D, 0.002D, 0.001D, 0.0005D, 0.0002D, 0.0001D, 5E-005D, 2E-005D,
        1.0E-005D
    };
    public TimeoutTask refreshTask;
    public String statusText = Defaults.emptyValue;
    private static boolean busy;
    public int lastPointerX;
    public int lastPointerY;
    public int dragStartY1;
    public int dragStartX2;
    public int dragStartY;
    public int cursorX;
    public int cursorY;
    public int iconY2;
    public int altTrack;
    public int errorCount;
    public int fullscreenY;
    public int iconX4;
    public int cursorIndex;
    public int iconX5;
    public int iconY5;
    private static byte initStage = 1;
    private int colorBuffer[] = {
        0, 0, 0, 0
    };
    private float zoomFactor = 1.0F;
    private long nextRepeatTime;
    private boolean inPause;
    public static boolean debugEnabled;
    public static boolean demoMode;
    private Form alertForm;
    private Command confirmCommand;
    private TextField nameField;
    private ChoiceGroup typeChoice;
    private TextField addressField;
    private TextField angleField;
    private long lastRedrawMillis;
    private PopupMenu menu;
    public static byte lastMapMode;
    public static byte lastDisplayMode;
    private MotionThread infoPanel;

    /**
     * Shared by setSessionActive and scheduleDelayedTask. It is static, so scheduled tasks outlive
     * any single canvas.
     */
    public static Timer timer = new Timer();
    private Command altCommand;
    private Command menuCommand;
    private Command backCommand;
    private Command exitCommand;
    private Command aboutCommand;
    private Command infoCommand;
    public Command doneCommand;
    private Command backCommand2;
    private Command exitCommand2;
}
