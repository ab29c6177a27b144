/*
 * Runs a framed binary protocol over a socket on its own thread. Each frame is an opcode byte, a
 * 4-byte length and the payload, which is why the byte counter adds 5 plus the payload. run()
 * waits for AppMain.current.serverUrl, then calls syncOnce() up to 30 times with 1 s pauses.
 * syncOnce() does a version exchange, a login and an id upload, each answered by a status byte
 * that must be 1, then loops about every 100 ms sending queued payloads, position reports or
 * keepalives and parsing incoming point and message frames. Any exception ends the session and
 * puts its message in AppMain.current.title.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Background client that keeps a socket session with the server: it logs in,
 * sends the known waypoint ids, then sends position and message data and
 * receives the positions of other points. A failed session is retried.
 */
public final class SyncClient implements Runnable {

    /**
     * Written by stop() on another thread and read by the client thread, hence volatile; it is
     * checked before each cycle and between sessions, not during a blocking read.
     */
    private volatile boolean stopped;
    /**
     * Never restored, so the client makes at most 30 sessions in total, whether they succeed or
     * fail.
     */
    private int retriesLeft;
	
	public static long lastCycleMillis;
    public static long totalMillis;

    public byte[] pendingPayload;
    public String clientId;
   
    public SyncClient() {
        retriesLeft = 30;
        Thread thread = new Thread(this);
        thread.start();
    }
	
    public final void stop() {
        stopped = true;
    }

