package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The program's texts. A string pack is a UTF-8 resource with one "key=text" line per string;
 * packs holds one pack per display language, picked by Settings.displayMode.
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
                    int eq = indexOf(line, '=');
                    if (eq > 0) {
                        table.put(new Integer(Integer.parseInt(line.toString().substring(0, eq).trim())),
                                line.toString().substring(eq + 1));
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

    private static int indexOf(StringBuffer sb, char c) {
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    public static String get(int key) {
        return (String) texts.get(new Integer(key));
    }
}
