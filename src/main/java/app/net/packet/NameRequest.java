/*
 * Builds outbound opcode 673 packets: setName converts the name to bytes, and encode copies all of
 * them from offset 16 into a frame reported as 32 bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class NameRequest
extends Packet3 {

    byte[] name;

    public NameRequest() {
        opcode = 673;
    }

    public void setName(String name) {
        this.name = BinaryUtils.stringToBytes(name);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(name, 0, out, 16, name.length);
        return 32;
    }
}
