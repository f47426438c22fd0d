package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/** Tells the match server the song has ended (reply 1031 match result). Opcode 1030 is a guess. */
public final class ValueRequest
extends Packet5 {

    int value;

    public ValueRequest() {
        opcode = 1030;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Writes 20 bytes: type at 0, opcode at 12, and the value as a little-endian int at 16.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(value, out, 16);
        return 20;
    }
}
