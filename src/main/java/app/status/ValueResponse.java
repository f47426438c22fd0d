package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/** Reverse-arrow count pushed by the match server. Layout is a guess (16:i32). */
public final class ValueResponse
extends Packet5 {

    public int value;

    public ValueResponse() {
        opcode = 1029;
    }

    public boolean decode(byte[] data) {
        // Accepts only an exact 20-byte body: the header plus one int at 16.
        if (data == null || data.length != 20) {
            return false;
        }
        value = BinaryUtils.readIntLE(data, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
