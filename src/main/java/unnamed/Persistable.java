package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object the DataStore keeps as one record, and that follows the GPS session.
 */
public interface Persistable {

    void save(OutputStream os) throws IOException;

    void load(InputStream is) throws IOException;

    void handleEvent(Event event);

    void reset();
}
