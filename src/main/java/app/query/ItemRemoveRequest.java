package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/** Asks for a page of the rank category list (reply 1294); the argument is the page. Opcode 1293 is a guess (reply - 1). */
public final class ItemRemoveRequest
extends Packet6 {

    int itemId;

    public ItemRemoveRequest() {
        opcode = 1293;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * itemId carries the page number here. It is written unchecked at 16, giving a 20-byte body.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(itemId, out, 16);
        return 20;
    }
}
