package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Asks for a page of the room list (reply 518). Opcode 517 is a guess (reply - 1). */
public final class RoomListRequest
extends Packet3 {

    public int page;

    public RoomListRequest() {
        opcode = 517;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * page is written as given, unchecked; the body is 20 bytes, the header plus one int.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(page, out, 16);
        return 20;
    }
}
