package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Enter-room result (0 ok, 1 full, 2 failed, 3 not enough G). Layout is a guess (16:i32). */
public final class JoinRoomReply
extends Packet3 {

    public int result;

    public JoinRoomReply() {
        opcode = 520;
    }

    /**
     * Only a 20-byte body is taken; result is the single int right after the 16-byte header.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        result = BinaryUtils.readIntLE(data, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
