package unnamed;

/**
 * Which kinds of GPS receiver connection this phone offers.
 */
public final class PortSupport {

    /** Serial ports the phone reports in microedition.commports. */
    public static boolean hasCommPorts() {
        String ports = System.getProperty("microedition.commports");
        return ports != null && ports.length() > 0;
    }

    public static boolean hasBluetoothApi() {
        return hasClass("javax.bluetooth.LocalDevice");
    }

    /** The built-in GPS through the Location API (JSR-179). */
    public static boolean hasLocationApi() {
        return hasClass("javax.microedition.location.LocationProvider");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
