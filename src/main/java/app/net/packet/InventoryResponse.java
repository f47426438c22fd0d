/*
 * Decodes a 428-byte opcode 668 page of up to ten entries into parallel arrays of names, ids,
 * statuses, titles and genders, plus page index and page count read from the trailer.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class InventoryResponse
extends Packet3 {

    public int count;
    public int pageCount;
    public int pageIndex;
    public String[] names;
    public int[] ids;
    public int[] statuses;
    public String[] titles;
    public int[] genders;

    public InventoryResponse() {
        opcode = 668;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 428) {
            return false;
        }
        // The count is read from the trailer at 424 before any array is built, so a bad count
        // fails without touching the existing arrays.
        count = BinaryUtils.readIntLE(data, 424);
        if (count < 0 || count > 10) {
            return false;
        }
        pageCount = BinaryUtils.readIntLE(data, 420);
        pageIndex = BinaryUtils.readIntLE(data, 416);
        int offset = 16;
        names = new String[count];
        ids = new int[count];
        statuses = new int[count];
        titles = new String[count];
        genders = new int[count];
        // Each record is 16+4+4+12+4 = 40 bytes from 16; ten records end at 416, where pageIndex
        // sits.
        for (int index = 0; index < count; ++index) {
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            ids[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            statuses[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            titles[index] = BinaryUtils.bytesToString(data, offset, 12);
            offset += 12;
            genders[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
