package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Creates a room (reply 592). Opcode 591 is a guess (reply - 1). */
public final class CreateRoomRequest
extends Packet3 {

    public CreateRoomRequest() {
        opcode = 591;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Header only: type at 0 and opcode at 12, 16 bytes in total.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        return 16;
    }
}
