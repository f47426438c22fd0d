package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * A page of the rank category list (request 1293 ItemRemoveRequest). Guessed layout
 * in the shape of IndexResponse: up to 10 records from @16 of {i32 ids, s16 names} ·
 * fixed trailer 216:i32 page · 220:i32 pageCount · 224:i32 entryCount.
 */
public final class ListResponse
extends Packet6 {

    public int page;
    public int pageCount;
    public int entryCount;
    public int[] ids;
    public String[] names;

    public ListResponse() {
        opcode = 1294;
    }

    /**
     * Records are 20 bytes (4 + 16), so ten from 16 end at 216, where the trailer begins; 216 + 12
     * = 228.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 228) {
            return false;
        }
        page = BinaryUtils.readIntLE(data, 216);
        pageCount = BinaryUtils.readIntLE(data, 220);
        entryCount = BinaryUtils.readIntLE(data, 224);
        // Bounded before allocation; past 10, the loop would read into the trailer.
        if (entryCount < 0 || entryCount > 10) {
            return false;
        }
        ids = new int[entryCount];
        names = new String[entryCount];
        int offset = 16;
        for (int index = 0; index < entryCount; ++index) {
            ids[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
