// Stand-in for the game's servers (login server, game server, WAP gateway): one client connection.
// Frames both ways: u32 LE sequence, u32 LE body length, body.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class Session {
    final StandIn server;
    final Socket socket;
    private final OutputStream out;
    private int sequence;
    /** Logged-in account (set by 71/73/75/77 on the login server, by 513 on the game server), or null. */
    public Account account;
    /** Game server id after a 513 was accepted; 0 on the login server or before. */
    public int serverId;
    /** Local port the client connected to (login or game listener). */
    public final int port;
    /** In the dance hall (570 .. 573), and the room joined there (HallArea). */
    public boolean inHall;
    public HallArea.Room room;

    Session(StandIn server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.port = socket.getLocalPort();
        out = socket.getOutputStream();
    }

    /** Sends one reply frame (at once: the client's socket waits while its 5 KB buffer is full). */
    public synchronized void send(Reply r) {
        byte[] head = new byte[8];
        int seq = sequence++;
        int len = r.body.length;
        for (int i = 0; i < 4; i++) {
            head[i] = (byte) (seq >> (8 * i));
            head[4 + i] = (byte) (len >> (8 * i));
        }
        try {
            out.write(head);
            out.write(r.body);
            out.flush();
            server.log("-> " + this + " g" + r.group + "/" + r.opcode + " (" + len + " B)");
        } catch (IOException e) {
            close();
        }
    }

    /** Drops the connection (the client sees a disconnect: 10002 or 10003). */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    void serve() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                int len = Wire.readInt(head, 4);
                if (len < 0 || len > 4096) {
                    server.log("bad frame length " + len + " from " + this);
                    break;
                }
                byte[] body = new byte[len];
                in.readFully(body);
                server.dispatch(this, new Request(body));
            }
        } catch (IOException e) {
            // client gone
        } finally {
            close();
            server.world.remove(this);
            server.log("closed " + this);
        }
    }

    @Override
    public String toString() {
        return ":" + port + (account != null ? "/" + account.nickname : "");
    }
}
