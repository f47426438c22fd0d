package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AccountInfoResponse
extends Packet3 {

    public String accountId;
    public String sessionId;
    public int level;

    public AccountInfoResponse() {
        opcode = 572;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 108) {
            return false;
        }
        accountId = BinaryUtils.bytesToString(data, 16, 64);
        sessionId = BinaryUtils.bytesToString(data, 80, 20);
        level = BinaryUtils.readIntLE(data, 100);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
