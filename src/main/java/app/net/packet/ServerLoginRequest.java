package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ServerLoginRequest
extends Packet3 {

    byte[] accountId;
    byte[] sessionId;

    public ServerLoginRequest() {
        opcode = 546;
    }

    public void setCredentials(String accountId, String sessionId) {
        this.accountId = BinaryUtils.stringToBytes(accountId);
        this.sessionId = BinaryUtils.stringToBytes(sessionId);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(sessionId, 0, out, 16, sessionId.length);
        System.arraycopy(accountId, 0, out, 32, accountId.length);
        return 96;
    }
}
