package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LevelResponse
extends Packet3 {

    public int level;

    public LevelResponse() {
        length = 598;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 28) {
            return false;
        }
        level = BinaryUtils.readIntLE(data, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
