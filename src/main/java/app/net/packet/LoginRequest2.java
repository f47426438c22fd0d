package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LoginRequest2
extends Packet3 {

    byte[] accountId;
    byte[] sessionId;

    public LoginRequest2() {
        opcode = 565;
    }

    public void setLogin(String accountId, String sessionId) {
        this.accountId = BinaryUtils.stringToBytes(accountId);
        this.sessionId = BinaryUtils.stringToBytes(sessionId);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(accountId, 0, out, 16, accountId.length > 64 ? 64 : accountId.length);
        System.arraycopy(sessionId, 0, out, 80, sessionId.length > 20 ? 20 : sessionId.length);
        return 100;
    }
}
