/*
 * Tests the NetRadar feature against a RadarServer started in-process. With no server set, the
 * command opens the network settings form and starts no client. With a server set, the phone's
 * fixed position reaches a second user, and that user's report comes back as a waypoint. The
 * second user speaks the server's frames over a raw socket through frame and otherUser. The test
 * then expects both the key sequence and the Off command to clear AppMain.current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import server.RadarServer;

public class RadarTest {

    /**
     * Sends one frame as an op byte, the payload length as a big-endian int, then the payload
     * bytes; the flush puts the whole frame on the wire before the caller blocks reading an
     * answer.
     */
    private static void frame(DataOutputStream out, int op, ByteArrayOutputStream payload) throws Exception {
        out.writeByte(op);
        out.writeInt(payload.size());
        out.write(payload.toByteArray());
        out.flush();
    }

    /** A second user: logs in and reports a position; returns the latitude of the first position frame it gets. */
    private static double otherUser(int port, double lat, double lon) throws Exception {
        // Uses a separate connection, so the server gives this user its own id and position slot
        // apart from the phone's.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Every frame is built in the shared buffer and sent from it, so the buffer must be
            // reset after each frame or the next payload would carry the previous one in front of
            // it.
            DataOutputStream payload = new DataOutputStream(bytes);
            // Protocol version 2 is the only version the server answers with 1; any other version
            // gets 0 and the connection is closed.
            payload.writeByte(2);
            frame(out, 1, bytes);
            bytes.reset();
            payload.writeUTF("other");
            payload.writeUTF("secret");
            frame(out, 3, bytes);
            bytes.reset();
            // A known-id list of zero entries completes the handshake; from this answer on, the
            // server counts the client as joined and can push positions to it.
            payload.writeShort(0);
            frame(out, 5, bytes);
            // Exactly three answers are expected, one for each request (version, login, ids), each
            // with a payload of one byte equal to 1; the length int is read and discarded.
            for (int i = 0; i < 3; i++) {
                in.readByte();
                in.readInt();
                assertEquals(1, in.readByte());
            }
            bytes.reset();
            // Degrees are sent as ints scaled by 100000 and truncated by the cast, so 55.76
            // becomes about 5576000.
            payload.writeInt((int) (lat * 100000));
            payload.writeInt((int) (lon * 100000));
            // Fields go out as satellites, speed and heading, but the server sends them back in op
            // 8 as heading, speed and satellites.
            payload.writeShort(6);
            payload.writeShort(200);
            payload.writeShort(45);
            payload.writeLong(System.currentTimeMillis());
            frame(out, 7, bytes);
            // Frames other than positions, such as op 10 messages, are read fully and skipped so
            // the stream stays aligned on frame boundaries.
            while (true) {
                byte op = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (op == 8) {
                    DataInputStream entry = new DataInputStream(new java.io.ByteArrayInputStream(data));
                    // Skips the entry count, the flag, the user id and the one-byte field; the
                    // latitude int that follows is scaled back to degrees.
                    entry.readShort();
                    entry.readBoolean();
                    entry.readInt();
                    entry.readByte();
                    return entry.readInt() / 100000.0;
                }
            }
        }
    }

    @Test
    public void anEmptyServerSettingOpensTheNetworkSettings() throws Exception {
        Phone.start();
        // An empty server address is the case under test; it must lead to the settings form
        // instead of a connection attempt.
        Settings.radarServer = "";
        Phone.command("NetRadar On");
        Phone.waitFor(() -> Phone.current() instanceof Form, 3000);
        assertEquals("Network settings", Phone.current().getTitle());
        assertNull(AppMain.current);
    }

    @Test
    public void netRadarSharesPositionsWithTheOtherUsersUntilStopped() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back with getPort.
        RadarServer server = RadarServer.start(0);
        Display canvas = Phone.start();
        Phone.waitFor(() -> Phone.current() == canvas, 3000);
        // Feeds a GGA fix, so the phone has a position to report before the radar starts.
        new Event("comm:COM0", false).parse(Phone.gga(55.75, 37.61, 150.0));
        Settings.radarServer = "127.0.0.1:" + server.getPort();
        Settings.userName = "me";
        Phone.command("NetRadar On");
        assertNotNull(AppMain.current);
        // Waits until more than 20 bytes have passed, so the phone is past the handshake before
        // the second user joins.
        Phone.waitFor(() -> AppMain.bytesTransferred > 20, 5000);

        // The second user's first position frame should hold the phone's latitude, 55.75, not its
        // own 55.76.
        assertEquals(55.75, otherUser(server.getPort(), 55.76, 37.62), 1e-4);
        Phone.waitFor(() -> AppMain.current.waypointList.size() == 1, 5000);
        WayPoint other = (WayPoint) AppMain.current.waypointList.elementAt(0);
        assertEquals(55.76, other.lat, 1e-4);
        // The speed field sent as 200 is expected back as 20.0, a tenth of the sent value.
        assertEquals(20.0F, other.speed, 0.0F);
        Phone.waitFor(() -> SyncClient.totalMillis > 0, 3000);

        // The star key followed by 4 is expected to stop the radar just as the Off command does.
        Phone.press(Canvas.KEY_STAR);
        Phone.press(Canvas.KEY_NUM4);
        assertNull(AppMain.current);
        Phone.command("NetRadar On");
        assertNotNull(AppMain.current);
        Phone.command("NetRadar Off");
        assertNull(AppMain.current);
        server.close();
    }
}
