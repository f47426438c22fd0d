package app.login;

import app.media.BinaryUtils;
import app.net2.Packet4;

/**
 * Chat admin: mute result. 16:i32 result (0 ok, 1 no right, 2 no such user,
 * 3 failed) · 20:s16 target (the player to mute). Layout is a guess.
 */
public final class LoginResponse
extends Packet4 {

    public int result;
    public String target;

    public LoginResponse() {
        opcode = 790;
    }

    /**
     * Accepts exactly 36 bytes, 20 + 16 for the target name. Any other length leaves result and
     * target unchanged.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 36) {
            return false;
        }
        result = BinaryUtils.readIntLE(data, 16);
        target = BinaryUtils.bytesToString(data, 20, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
