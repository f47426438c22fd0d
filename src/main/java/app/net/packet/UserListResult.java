package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * A page of the online user list (request 554 PageRequest). Guessed layout in the
 * shape of InventoryResponse (668): up to 10 records from @16 of
 * {s16 name, i32 id, i32 status (0 idle, 1 waiting, 2 playing, 3 offline), s12 title,
 * i32 gender}, then the fixed trailer 416:i32 pageIndex · 420:i32 pageCount ·
 * 424:i32 count.
 */
public final class UserListResult
extends Packet3 {

    public int count;
    public int pageIndex;
    public int pageCount;
    public String[] names;
    public int[] statuses;
    public String[] titles;

    public UserListResult() {
        opcode = 555;
    }

    /**
     * Each record is 40 bytes (16 + 4 + 4 + 12 + 4), so 10 records from 16 end at 416, where the
     * trailer starts; 416 + 12 = 428.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 428) {
            return false;
        }
        pageIndex = BinaryUtils.readIntLE(data, 416);
        pageCount = BinaryUtils.readIntLE(data, 420);
        count = BinaryUtils.readIntLE(data, 424);
        // Checked before allocating. A false return here still leaves pageIndex, pageCount and
        // count overwritten.
        if (count < 0 || count > 10) {
            return false;
        }
        names = new String[count];
        statuses = new int[count];
        titles = new String[count];
        int offset = 16;
        for (int index = 0; index < count; ++index) {
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            // Skips the id int.
            offset += 4;
            statuses[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            titles[index] = BinaryUtils.bytesToString(data, offset, 12);
            offset += 12;
            // Skips gender to keep the 40-byte stride.
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
