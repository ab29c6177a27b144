// Stand-in for the phone's serial port (a GPS receiver on "comm:" URLs). MicroEmulator's Connector
// opens "comm:..." through this class. The receiver's output is the NMEA text file named by the
// system property nmea.file, sent one line ("...\r\n") every nmea.interval ms (default 250). At the
// end of the file the stream ends (read returns -1); every new Connector.open starts from the top.
// Blank lines and lines starting with # are skipped.
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.io.CommConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        String path = System.getProperty("nmea.file");
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no NMEA file (system property nmea.file): " + path);
        }
        List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.ISO_8859_1);
        long interval = Long.getLong("nmea.interval", 250L);
        return new Port(name, lines, interval);
    }

    /** One open port: its input stream replays the file from the first line. */
    static final class Port implements CommConnection {
        private final List<String> lines;
        private final long interval;
        private int baudRate = 4800;
        private volatile boolean closed;
        private byte[] buffer = new byte[0];
        private int pos;
        private int next;
        private long due;

        Port(String name, List<String> lines, long interval) {
            this.lines = lines;
            this.interval = interval;
            int i = name.indexOf("baudrate=");
            if (i >= 0) {
                String v = name.substring(i + 9);
                int end = v.indexOf(';');
                try {
                    baudRate = Integer.parseInt(end < 0 ? v : v.substring(0, end));
                } catch (NumberFormatException e) {
                    // keep the default
                }
            }
        }

        /** Blank lines and "#" comment lines of the file are not sent. */
        private static boolean skipped(String line) {
            return line.trim().isEmpty() || line.startsWith("#");
        }

        /** Waits (releasing the lock) for the next line; false at the end of the file or once closed. */
        private synchronized boolean fill() throws IOException {
            while (pos >= buffer.length) {
                while (next < lines.size() && skipped(lines.get(next))) {
                    next++;
                }
                if (closed || next >= lines.size()) {
                    return false;
                }
                long now = System.currentTimeMillis();
                if (due == 0) {
                    due = now;
                }
                if (now < due) {
                    try {
                        wait(due - now);
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted");
                    }
                    continue;
                }
                due += interval;
                buffer = (lines.get(next++).trim() + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
                pos = 0;
            }
            return true;
        }

        private final InputStream in = new InputStream() {
            public int read() throws IOException {
                return fill() ? (buffer[pos++] & 0xff) : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                if (!fill()) {
                    return -1;
                }
                synchronized (Port.this) {
                    int n = Math.min(len, buffer.length - pos);
                    System.arraycopy(buffer, pos, b, off, n);
                    pos += n;
                    return n;
                }
            }

            public int available() {
                synchronized (Port.this) {
                    return closed ? 0 : buffer.length - pos;
                }
            }

            public void close() {
                Port.this.close();
            }
        };

        private final OutputStream out = new OutputStream() {
            public void write(int b) {
                // the receiver ignores what the phone sends
            }
        };

        public InputStream openInputStream() {
            return in;
        }

        public DataInputStream openDataInputStream() {
            return new DataInputStream(in);
        }

        public OutputStream openOutputStream() {
            return out;
        }

        public DataOutputStream openDataOutputStream() {
            return new DataOutputStream(out);
        }

        public int getBaudRate() {
            return baudRate;
        }

        public int setBaudRate(int rate) {
            int old = baudRate;
            baudRate = rate;
            return old;
        }

        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
