package app.login;

import app.media.BinaryUtils;
import app.net2.Packet4;

/** GM shout result (1 = no right, 2 = failed). Layout is a guess (16:i32). */
public final class CodeResponse
extends Packet4 {

    public int code;

    public CodeResponse() {
        opcode = 794;
    }

    /**
     * Only a 20-byte body is accepted: the 16-byte header plus one int at 16.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        code = BinaryUtils.readIntLE(data, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
