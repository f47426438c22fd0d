/*
 * Drives a second client over raw sockets: the constructor logs in on the login server, reads the
 * hand-over record naming the game server, reconnects there and checks the 514 result. Each open
 * starts a daemon thread that splits the stream into frames (u32 seq, u32 length, body) and queues
 * the bodies. expect takes from that queue and drops every body before the matching group and
 * opcode, so skipped replies are gone for later calls. After construction, send and expect work on
 * the game server socket.
 */
package app.online;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.media.BinaryUtils;
import app.net.packet.ShareRequest;
import app.net2.Packet;
import app.packet.message.IntPacket;
import app.packet.message.LoginRequest;
import app.packet.message.RecordPacket;
import stubs.StandIn;

/** A second player: logs in (71, 37, 513) and talks to the stand-in through the game's own message classes over a socket. */
public final class SecondPlayer implements AutoCloseable {
    private Socket socket;
    private OutputStream out;
    /**
     * Grows by one on each send and is not reset when open reconnects, so numbering runs on across
     * both connections.
     */
    private int seq;
    /**
     * Holds bodies from the current socket's reader; open clears it so nothing from the login
     * server is left over.
     */
    private final BlockingQueue<byte[]> in = new LinkedBlockingQueue<>();

    /** Logs in on the login server (71, 37 -> 38 hand-over) and on the game server it is handed over to (513 -> 514). */
    public SecondPlayer(StandIn server, String nick, String pwd) throws IOException {
        open(server.loginHost, server.loginPort);
        LoginRequest login = new LoginRequest();
        login.setValues(nick, pwd, 0, 10, 130);
        send(login);
        expect(1, 72);
        IntPacket pick = new IntPacket();
        pick.setValue(1);
        send(pick);
        // The record's host, port and userId carry the hand-over to the game server.
        RecordPacket handOver = read(new RecordPacket());
        socket.close();
        open(handOver.host, handOver.port);
        ShareRequest connect = new ShareRequest();
        connect.setUserId(handOver.userId);
        send(connect);
        // The 514 body's int at offset 16 is the login result; any nonzero value means refusal.
        if (i32(expect(3, 514), 16) != 0) {
            throw new AssertionError("game server refused " + nick);
        }
    }

    private void open(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        in.clear();
        // The thread keeps this socket even after the field is replaced; closing it ends the loop
        // through an IOException.
        Socket mine = socket;
        Thread t = new Thread(() -> {
            try (DataInputStream d = new DataInputStream(mine.getInputStream())) {
                byte[] head = new byte[8];
                while (true) {
                    d.readFully(head);
                    // The body length comes from offset 4 of the header; the sequence number at
                    // offset 0 is ignored.
                    byte[] body = new byte[BinaryUtils.readIntLE(head, 4)];
                    d.readFully(body);
                    in.add(body);
                }
            } catch (IOException e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void send(Packet p) throws IOException {
        byte[] body = new byte[1024];
        int n = p.encode(body);
        byte[] head = new byte[8];
        BinaryUtils.writeIntLE(seq++, head, 0);
        BinaryUtils.writeIntLE(n, head, 4);
        out.write(head);
        out.write(body, 0, n);
        out.flush();
    }

    /** The next reply of that group/opcode (others before it are skipped); fails after 10 s. */
    public byte[] expect(int group, int opcode) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The timeout shrinks to the time left, so the whole wait stays within 10 s; a null
            // poll ends the loop.
            for (byte[] b; (b = in.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (i32(b, 0) == group && i32(b, 12) == opcode) {
                    return b;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new AssertionError("no g" + group + "/" + opcode);
    }

    /** The next reply of the decoder's group/opcode, decoded (fails on a wrong length, as the client would). */
    public <T extends Packet> T read(T decoder) {
        if (!decoder.decode(expect(decoder.type, decoder.opcode))) {
            throw new AssertionError("reply " + decoder.opcode + " rejected by " + decoder.getClass().getSimpleName());
        }
        return decoder;
    }

    public static int i32(byte[] b, int off) {
        return BinaryUtils.readIntLE(b, off);
    }

    public static String str(byte[] b, int off, int width) {
        return BinaryUtils.bytesToString(b, off, width);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
