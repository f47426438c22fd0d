/*
 * Decodes inbound opcode 592 packets of exactly 24 bytes into two ints, a room index at 16 and a
 * success value at 20; encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CoinsResponse
extends Packet3 {

    public int roomIndex;
    public int success;

    public CoinsResponse() {
        opcode = 592;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 24) {
            return false;
        }
        roomIndex = BinaryUtils.readIntLE(data, 16);
        success = BinaryUtils.readIntLE(data, 20);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
