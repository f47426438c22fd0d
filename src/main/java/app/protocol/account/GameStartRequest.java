package app.protocol.account;

import app.media.BinaryUtils;
import app.net2.Packet1;

/** Asks the login server for the game server list (reply 80). Opcode 79 is a guess (reply - 1). */
public final class GameStartRequest
extends Packet1 {

    public GameStartRequest() {
        opcode = 79;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Header-only message of 16 bytes, with type at 0 and opcode at 12.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        return 16;
    }
}
