/*
 * Decodes the set-music reply from exactly 20 bytes, reading its result int at offset 16. Null or
 * other lengths fail with false, and encode returns 0.
 */
package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/** Set-music result (0/1 = ok, 2 = failed). Layout is a guess (16:i32). */
public final class ItemCountResponse
extends Packet6 {

    public int result;

    public ItemCountResponse() {
        opcode = 1284;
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
