package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class MapResponse
extends Packet3 {

    public int status;
    public int entryCount;
    public int[] ids;
    public String[] descriptions;
    public String[] names;
    public int[] layouts;

    public MapResponse() {
        length = 607;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 384) {
            return false;
        }
        status = BinaryUtils.readIntLE(data, 376);
        if (status < 0) {
            return false;
        }
        if (status == 1) {
            return true;
        }
        entryCount = BinaryUtils.readIntLE(data, 380);
        if (entryCount < 0 || entryCount > 5) {
            return false;
        }
        if (entryCount == 0) {
            return true;
        }
        int offset = 16;
        ids = new int[entryCount];
        descriptions = new String[entryCount];
        layouts = new int[entryCount];
        names = new String[entryCount];
        for (int index = 0; index < entryCount; ++index) {
            ids[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            descriptions[index] = BinaryUtils.bytesToString(data, offset, 48);
            offset += 48;
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            layouts[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
