package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The phone's record store: the settings as record 1 of store "settings", and the GeoCache
 * objects, one record each, in store "objects1", "objects2" or "objects3" by their type. An
 * object's id is its record id.
 */
public final class DataStore {

    private static final String SETTINGS = "settings";

    private static String storeName(byte type) {
        return "objects" + type;
    }

    private static byte[] read(String store, int id) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Writes the object as record id, or as a new record when id is -1; returns the record id. */
    private static int write(String store, int id, Persistable p) throws IOException, RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        p.save(bytes);
        byte[] data = bytes.toByteArray();
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            if (id == -1) {
                id = rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
        return id;
    }

    /** Stores the object, giving it an id when it has none yet. */
    public final void save(GeoCache geoCache) {
        try {
            geoCache.id = write(storeName(geoCache.type), geoCache.id, geoCache);
        } catch (Exception e) {
        }
    }

    public static GeoCache load(int id, byte type) {
        GeoCache g = new GeoCache(type);
        try {
            g.load(new ByteArrayInputStream(read(storeName(type), id)));
            g.id = id;
        } catch (Exception e) {
            return null;
        }
        return g;
    }

    /** Lists the stored objects of a type as their ids and the headers of their records. */
    public static void list(byte type, Vector ids, Vector headers) {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName(type), true);
            try {
                RecordEnumeration e = rs.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    int id = e.nextRecordId();
                    ids.addElement(new Integer(id));
                    headers.addElement(new ItemRecord(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))), id));
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public final boolean saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SETTINGS, true);
            boolean empty = rs.getNumRecords() == 0;
            rs.closeRecordStore();
            write(SETTINGS, empty ? -1 : 1, new Settings());
            Settings.settingsChanged = false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the stored settings; without a record the defaults stay. */
    public final void loadSettings() {
        try {
            new Settings().load(new ByteArrayInputStream(read(SETTINGS, 1)));
        } catch (Exception e) {
        }
    }
}
