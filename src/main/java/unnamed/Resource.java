package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A text file of points, one per line with comma-separated fields, read into a waypoint object
 * that is stored and shown on the map. The three numbers say which field holds the name, the
 * latitude and the longitude. Lines that do not parse, and lines starting with '#', are skipped.
 */
public class Resource {

    public String path;
    private byte nameField;
    private byte latField;
    private byte lonField;
    /** The object the last parse made. */
    public GeoCache result;

    public Resource(String path, byte nameField, byte latField, byte lonField) {
        this.path = path;
        this.nameField = nameField;
        this.latField = latField;
        this.lonField = lonField;
    }

    public final void parse(InputStream is) throws IOException {
        GeoCache g = new GeoCache((byte) 2);
        g.name = path.substring(path.lastIndexOf('/') + 1);
        byte[] line = new byte[500];
        int length = 0;
        int c;
        do {
            c = is.read();
            if (c == '\n' || c < 0) {
                addPoint(g, ByteDecoder.decode(line, 0, length, true).trim());
                length = 0;
            } else if (length < line.length) {
                line[length++] = (byte) c;
            }
        } while (c >= 0);
        Display.instance.store.save(g);
        Display.instance.setActiveObject(g);
        result = g;
    }

    private void addPoint(GeoCache g, String line) {
        if (line.length() == 0 || line.charAt(0) == '#') {
            return;
        }
        try {
            String[] fields = Defaults.split(line, ',');
            g.addWaypoint(new Waypoint(Double.parseDouble(fields[latField].trim()), Double.parseDouble(fields[lonField].trim()), 0,
                    fields[nameField].trim()));
        } catch (Throwable t) {
        }
    }
}
