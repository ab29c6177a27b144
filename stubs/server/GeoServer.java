// Stand-in for the geocache lookup HTTP server that unnamed.GeoLookupTask asks.
// Answers GET .../cgi-bin/georu.pl?lat=..&lon=.. with "$GC<name>,<lat>,<lon>,<type>,<code>" lines for
// the caches of a points file (lines "name,lat,lon,type,code", # comments) within a radius
// (system property geo.radius in km, default 10), nearest first, at most 50. Other paths: 404.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeoServer implements Runnable {

    private static final int MAX_CACHES = 50;

    /** One line of the points file. */
    static final class Cache {
        String name, latText, lonText, type, code;
        double lat, lon;
    }

    private final ServerSocket serverSocket;
    private final List<Cache> caches = new ArrayList<>();
    private final double radiusKm;
    private volatile boolean closed;

    public GeoServer(int port, String pointsFile, double radiusKm) throws IOException {
        this.radiusKm = radiusKm;
        int lineNo = 0;
        for (String line : Files.readAllLines(Paths.get(pointsFile), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            try {
                Cache c = new Cache();
                c.name = f[0].trim();
                c.latText = f[1].trim();
                c.lonText = f[2].trim();
                c.type = String.valueOf(Integer.parseInt(f[3].trim()));
                c.code = String.valueOf(Integer.parseInt(f[4].trim()));
                c.lat = Double.parseDouble(c.latText);
                c.lon = Double.parseDouble(c.lonText);
                caches.add(c);
            } catch (RuntimeException e) {
                log(pointsFile + ":" + lineNo + ": skipped bad line: " + line);
            }
        }
        serverSocket = new ServerSocket(port);
    }

    public static GeoServer start(int port, String pointsFile) throws IOException {
        GeoServer server = new GeoServer(port, pointsFile, Double.parseDouble(System.getProperty("geo.radius", "10")));
        Thread acceptThread = new Thread(server, "geo-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    public void run() {
        while (!closed) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "geo-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private static void log(String s) {
        System.out.println("[geo] " + s);
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The answer body: caches within the radius of (lat, lon), nearest first. */
    String lookup(double lat, double lon) {
        List<Cache> found = new ArrayList<>();
        for (Cache c : caches) {
            if (distanceKm(lat, lon, c.lat, c.lon) <= radiusKm) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingDouble(c -> distanceKm(lat, lon, c.lat, c.lon)));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < found.size() && i < MAX_CACHES; i++) {
            Cache c = found.get(i);
            body.append("$GC").append(c.name).append(',').append(c.latText).append(',').append(c.lonText)
                    .append(',').append(c.type).append(',').append(c.code).append('\n');
        }
        return body.toString();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            String header;
            while ((header = in.readLine()) != null && !header.isEmpty()) {
                // headers are not needed
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            int status = 404;
            String body = "not found\n";
            if (parts.length >= 2 && parts[0].equals("GET")) {
                String target = parts[1];
                int q = target.indexOf('?');
                String path = q < 0 ? target : target.substring(0, q);
                if (path.endsWith("/cgi-bin/georu.pl")) {
                    Double lat = null;
                    Double lon = null;
                    for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
                        int eq = pair.indexOf('=');
                        String key = eq < 0 ? pair : pair.substring(0, eq);
                        String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                        try {
                            if (key.equals("lat")) {
                                lat = Double.valueOf(value);
                            } else if (key.equals("lon")) {
                                lon = Double.valueOf(value);
                            }
                        } catch (NumberFormatException e) {
                            // stays null
                        }
                    }
                    if (lat == null || lon == null) {
                        status = 400;
                        body = "lat and lon expected\n";
                    } else {
                        status = 200;
                        body = lookup(lat, lon);
                        log("lookup " + lat + " " + lon + ": " + body.chars().filter(ch -> ch == '\n').count()
                                + " caches");
                    }
                }
            } else if (parts.length >= 2) {
                status = 405;
                body = "only GET\n";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            String reason = status == 200 ? "OK" : status == 400 ? "Bad Request"
                    : status == 405 ? "Method Not Allowed" : "Not Found";
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 " + status + " " + reason + "\r\n"
                    + "Content-Type: text/plain\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            log("request failed: " + e);
        }
    }
}
