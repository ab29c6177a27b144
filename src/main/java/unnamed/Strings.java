/*
 * Loads a string pack into a table keyed by integer and serves lookups from it. load decodes the
 * resource as UTF-8 one character at a time, ends lines at '\n' and drops '\r'. It keeps only
 * lines with an '=' after at least one character. The new table replaces the shared one only once
 * the whole pack has been read, so get serves the old texts until then.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The program's texts. A string pack is a UTF-8 resource with one "key=text" line per string;
 * packs holds one pack per display language, picked by Settings.language.
 */
public final class Strings {

    public static final String[] packs = {"/lang/en.txt"};
    public static final String feetUnit = "ft";
    public static final String feetPerMinuteUnit = "ft/min";

    private static Hashtable texts = new Hashtable();

    public static void load(String pack) throws java.io.IOException {
        Hashtable table = new Hashtable();
        InputStream is = Strings.class.getResourceAsStream(pack);
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        try {
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                if (c == '\n' || c < 0) {
                    String text = line.toString();
                    int eq = text.indexOf('=');
                    if (eq > 0) {
                        // The key is the trimmed text before the first '=', and the value is
                        // everything after it, untrimmed, so "12= Hello" maps 12 to " Hello". A
                        // non-numeric key throws out of load and leaves the previous table in
                        // place.
                        table.put(new Integer(Integer.parseInt(text.substring(0, eq).trim())), text.substring(eq + 1));
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c >= 0);
        } finally {
            reader.close();
        }
        texts = table;
    }

    public static String get(int key) {
        // Returns null for a key the current pack lacks.
        return (String) texts.get(new Integer(key));
    }
}
