package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class InventoryResponse
extends Packet3 {

    public int slotCount;
    public int pageSize;
    public int pageIndex;
    public String[] names;
    public int[] ids;
    public int[] counts;
    public String[] codes;
    public int[] prices;

    public InventoryResponse() {
        opcode = 668;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 428) {
            return false;
        }
        slotCount = BinaryUtils.readIntLE(data, 424);
        if (slotCount < 0 || slotCount > 10) {
            return false;
        }
        pageSize = BinaryUtils.readIntLE(data, 420);
        pageIndex = BinaryUtils.readIntLE(data, 416);
        int offset = 16;
        names = new String[slotCount];
        ids = new int[slotCount];
        counts = new int[slotCount];
        codes = new String[slotCount];
        prices = new int[slotCount];
        for (int index = 0; index < slotCount; ++index) {
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            ids[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            counts[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            codes[index] = BinaryUtils.bytesToString(data, offset, 12);
            offset += 12;
            prices[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
