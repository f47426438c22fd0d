/*
 * Builds outbound opcode 686 packets of 28 bytes from three ints set by setValues.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class MoveRequest
extends Packet3 {

    int startX;
    int startY;
    int tileNo;

    public MoveRequest() {
        opcode = 686;
    }

    /**
     * The first argument lands in startX and is written at offset 20; the second lands in startY
     * and is written at 16; tileNo goes to 24.
     */
    public void setValues(int y, int x, int tileNo) {
        this.startX = y;
        this.startY = x;
        this.tileNo = tileNo;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(startY, out, 16);
        BinaryUtils.writeIntLE(startX, out, 20);
        BinaryUtils.writeIntLE(tileNo, out, 24);
        return 28;
    }
}
