package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PingRequest2
extends Packet3 {

    public PingRequest2() {
        length = 606;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(length, out, 12);
        return 16;
    }
}
