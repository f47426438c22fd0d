package net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Buys a bonus for the room (reply 635). Opcode 634 is a guess (reply - 1). */
public final class GiftRequest
extends Packet3 {

    int amount;

    public GiftRequest() {
        opcode = 634;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Writes 20 bytes: type at 0, opcode at 12, and the amount as a little-endian int at 16.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(amount, out, 16);
        return 20;
    }
}
