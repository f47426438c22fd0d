/*
 * Builds outbound opcode 655 packets: setItemId stores an int that encode writes at offset 16 of a
 * 20-byte frame, after type at 0 and opcode at 12.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ItemUseRequest
extends Packet3 {

    int itemId;

    public ItemUseRequest() {
        opcode = 655;
    }

    public void setItemId(int id) {
        this.itemId = id;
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
