package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ServerListResponse
extends Packet3 {

    public int count;
    public int minIndex;
    public int maxIndex;
    public int status;
    public String[] serverNames;
    public String[] regions;
    public int[] ids;
    public int[] loads;

    public ServerListResponse() {
        count = 0;
        minIndex = 0;
        maxIndex = 0;
        opcode = 564;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 600) {
            return false;
        }
        status = BinaryUtils.readIntLE(data, 24);
        minIndex = BinaryUtils.readIntLE(data, 588);
        maxIndex = BinaryUtils.readIntLE(data, 592);
        count = BinaryUtils.readIntLE(data, 596);
        if (status == 1) {
            return true;
        }
        if (count < 0 || minIndex < 0 || maxIndex < 0 || minIndex > maxIndex) {
            return false;
        }
        if (count > (588 - 28) / 56) {
            return false;
        }
        if (count == 0) {
            return true;
        }
        if (count > 0) {
            serverNames = new String[count];
            regions = new String[count];
            ids = new int[count];
            loads = new int[count];
            int offset = 28;
            for (int i = 0; i < count; ++i) {
                serverNames[i] = BinaryUtils.bytesToString(data, offset, 16);
                offset += 16;
                regions[i] = BinaryUtils.bytesToString(data, offset, 32);
                offset += 32;
                ids[i] = BinaryUtils.readIntLE(data, offset);
                offset += 4;
                loads[i] = BinaryUtils.readIntLE(data, offset);
                offset += 4;
            }
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
