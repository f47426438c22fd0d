/*
 * Builds outbound 20-byte opcode 526 packets: setSlotIndex stores an int that encode writes at 16,
 * after type at 0 and opcode at 12; decode always fails.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ShopBuyRequest
extends Packet3 {

    int slotIndex;

    public ShopBuyRequest() {
        opcode = 526;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(slotIndex, out, 16);
        return 20;
    }
}
