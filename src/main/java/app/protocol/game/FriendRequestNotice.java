package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * Another player asks to become friends: 16:s16 friendName, 32:s64 message
 * (mirror of the add-friend request 546). Layout is a guess.
 */
public final class FriendRequestNotice
extends Packet3 {

    public String friendName;
    public String message;

    public FriendRequestNotice() {
        opcode = 548;
    }

    public boolean decode(byte[] data) {
        // Exactly 96 bytes: the 64-byte message runs from 32 to 96.
        if (data == null || data.length != 96) {
            return false;
        }
        friendName = BinaryUtils.bytesToString(data, 16, 16);
        message = BinaryUtils.bytesToString(data, 32, 64);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
