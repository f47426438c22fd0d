package app.protocol.account;

import app.media.BinaryUtils;
import app.net2.Packet1;

/** Asks the login server to pick a game server automatically (reply 70, redirect). Opcode 69 is a guess (reply - 1). */
public final class ServerSelectRequest
extends Packet1 {

    public ServerSelectRequest() {
        opcode = 69;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Only the header is sent: type at 0 and opcode at 12, 16 bytes.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        return 16;
    }
}
