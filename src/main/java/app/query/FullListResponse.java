package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * A page of a rank table (request 1285 UploadRequest). Guessed layout in the shape
 * of IndexResponse / InventoryResponse: 16:i32 version (result, 0 = ok) · up to 10
 * records from @20 of {i32 ids (rank), s16 names, s12 paths (title), i32 sizes (score)}
 * · fixed trailer 380:i32 folderCount (page) · 384:i32 fileCount (page count) ·
 * 388:i32 entryCount.
 */
public final class FullListResponse
extends Packet6 {

    public int version;
    public int folderCount;
    public int fileCount;
    public int entryCount;
    public int[] ids;
    public String[] names;
    public String[] paths;
    public int[] sizes;

    public FullListResponse() {
        opcode = 1286;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 392) {
            return false;
        }
        version = BinaryUtils.readIntLE(data, 16);
        folderCount = BinaryUtils.readIntLE(data, 380);
        fileCount = BinaryUtils.readIntLE(data, 384);
        entryCount = BinaryUtils.readIntLE(data, 388);
        if (entryCount < 0 || entryCount > 10) {
            return false;
        }
        ids = new int[entryCount];
        names = new String[entryCount];
        paths = new String[entryCount];
        sizes = new int[entryCount];
        int offset = 20;
        for (int index = 0; index < entryCount; ++index) {
            ids[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            paths[index] = BinaryUtils.bytesToString(data, offset, 12);
            offset += 12;
            sizes[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
