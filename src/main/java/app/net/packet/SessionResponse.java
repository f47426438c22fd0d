/*
 * Decodes inbound opcode 585 packets of exactly 36 bytes into a 16-byte inviter name at 16-31 and
 * a room index int at 32; encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class SessionResponse
extends Packet3 {

    public String inviter;
    public int roomIndex;

    public SessionResponse() {
        opcode = 585;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 36) {
            return false;
        }
        inviter = BinaryUtils.bytesToString(data, 16, 16);
        roomIndex = BinaryUtils.readIntLE(data, 32);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
