package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * A page of a rank table (request 1285 UploadRequest). Guessed layout in the shape
 * of IndexResponse / InventoryResponse: 16:i32 version (result, 0 = ok) · up to 10
 * records from @20 of {i32 ids (rank), s16 names, s12 paths (title), i32 sizes (score)}
 * · fixed trailer 380:i32 folderCount (page) · 384:i32 fileCount (page count) ·
 * 388:i32 entryCount. A shorter body is accepted and missing fields read as 0 / empty.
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
        length = 1286;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        byte[] body = data;
        if (body.length < 392) {
            body = new byte[392];
            System.arraycopy(data, 0, body, 0, data.length);
        }
        version = BinaryUtils.readIntLE(body, 16);
        folderCount = BinaryUtils.readIntLE(body, 380);
        fileCount = BinaryUtils.readIntLE(body, 384);
        entryCount = BinaryUtils.readIntLE(body, 388);
        if (entryCount < 0 || entryCount > 10) {
            return false;
        }
        ids = new int[entryCount];
        names = new String[entryCount];
        paths = new String[entryCount];
        sizes = new int[entryCount];
        int offset = 20;
        for (int index = 0; index < entryCount; ++index) {
            ids[index] = BinaryUtils.readIntLE(body, offset);
            offset += 4;
            names[index] = BinaryUtils.bytesToString(body, offset, 16);
            offset += 16;
            paths[index] = BinaryUtils.bytesToString(body, offset, 12);
            offset += 12;
            sizes[index] = BinaryUtils.readIntLE(body, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
