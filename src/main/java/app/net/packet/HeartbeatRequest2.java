package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class HeartbeatRequest2
extends Packet3 {

    public int value;

    public HeartbeatRequest2() {
        value = 0;
        length = 519;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(length, out, 12);
        BinaryUtils.writeIntLE(value, out, 16);
        return 20;
    }
}
