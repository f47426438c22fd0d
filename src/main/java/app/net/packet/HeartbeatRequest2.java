/*
 * Builds an outbound 20-byte opcode 519 packet: type at 0, opcode at 12 and the public roomIndex
 * at 16, which stays 0 unless a caller sets it.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class HeartbeatRequest2
extends Packet3 {

    public int roomIndex;

    public HeartbeatRequest2() {
        roomIndex = 0;
        opcode = 519;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(roomIndex, out, 16);
        return 20;
    }
}
