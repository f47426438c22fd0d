package app.protocol.account;

import app.media.BinaryUtils;
import app.net2.Packet1;

/**
 * Result of the web-login account binding (request 77 RegisterRequest):
 * code 0 = ok, 1 = failed, 2 = nickname taken. Layout is a guess, the same shape
 * as StringPairPacket (76): 16:i32 code, 20:s16 nickname, 36:s16 password.
 */
public final class LoginResult
extends Packet1 {

    public int code;
    public String nickname;
    public String password;

    public LoginResult() {
        opcode = 78;
    }

    /**
     * Exactly 52 bytes: the password field runs 36..51. Both strings are read as 16-byte fields;
     * other lengths change nothing.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 52) {
            return false;
        }
        code = BinaryUtils.readIntLE(data, 16);
        nickname = BinaryUtils.bytesToString(data, 20, 16);
        password = BinaryUtils.bytesToString(data, 36, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
