package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/** Sets the player's appearance (形象) to an owned item (reply 1292). Opcode 1291 is a guess (reply - 1). */
public final class ShapeRequest
extends Packet6 {

    int itemId;

    public ShapeRequest() {
        opcode = 1291;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Writes 20 bytes: the 16-byte header (type at 0, opcode at 12), then the item id at 16.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(itemId, out, 16);
        return 20;
    }
}
