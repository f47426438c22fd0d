package app.cafe;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import app.media.BinaryUtils;
import app.net.packet.ShareRequest;
import app.net2.Packet;
import app.packet.message.IntPacket;
import app.packet.message.LoginRequest;
import app.packet.message.RecordPacket;
import stubs.StandIn;

/** A second player for the cafe tests: logs in (71, 37, 513) and talks to the stand-in through the game's own message classes. */
final class CafeBot implements AutoCloseable {
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private int seq;

    /** Logs in with that account on the login listener, then on the game listener it is handed over to. */
    CafeBot(StandIn server, String nick, String pwd) throws IOException {
        open(server.loginHost, server.loginPort);
        LoginRequest login = new LoginRequest();
        login.setValues(nick, pwd, 0, 10, 130);
        send(login);
        expect(72);
        IntPacket pick = new IntPacket();
        pick.setValue(1);
        send(pick);
        RecordPacket handOver = read(new RecordPacket());
        socket.close();
        open(handOver.host, handOver.port);
        ShareRequest connect = new ShareRequest();
        connect.setUserId(handOver.userId);
        send(connect);
        expect(514);
    }

    private void open(String host, int port) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(15000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    void send(Packet p) throws IOException {
        byte[] body = new byte[1024];
        int n = p.encode(body);
        byte[] frame = new byte[8 + n];
        BinaryUtils.writeIntLE(seq++, frame, 0);
        BinaryUtils.writeIntLE(n, frame, 4);
        System.arraycopy(body, 0, frame, 8, n);
        out.write(frame);
        out.flush();
    }

    /** The next frame's body. */
    byte[] next() throws IOException {
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] body = new byte[BinaryUtils.readIntLE(head, 4)];
        in.readFully(body);
        return body;
    }

    /** Skips frames up to the one with that opcode. */
    byte[] expect(int opcode) throws IOException {
        byte[] body;
        do {
            body = next();
        } while (BinaryUtils.readIntLE(body, 12) != opcode);
        return body;
    }

    /** Skips frames up to the decoder's opcode and decodes it (fails on a wrong length, as the client would). */
    <T extends Packet> T read(T decoder) throws IOException {
        if (!decoder.decode(expect(decoder.length))) {
            throw new AssertionError("reply " + decoder.length + " rejected by " + decoder.getClass().getSimpleName());
        }
        return decoder;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
