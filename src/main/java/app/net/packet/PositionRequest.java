/*
 * Builds outbound opcode 561 packets from an x,y pair set by setPosition.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PositionRequest
extends Packet3 {

    public int x;
    public int y;

    public PositionRequest() {
        opcode = 561;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // y is written before x, at 16 and 20; bytes 24-39 are left as the buffer had them, though
        // 40 is returned.
        BinaryUtils.writeIntLE(y, out, 16);
        BinaryUtils.writeIntLE(x, out, 20);
        return 40;
    }
}
