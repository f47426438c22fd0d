/*
 * Decodes inbound opcode 598 packets of exactly 28 bytes, keeping only the int at 16 as result;
 * encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LevelResponse
extends Packet3 {

    public int result;

    public LevelResponse() {
        opcode = 598;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 28) {
            return false;
        }
        result = BinaryUtils.readIntLE(data, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
