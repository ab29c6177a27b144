/*
 * Sets the device backlight from Settings on the shared Display.timer: schedule() cancels the
 * running task and starts a new one after 200 ms, repeating every Settings.backlightMs. A run
 * probes once for DeviceControl, then sets light 0 to 30 when dimmed, 100 otherwise, or 0 when
 * lights are off. Every throwable is swallowed so the timer thread keeps running.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

/**
 * Timer task that sets the Nokia backlight level from the settings.
 * After the first run, runs within 5 seconds of the task's creation
 * do nothing.
 */
public final class BacklightTask extends TimerTask {

    public static BacklightTask instance;
    /**
     * Static, so each constructor overwrites it; the 5-second window counts from the newest task's
     * creation.
     */
    public static long lastStartMillis;
	
    private boolean firstRun;
    private boolean unsupported;
    private boolean disabled;
    private boolean classChecked;
   
    public BacklightTask() {
        this.firstRun = true;
        this.unsupported = false;
        this.disabled = false;
        this.classChecked = false;
        lastStartMillis = System.currentTimeMillis();
    }

    public static void schedule() {
        if (instance != null) {
            instance.cancel();
        }
        instance = new BacklightTask();
        Display.timer.schedule(instance, 200L,
                Settings.backlightMs);
    }

    public final void run() {
        if (unsupported && disabled) {
            return;
        }
        try {
            if (!classChecked) {
                try {
                    // Probed once per task; if the class can't be loaded, unsupported stays true
                    // and this task makes no setLights call.
                    Class.forName("com.nokia.mid.ui.DeviceControl");
                } catch (Throwable t) {
                    unsupported = true;
                }
            }
            classChecked = true;
            if (unsupported && disabled) {
                return;
            }
            // Example with a 1000 ms period, created at 0: the run at 200 goes on as the first
            // run, runs at 1200 to 4200 return, and the run at 5200 goes on.
            if (!firstRun
                && (lastStartMillis > (System.currentTimeMillis() - 5000L))) {
                return;
            }
            firstRun = false;
            if ((!Display.visible) && (!Settings.lightsOn)) {
                return;
            }
            int level = Settings.lightsDimmed ? 30 : 100;

            if (!unsupported) {
                if (Settings.backlightEnabled) {
                    if (Settings.lightsOn) {
                        DeviceControl.setLights(0, level);
                    } else {
                        DeviceControl.setLights(0, 0);
                    }
                }

                if (Settings.lightsOn) {
                    DeviceControl.setLights(0, level);
                } else {
                    DeviceControl.setLights(0, 0);
                }
            }
        } catch (Throwable t) {
        }
    }
}
