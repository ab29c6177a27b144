package unnamed;

/**
 * Scrolls the main canvas by the current velocity, changing the velocity
 * every other frame, and clamps the offsets to the viewport bounds.
 * Waits on the canvas while there is no motion.
 */
public final class MotionThread extends Thread {

    public boolean stopRequested;

    public final void run() {

        int frame = 0;

        try {
            while (true) {
                if ((Display.velocityY == 0) && (Display.velocityX == 0)) {
                    synchronized (Display.canvas) {
                        Display.canvas.wait();
                    }
                }

                if (stopRequested) {
                    break;
                }

                Display.offsetX += Display.velocityX;
                Display.offsetY += Display.velocityY;

                int maxOffset = Defaults.maxOffset(Display.canvas.range);

                if (Display.offsetX <= 0) {
                    Display.velocityX = 0;
                    Display.offsetX = 0;
                }
                if (Display.offsetX >= maxOffset) {
                    Display.velocityX = 0;
                    Display.offsetX = maxOffset;
                }
                if (Display.offsetY <= 0) {
                    Display.velocityY = 0;
                    Display.offsetY = 0;
                }
                if (Display.offsetY >= maxOffset) {
                    Display.velocityY = 0;
                    Display.offsetY = maxOffset;
                }

                if (frame != 0) {

                    if ((Display.velocityY != 0) && (Math.abs(Display.velocityY) < 25)) {
                        if (Display.velocityY > 6) {
                            Display.velocityY += 2;
                        } else if (Display.velocityY > 0) {
                            Display.velocityY++;
                        } else if (Display.velocityY < -6) {
                            Display.velocityY -= 2;
                        } else {
                            Display.velocityY--;
                        }
                    }

                    if ((Display.velocityX != 0) && (Math.abs(Display.velocityX) < 25)) {
                        if (Display.velocityX > 6) {
                            Display.velocityX += 2;
                        } else if (Display.velocityX > 0) {
                            Display.velocityX++;
                        } else if (Display.velocityX < -6) {
                            Display.velocityX -= 2;
                        } else {
                            Display.velocityX--;
                        }
                    }
                }

                Display.canvas.repaint();
                Display.canvas.serviceRepaints();
                Thread.sleep(30L);
                frame = (frame == 0) ? 1 : 0;
            }
        } catch (InterruptedException e) {
        }
    }
}
