package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * Another player asks to become friends: 16:s16 friendName, 32:s64 message
 * (mirror of the add-friend request 546). Layout is a guess; a shorter body is
 * accepted and missing fields read as empty.
 */
public final class FriendRequestNotice
extends Packet3 {

    public String friendName;
    public String message;

    public FriendRequestNotice() {
        length = 548;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        byte[] body = data;
        if (body.length < 96) {
            body = new byte[96];
            System.arraycopy(data, 0, body, 0, data.length);
        }
        friendName = BinaryUtils.bytesToString(body, 16, 16);
        message = BinaryUtils.bytesToString(body, 32, 64);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
