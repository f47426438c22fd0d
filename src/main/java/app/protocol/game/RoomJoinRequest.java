package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Accepts a room invitation and enters the room (reply 626). Opcode 625 is a guess (reply - 1). */
public final class RoomJoinRequest
extends Packet3 {

    public int roomId;

    public RoomJoinRequest() {
        opcode = 625;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Writes roomId at 16 as given, for 20 bytes in total.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(roomId, out, 16);
        return 20;
    }
}
