package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/** Asks for the download details of a song (reply 1288). Opcode 1287 is a guess (reply - 1). */
public final class ItemRequest
extends Packet6 {

    int itemId;

    public ItemRequest() {
        opcode = 1287;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Sends itemId at 16 after the header; a value never set through setItemId goes out as 0.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(itemId, out, 16);
        return 20;
    }
}
