// Stand-in for the Nokia UI API backlight control (com.nokia.mid.ui.DeviceControl) of the phone:
// MicroEmulator has no such API, so this only records and prints the level it is given.
package com.nokia.mid.ui;

public class DeviceControl {

    /** The last level passed to setLights. */
    public static int level;

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
        DeviceControl.level = level;
        // StringBuffer, not "+": MicroEmulator's default (instrumenting) class loader uses ASM 3.1,
        // which cannot read the invokedynamic string concatenation javac emits for Java 9+.
        System.out.println(new StringBuffer("backlight ").append(num).append(' ').append(level));
    }
}
