/*
 * Sends one mode value as a request: setMode stores it, then encode writes type, opcode and mode
 * as little-endian ints at offsets 0, 12 and 16.
 */
package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/** Starts the two-player match after 589 (reply 1026). Opcode 1025 is a guess (reply - 1). */
public final class ModeRequest
extends Packet5 {

    int mode;

    public ModeRequest() {
        opcode = 1025;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(mode, out, 16);
        // The returned 20 is the frame length, ending just after the 4-byte mode at offset 16.
        return 20;
    }
}
