package app.login;

import app.media.BinaryUtils;
import app.net2.Packet4;

/**
 * Chat admin: GM shout (at most 24 characters; reply 794 CodeResponse).
 * 16:s64 text. Opcode 793 (reply - 1) and the layout are guesses.
 */
public final class SessionRequest
extends Packet4 {

    byte[] token;

    public SessionRequest() {
        opcode = 793;
    }

    public void setToken(String token) {
        this.token = BinaryUtils.stringToBytes(token);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Returns 80, which is 16 + 64. A token longer than 64 bytes is cut. setToken must run first,
     * or token.length throws.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(token, 0, out, 16, Math.min(token.length, 64));
        return 80;
    }
}
