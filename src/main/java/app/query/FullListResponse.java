package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * A page of a rank table (request 1285 UploadRequest). Guessed layout in the shape
 * of IndexResponse / InventoryResponse: 16:i32 result (0 = ok) · up to 10
 * records from @20 of {i32 ranks, s16 names, s12 titles, i32 scores}
 * · fixed trailer 380:i32 page · 384:i32 pageCount ·
 * 388:i32 entryCount.
 */
public final class FullListResponse
extends Packet6 {

    public int result;
    public int page;
    public int pageCount;
    public int entryCount;
    public int[] ranks;
    public String[] names;
    public String[] titles;
    public int[] scores;

    public FullListResponse() {
        opcode = 1286;
    }

    /**
     * Records are 36 bytes (4 + 16 + 12 + 4), so ten from 20 end at 380, where the trailer starts;
     * 380 + 12 = 392.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 392) {
            return false;
        }
        result = BinaryUtils.readIntLE(data, 16);
        page = BinaryUtils.readIntLE(data, 380);
        pageCount = BinaryUtils.readIntLE(data, 384);
        entryCount = BinaryUtils.readIntLE(data, 388);
        // Tested before the arrays are built, so a negative or oversized count cannot size them.
        // On false, result, page and pageCount are already overwritten.
        if (entryCount < 0 || entryCount > 10) {
            return false;
        }
        ranks = new int[entryCount];
        names = new String[entryCount];
        titles = new String[entryCount];
        scores = new int[entryCount];
        int offset = 20;
        for (int index = 0; index < entryCount; ++index) {
            ranks[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            titles[index] = BinaryUtils.bytesToString(data, offset, 12);
            offset += 12;
            scores[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
