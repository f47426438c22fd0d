/*
 * Decodes inbound opcode 559 packets, which must be exactly 60 bytes, into one result int; encode
 * writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class BalanceResponse
extends Packet3 {

    public int result;

    public BalanceResponse() {
        opcode = 559;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 60) {
            return false;
        }
        // Only the int at 24 is read; the rest of the frame is not examined.
        result = BinaryUtils.readIntLE(data, 24);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
