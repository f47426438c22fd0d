package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet5;

/** Acknowledges the two-player match result (1031). Group 5 and opcode 1032 are guesses. */
public final class ResultAckRequest
extends Packet5 {

    public ResultAckRequest() {
        opcode = 1032;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * A bare 16-byte header, with type at 0, opcode at 12 and no payload.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        return 16;
    }
}
