/*
 * Animates scrolling on its own thread. Each frame adds Display.moveDirX/Y to the offsets, clamps
 * both to 0..Defaults.getExtent(zoomLevel), repaints synchronously and sleeps 30 ms. Every second
 * frame, a nonzero speed below 25 in magnitude is pushed one step further from zero. While both
 * speeds are zero it waits on Display.instance, so code that sets a speed must notify on that
 * monitor; an interrupt ends the thread.
 */
package unnamed;

/**
 * Scrolls the main canvas by the current velocity, changing the velocity
 * every other frame, and clamps the offsets to the viewport bounds.
 * Waits on the canvas while there is no motion.
 */
public final class MotionThread extends Thread {

    /**
     * Checked only after the wait, so stopping a waiting thread also needs a notify or an
     * interrupt.
     */
    public volatile boolean stopRequested;

    public final void run() {

        int frame = 0;

        try {
            while (true) {
                synchronized (Display.instance) {
                    if ((Display.moveDirY == 0) && (Display.moveDirX == 0)) {
                        Display.instance.wait();
                    }
                }

                if (stopRequested) {
                    break;
                }

                Display.offsetX += Display.moveDirX;
                Display.offsetY += Display.moveDirY;

                int maxOffset = Defaults.getExtent(Display.instance.zoomLevel);

                // Reaching an edge zeroes that axis's speed as well as clamping, so motion stops
                // there instead of pressing on the bound.
                if (Display.offsetX <= 0) {
                    Display.moveDirX = 0;
                    Display.offsetX = 0;
                }
                if (Display.offsetX >= maxOffset) {
                    Display.moveDirX = 0;
                    Display.offsetX = maxOffset;
                }
                if (Display.offsetY <= 0) {
                    Display.moveDirY = 0;
                    Display.offsetY = 0;
                }
                if (Display.offsetY >= maxOffset) {
                    Display.moveDirY = 0;
                    Display.offsetY = maxOffset;
                }

                if (frame != 0) {

                    // Speeds up to 6 grow by 1 and larger ones by 2, until 25 is reached: starting
                    // at 1 gives 1, 2, ... 7, 9, ... 25 on alternate frames, while 24 would jump
                    // to 26.
                    if ((Display.moveDirY != 0) && (Math.abs(Display.moveDirY) < 25)) {
                        if (Display.moveDirY > 6) {
                            Display.moveDirY += 2;
                        } else if (Display.moveDirY > 0) {
                            Display.moveDirY++;
                        } else if (Display.moveDirY < -6) {
                            Display.moveDirY -= 2;
                        } else {
                            Display.moveDirY--;
                        }
                    }

                    if ((Display.moveDirX != 0) && (Math.abs(Display.moveDirX) < 25)) {
                        if (Display.moveDirX > 6) {
                            Display.moveDirX += 2;
                        } else if (Display.moveDirX > 0) {
                            Display.moveDirX++;
                        } else if (Display.moveDirX < -6) {
                            Display.moveDirX -= 2;
                        } else {
                            Display.moveDirX--;
                        }
                    }
                }

                Display.instance.repaint();
                Display.instance.serviceRepaints();
                Thread.sleep(30L);
                frame = (frame == 0) ? 1 : 0;
            }
        } catch (InterruptedException e) {
        }
    }
}
