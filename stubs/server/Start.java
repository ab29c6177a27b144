// Launcher for the program with its stand-ins: starts the NetRadar server (RadarServer) and the
// geocache lookup server (GeoServer) in this JVM, then starts MicroEmulator with the MIDlet. The
// pom's exec:exec passes the ports, the points file and the NMEA file the serial-port stand-in
// (org.microemu.cldc.comm.Connection) replays.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Start {

    public static void main(String[] args) throws Exception {
        // radar.port, geo.port, geo.points, nmea.file and nmea.interval come from the pom
        int radarPort = Integer.getInteger("radar.port");
        int geoPort = Integer.getInteger("geo.port");
        String points = System.getProperty("geo.points");

        RadarServer radar = RadarServer.start(radarPort);
        GeoServer geo = GeoServer.start(geoPort, points);

        if (System.getProperty("microedition.commports") == null) {
            System.setProperty("microedition.commports", "COM0");
        }

        System.out.println("GPS receiver: comm:COM0 replays " + System.getProperty("nmea.file"));
        System.out.println("Type these into the app's network settings:");
        System.out.println("  NetRadar server: 127.0.0.1:" + radar.getPort());
        System.out.println("  lookup server:   http://127.0.0.1:" + geo.getPort() + "/");

        // MicroEmulator's default MIDlet class loader rewrites classes with ASM 3.1, which fails on
        // invokedynamic (lambdas, Java 9+ string concatenation); the system loader runs classes as
        // they are, as the headless tests do. A user's own "--appclassloader ..." comes later and wins.
        List<String> emulatorArgs = new ArrayList<>();
        emulatorArgs.add("--appclassloader");
        emulatorArgs.add("system");
        emulatorArgs.add("--impl");
        emulatorArgs.add("org.microemu.cldc.file.FileSystem");
        emulatorArgs.add("unnamed.MainMidlet");
        emulatorArgs.addAll(Arrays.asList(args));
        org.microemu.app.Main.main(emulatorArgs.toArray(new String[0]));
    }
}
