// Stand-in for the "NetRadar" position-sharing server that unnamed.SyncClient talks to.
// Frames both ways: op byte, int length (big-endian), payload. It keeps each user's last position
// and sends the others' positions (op 8) and messages (op 10) to every other logged-in client.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadarServer implements Runnable {

    /** Last position a user sent (op 7), as sent. */
    static final class Position {
        int lat, lon, satellites, speed, heading;
        long time;
    }

    /** One connected client. */
    final class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        String user;
        int id;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void send(int op, byte[] payload) throws IOException {
            synchronized (out) {
                out.writeByte(op);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            }
        }

        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int op = in.read();
                    if (op < 0) {
                        break;
                    }
                    int len = in.readInt();
                    if (len < 0 || len > 1 << 20) {
                        throw new IOException("bad frame length " + len);
                    }
                    byte[] payload = new byte[len];
                    in.readFully(payload);
                    if (!handle(this, op, new DataInputStream(new ByteArrayInputStream(payload)))) {
                        break;
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    log("connection error " + (user == null ? socket.getRemoteSocketAddress() : user) + ": " + e);
                }
            } finally {
                clients.remove(this);
                log("disconnect " + (user == null ? socket.getRemoteSocketAddress() : user));
            }
        }
    }

    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> ids = new LinkedHashMap<>();
    private final Map<Integer, Position> positions = new LinkedHashMap<>();
    private volatile boolean closed;

    private RadarServer(int port) throws IOException {
        serverSocket = new ServerSocket(port);
    }

    public static RadarServer start(int port) throws IOException {
        RadarServer server = new RadarServer(port);
        Thread acceptThread = new Thread(server, "radar-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    public void run() {
        while (!closed) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(new Client(s), "radar-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private static void log(String s) {
        System.out.println("[radar] " + s);
    }

    private static byte[] answer(boolean ok) {
        return new byte[] {(byte) (ok ? 1 : 0)};
    }

    /** Handles one frame from a client; false ends the connection. */
    private boolean handle(Client c, int op, DataInputStream p) throws IOException {
        switch (op) {
            case 1: { // protocol version
                int version = p.readByte();
                c.send(1, answer(version == 2));
                if (version != 2) {
                    log("unknown protocol version " + version + " from " + c.socket.getRemoteSocketAddress());
                    return false;
                }
                return true;
            }
            case 3: { // login: user name, password (any accepted)
                String user = p.readUTF();
                p.readUTF();
                synchronized (this) {
                    Integer id = ids.get(user);
                    if (id == null) {
                        id = ids.size() + 1;
                        ids.put(user, id);
                    }
                    c.user = user;
                    c.id = id;
                }
                log("login " + user + " id " + c.id + " from " + c.socket.getRemoteSocketAddress());
                c.send(3, answer(true));
                return true;
            }
            case 5: { // ids the client already knows
                int count = p.readShort();
                StringBuilder known = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    known.append(' ').append(p.readInt());
                }
                log("known ids of " + c.user + ":" + known);
                c.send(5, answer(true));
                // positions go only to clients past the handshake, which reads exact answers;
                // a client joining gets the positions known so far
                if (!clients.contains(c)) {
                    clients.add(c);
                    sendPositions(c);
                }
                return true;
            }
            case 7: { // position
                if (c.user == null) {
                    return true;
                }
                Position pos = new Position();
                pos.lat = p.readInt();
                pos.lon = p.readInt();
                pos.satellites = p.readShort();
                pos.speed = p.readShort();
                pos.heading = p.readShort();
                pos.time = p.readLong();
                synchronized (this) {
                    positions.put(c.id, pos);
                }
                log("position " + c.user + " " + pos.lat / 100000.0 + " " + pos.lon / 100000.0 + " sats "
                        + pos.satellites + " speed " + pos.speed / 10.0 + " heading " + pos.heading);
                for (Client other : clients) {
                    if (other != c) {
                        sendPositions(other);
                    }
                }
                return true;
            }
            case 9: // ping
                return true;
            case 10: { // message: bytes, client id, time
                if (c.user == null) {
                    return true;
                }
                byte[] data = new byte[p.readInt()];
                p.readFully(data);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(buf);
                d.writeShort(1);
                d.writeBoolean(true);
                d.writeInt(data.length);
                d.write(data);
                d.writeUTF(c.user);
                int sent = 0;
                for (Client other : clients) {
                    if (other != c) {
                        trySend(other, 10, buf.toByteArray());
                        sent++;
                    }
                }
                log("message from " + c.user + " (" + data.length + " bytes) to " + sent + " clients");
                return true;
            }
            default:
                log("unknown op " + op + " from " + c.user);
                return true;
        }
    }

    /** Sends a client the last positions of all users but its own. */
    private void sendPositions(Client to) {
        List<Map.Entry<Integer, Position>> list;
        synchronized (this) {
            list = new ArrayList<>(positions.entrySet());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        try {
            int count = 0;
            for (Map.Entry<Integer, Position> e : list) {
                count += e.getKey() == to.id ? 0 : 1;
            }
            if (count == 0) {
                return;
            }
            d.writeShort(count);
            for (Map.Entry<Integer, Position> e : list) {
                if (e.getKey() == to.id) {
                    continue;
                }
                Position pos = e.getValue();
                d.writeBoolean(true);
                d.writeInt(e.getKey());
                d.writeByte(1);
                d.writeInt(pos.lat);
                d.writeInt(pos.lon);
                d.writeShort(pos.heading);
                d.writeShort(pos.speed);
                d.writeShort(pos.satellites);
                d.writeLong(pos.time);
            }
        } catch (IOException e) {
            return; // cannot happen on a byte array
        }
        trySend(to, 8, buf.toByteArray());
    }

    private void trySend(Client to, int op, byte[] payload) {
        try {
            to.send(op, payload);
        } catch (IOException e) {
            try {
                to.socket.close(); // its reader thread ends and removes it
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
