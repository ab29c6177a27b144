package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads a file from the device filesystem (via JSR-75)
 * and passes the stream to the parse() method of the
 * parent Resource class.
 */
public final class FileLoader extends Resource {

    public FileLoader(String path, byte nameField, byte latField, byte lonField) {
        super(path, nameField, latField, lonField);
    }

    public final void loadFile() {
        FileConnection fc = null;
        InputStream is = null;
        try {
            try {
                fc = (FileConnection) Connector.open("file:///" + this.path, Connector.READ);
                is = fc.openInputStream();
                this.parse(is);
            } finally {
                try {
                    Thread.sleep(500L);
                } catch (Throwable t) {
                }

                if (is != null) {
                    is.close();
                }
                if (fc != null) {
                    fc.close();
                }
            }
        } catch (IOException e) {
        }
    }
}
