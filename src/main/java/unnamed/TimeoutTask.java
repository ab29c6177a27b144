package unnamed;

import java.util.TimerTask;

/**
 * Timer task of the canvas. As a countdown it runs every second and, once remaining reaches
 * zero, restarts the GPS session (new TimeoutTask() does so at its first run). As a zoom task it
 * applies a zoom level and map centre chosen a moment before.
 */
public final class TimeoutTask extends TimerTask {

    public long remaining;
    private boolean zoom;
    private int level;
    private double latitude;
    private double longitude;

    public TimeoutTask() {
        this(0L);
    }

    public TimeoutTask(long millis) {
        remaining = millis;
    }

    public TimeoutTask(int level, double latitude, double longitude) {
        this.zoom = true;
        this.level = level;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final void run() {
        if (zoom) {
            Display.instance.setOffsetAndScale(latitude, longitude, level);
        } else if (remaining <= 0L) {
            cancel();
            Display.instance.restartSession();
        } else {
            remaining -= 1000L;
        }
        Display.instance.repaint();
    }
}
