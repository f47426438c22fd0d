/*
 * Builds the 16-byte outbound opcode 606 packet, which carries only type at 0 and opcode at 12;
 * decode always fails.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PingRequest2
extends Packet3 {

    public PingRequest2() {
        opcode = 606;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        return 16;
    }
}
