package unnamed;

import java.util.TimerTask;

/** 
 * Timer task that sets Display.showLockMark on its first run, then clears it
 * and cancels itself on the second run.
 */
public final class BlinkTask extends TimerTask {

    private byte phase;

    public final void run() {
        try {
			if (phase == 0) {
				Display.showLockMark = true;
				Display.instance.repaint();
				phase++;
			} else {
				Display.showLockMark = false;
				Display.instance.repaint();
				this.cancel();
			}
        } catch (Throwable t) {
        }
    }
}
