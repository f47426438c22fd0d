/*
 * Builds outbound opcode 621 packets from an item id, quantity and price set by setTrade; decode
 * always fails.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class TradeRequest
extends Packet3 {

    int itemId;
    int quantity;
    int price;

    public TradeRequest() {
        opcode = 621;
    }

    public void setTrade(int itemId, int quantity, int price) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.price = price;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // The three ints fill 16-27 in setter order, matching the 28 returned.
        BinaryUtils.writeIntLE(itemId, out, 16);
        BinaryUtils.writeIntLE(quantity, out, 20);
        BinaryUtils.writeIntLE(price, out, 24);
        return 28;
    }
}
