package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Asks for the room information after entering a room (reply 594 room info). Opcode 593 is a guess (reply - 1). */
public final class RoomInfoRequest
extends Packet3 {

    public int roomId;

    public RoomInfoRequest() {
        opcode = 593;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * roomId follows the header unchecked; 16 + 4 gives a 20-byte body.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(roomId, out, 16);
        return 20;
    }
}
