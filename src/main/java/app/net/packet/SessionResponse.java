package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class SessionResponse
extends Packet3 {

    public String token;
    public int ttl;

    public SessionResponse() {
        length = 585;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 36) {
            return false;
        }
        token = BinaryUtils.bytesToString(data, 16, 16);
        ttl = BinaryUtils.readIntLE(data, 32);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
