/*
 * Send-only request in which setItemId stores the id and encode writes type at 0, opcode at 12 and
 * the id at 16, returning length 20. decode always returns false.
 */
package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/** Sets the current music (reply 1284). Opcode 1283 is a guess (reply - 1). */
public final class ItemSelectRequest
extends Packet6 {

    int itemId;

    public ItemSelectRequest() {
        opcode = 1283;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(itemId, out, 16);
        return 20;
    }
}
