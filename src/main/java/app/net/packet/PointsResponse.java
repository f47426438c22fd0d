/*
 * Decodes inbound opcode 523 packets of exactly 20 bytes into the int at 16; other lengths or null
 * return false, and encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PointsResponse
extends Packet3 {

    public int result;

    public PointsResponse() {
        opcode = 523;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        result = BinaryUtils.readIntLE(data, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
