/*
 * Decodes a 20-byte reply whose only field is the little-endian int at offset 16. Null or any
 * other length returns false, and encode returns 0.
 */
package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/** Set-avatar result (0-4). Layout is a guess (16:i32). */
public final class CountResponse
extends Packet6 {

    public int result;

    public CountResponse() {
        opcode = 1292;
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