    /**
     * Reads exactly len bytes in chunks of up to 1024, since one read may return fewer; a stream
     * that ends early throws EOFException. Used only for frames bigger than the current buffer.
     */
    private static byte[] readFrame(DataInputStream in, int len) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            frame.write(chunk, 0, n);
            remaining -= n;
        }
        return frame.toByteArray();
    }
    
    private void syncOnce() {

        SocketConnection con = null;
        ByteArrayOutputStream sendBuffer = null;
        DataOutputStream sendData = null;
        DataOutputStream out = null;
        DataInputStream in = null;
        int[] waypointIds;
        try {
            // The length comes from waypointMap and the ids from waypointList; the receive code
            // below adds each new point to both together.
            waypointIds = new int[AppMain.current.waypointMap.size()];
            for (int i = 0; i < AppMain.current.waypointList.size(); i++) {
                WayPoint wp = (WayPoint) AppMain.current.waypointList.elementAt(i);
                waypointIds[i] = wp.id;
            }

            con = (SocketConnection) Connector.open(
                AppMain.current.serverUrl, Connector.READ_WRITE);
            in = con.openDataInputStream();
            out = con.openDataOutputStream();

            // Opening frame: opcode 1, length 1, payload byte 2, so 6 bytes on the wire.
            out.writeByte(1);
            out.writeInt(1);
            out.writeByte(2);
            out.flush();
            AppMain.bytesTransferred += 6;

            // The reply header is discarded; the payload is taken to be a single status byte, and
            // anything but 1 aborts with WV.
            in.readByte();
            in.readInt();

            byte op = in.readByte();
            AppMain.bytesTransferred += 5 + 1;
            if (op != 1) {
                throw new Exception("WV");
            }

            // One buffer serves every outgoing payload; it is reset after each send so a frame
            // never carries bytes from the previous one.
            sendBuffer = new ByteArrayOutputStream(100);
            sendData = new DataOutputStream(sendBuffer);
            sendData.writeUTF(Settings.userName);
            sendData.writeUTF(Settings.radarPassword);
            byte[] data = sendBuffer.toByteArray();
            out.writeByte(3);
            out.writeInt(data.length);
            out.write(data);
            AppMain.bytesTransferred += 5 + data.length;
            out.flush();
            sendBuffer.reset();

            in.readByte();
            in.readInt();
            op = in.readByte();
            AppMain.bytesTransferred += 5;

            if (op != 1) {
                throw new Exception("WA");
            }

            // Id list: a 2-byte count, then 4 bytes per id, sent as opcode 5; for example, 3 ids
            // give a 14-byte payload and 19 bytes counted.
            sendData.writeShort(waypointIds.length);
            for (int i = 0; i < waypointIds.length; i++) {
                sendData.writeInt(waypointIds[i]);
            }

            data = sendBuffer.toByteArray();
            out.writeByte(5);
            out.writeInt(data.length);
            out.write(data);
            AppMain.bytesTransferred += 5 + data.length;
            out.flush();
            sendBuffer.reset();

            in.readByte();
            in.readInt();
            op = in.readByte();
            AppMain.bytesTransferred += 5;
            if (op != 1) {
                throw new Exception("WU");
            }
            // Mode 1 marks the session as established; the catch below sets it back to 0.
            AppMain.current.mode = 1;

            // A 200-byte receive buffer reused for each frame; bis.reset() rewinds to offset 0
            // because no mark was set, so each frame is parsed from its start.
            byte[] inBytes = new byte[200];
            ByteArrayInputStream bis = new ByteArrayInputStream(inBytes);
            DataInputStream bdi = new DataInputStream(bis);

            long nextPingMillis = 0L;

            while (!stopped) {
                long startMillis = System.currentTimeMillis();

                // Taking and clearing under the lock hands each payload over once; a payload
                // replaced before this point is never sent.
                synchronized (this) {
                    data = this.pendingPayload;
                    this.pendingPayload = null;
                }
                if (data != null) {
                    sendBuffer.reset();
                    // Opcode 10 payload: length-prefixed data, clientId as UTF (empty when null)
                    // and the send time.
                    sendData.writeInt(data.length);
                    sendData.write(data);
                    if (this.clientId == null) {
                        this.clientId = Defaults.emptyValue;
                    }
                    sendData.writeUTF(this.clientId);
                    sendData.writeLong(System.currentTimeMillis());

                    data = sendBuffer.toByteArray();
                    out.writeByte(10);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                    sendBuffer.reset();
                    AppMain.bytesTransferred += 5 + data.length;
					// Any send moves the next position report 500 ms later.
					nextPingMillis = System.currentTimeMillis() + 500L;
                }

                if (nextPingMillis < System.currentTimeMillis()) {

                    if (Event.satelliteCount > 0) {

                        // Fixed-point encoding: 52.123456 becomes (int) 5212345.6 = 5212345, and
                        // speed 12.34 becomes 123; fractions are truncated toward zero.
                        sendData.writeInt((int) (Event.latitude * 100000.0));
                        sendData.writeInt((int) (Event.longitude * 100000.0));
                        sendData.writeShort(Event.satelliteCount);
                        sendData.writeShort((int) (Event.speed * 10.0f));
                        sendData.writeShort(Event.headingDegrees);
                        sendData.writeLong(System.currentTimeMillis());

                        data = sendBuffer.toByteArray();
                        out.writeByte(7);
                        out.writeInt(data.length);
                        out.write(data);
                        out.flush();
                        AppMain.bytesTransferred += 5 + data.length;
                        sendBuffer.reset();
						nextPingMillis = System.currentTimeMillis() + 500L;
                    } else if (nextPingMillis < (System.currentTimeMillis() - 10000L)) {
                        out.writeByte(9);
                        out.writeInt(1);

                        out.writeByte(0);
                        out.flush();
                        AppMain.bytesTransferred += 5 + 1;
						nextPingMillis = System.currentTimeMillis() + 500L;
                    }
                }

                // Polling available() keeps the loop from blocking while nothing has arrived; once
                // a header is read, the rest of the frame is read with blocking calls.
                if (in.available() > 0) {
                    byte opVal = in.readByte();
                    int len = in.readInt();
                    if (len < 0) {
                        throw new Exception("WL");
                    }
                    // A frame larger than the buffer replaces it along with its streams, and the
                    // larger buffer is kept for later frames.
                    if (len > inBytes.length) {
                        inBytes = readFrame(in, len);
                        bis = new ByteArrayInputStream(inBytes);
                        bdi = new DataInputStream(bis);
                    } else {
                        in.readFully(inBytes, 0, len);
                    }
                    AppMain.bytesTransferred += 5 + len;
                    bis.reset();

                    // Opcode 8: a 2-byte count, then for each entry a presence flag and, when it
                    // is set, the id, a kind byte, fixed-point lat and lon, heading, speed times
                    // 10, sequence and time, with the same scaling as the outgoing report.
                    if (opVal == 8) {
                        int cnt = bdi.readShort();
                        WayPoint lwp = AppMain.current.currentPoint();
                        for (int i = 0; i < cnt; i++) {
                            boolean hasPoint = bdi.readBoolean();
                            if (hasPoint) {
                                int id = bdi.readInt();
                                byte kind = bdi.readByte();
                                // The key is the decimal id followed by the decimal kind, so id 42
                                // with kind 3 becomes "423".
                                String key = String.valueOf(id) + kind;
                                WayPoint wp = AppMain.current.find(key);
                                boolean isNew = false;
                                if (wp == null) {
                                    isNew = true;
                                    wp = new WayPoint();
                                    wp.label = String.valueOf(id);
                                }
                                wp.lat = bdi.readInt() / 100000.0;
                                wp.lon = bdi.readInt() / 100000.0;
                                wp.heading = bdi.readShort();
                                wp.speed = bdi.readShort() / 10.0f;
                                wp.sequence = bdi.readShort();
                                wp.timestamp = bdi.readLong();
                                // A history sample is stored at most once every 3000 ms per point,
                                // whatever the update rate.
                                if (wp.nextHistoryMillis < System.currentTimeMillis()) {
                                    wp.historyLat[wp.historyHead] = wp.lat;
                                    wp.historyLon[wp.historyHead] = wp.lon;
                                    wp.advanceHistory();
                                    wp.nextHistoryMillis = System.currentTimeMillis() + 3000L;
                                }
                                if (isNew) {
                                    AppMain.current.waypointMap.put(key, wp);
                                    AppMain.current.waypointList.addElement(wp);
                                }
                            }
                        }
                        // lwp is the point that was current before this frame; copyToWaypoint is
                        // called on it after all entries are applied.
                        if (lwp != null) {
                            lwp.copyToWaypoint();
                        }
                    }

                    if (opVal == 10) {
                        // message entries are read and skipped
                        int cnt = bdi.readShort();
                        for (int i = 0; i < cnt; i++) {
                            boolean hasData = bdi.readBoolean();
                            if (hasData) {
                                int len2 = bdi.readInt();
                                // Rejects a negative length, or one beyond what the buffer still
                                // holds, ending the session with WL.
                                if (len2 < 0 || len2 > bdi.available()) {
                                    throw new Exception("WL");
                                }
                                byte[] buffer = new byte[len2];
                                bdi.read(buffer);
                                bdi.readUTF();
                                // One alert per entry, but play() throttles type 7 to one per 1100
                                // ms.
                                SoundPlayer.play((byte) 7);
                            }
                        }
                    }

                    // Updated only in cycles that received a frame; totalMillis below adds every
                    // cycle, including its 100 ms sleep.
                    lastCycleMillis = System.currentTimeMillis() - startMillis;
                    Display.instance.requestRepaint();
                }
                Thread.sleep(100L);
				totalMillis += System.currentTimeMillis() - startMillis;
            }
        } catch (Throwable t) {
            // A refused login, a wrong version or a lost connection is shown in place of the users.
            if (!stopped) {
                // Set only when not stopped, so a deliberate stop leaves the title alone; a null
                // message falls back to toString().
                AppMain.current.title = t.getMessage() == null ? t.toString() : t.getMessage();
                AppMain.current.mode = 0;
                Display.instance.repaint();
            }
        } finally {
            // Each close has its own try, so a null stream after a failed connect, or a failing
            // close, does not skip the others.
            try {
                out.close();
            } catch (Throwable t) {
            }
            try {
                in.close();
            } catch (Throwable t) {
            }
            try {
                con.close();
            } catch (Throwable t) {
            }
        }
    }

    public final void run() {
        try {
            // Polls every 100 ms for a server address; an interrupt here stops the client before
            // any session.
            while (!stopped
                    && AppMain.current.serverUrl == null) {
                Thread.sleep(100L);
            }
        } catch (Throwable t) {
            stopped = true;
        }

        while (!stopped && retriesLeft > 0) {
            retriesLeft--;
            syncOnce();
            if (!stopped) {
                try {
                    Thread.sleep(1000L);
                } catch (Throwable t) {
                    stopped = true;
                }
            }
        }
    }
}
