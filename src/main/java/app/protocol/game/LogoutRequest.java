package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Logs out of the game server (reply 596). Opcode 595 is a guess (reply - 1). */
public final class LogoutRequest
extends Packet3 {

    public LogoutRequest() {
        opcode = 595;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Sends the 16-byte header only, with type at 0 and opcode at 12.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        return 16;
    }
}
