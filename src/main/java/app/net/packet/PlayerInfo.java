package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * Reply 684 to the user search (TokenRequest 683); the dispatcher's SceneReply.
 * 16:i32 status (search result: 0 found, 1 failed, 2 offline) · 20:s16 name ·
 * 36:i32 id · 40:i32 state (player state: 0 idle, 1 waiting, 2 busy) ·
 * 44:s12 title · 56:i32 gender (0 = female). One record of InventoryResponse (668)
 * behind a result int; the layout is a guess.
 */
public final class PlayerInfo
extends Packet3 {

    public int status;
    public String name;
    public int id;
    public int state;
    public String title;
    public int gender;

    public PlayerInfo() {
        opcode = 684;
    }

    /**
     * Exactly 60 bytes, since gender at 56 is the last int. On any other length, all six fields
     * keep their previous values.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 60) {
            return false;
        }
        status = BinaryUtils.readIntLE(data, 16);
        name = BinaryUtils.bytesToString(data, 20, 16);
        id = BinaryUtils.readIntLE(data, 36);
        state = BinaryUtils.readIntLE(data, 40);
        // title is 12 bytes and ends at 56, where gender begins.
        title = BinaryUtils.bytesToString(data, 44, 12);
        gender = BinaryUtils.readIntLE(data, 56);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
