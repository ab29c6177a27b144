package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A record read from a binary stream: a label, a size and, when more
 * data follows, a value range and a flag.
 */
public final class ItemRecord {

    public String label;
    public int size;
    public int index;
    public int minValue;
    public int maxValue;
    public boolean enabled;

    public ItemRecord(DataInputStream is, int index) throws IOException {
        this.label = is.readUTF();
        is.readInt();
        is.readByte();
        is.readByte();
        this.size = is.readInt();
        is.readByte();
        this.index = index;
        if (is.available() > 0) {
            is.readInt();
            this.minValue = is.readInt();
            this.maxValue = is.readInt();
            this.enabled = is.readBoolean();
        }
    }
}
