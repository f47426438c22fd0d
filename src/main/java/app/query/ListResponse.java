package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * A page of the rank category list (request 1293 ItemRemoveRequest). Guessed layout
 * in the shape of IndexResponse: up to 10 records from @16 of {i32 ids, s16 names} ·
 * fixed trailer 216:i32 totalItems (page) · 220:i32 pageCount · 224:i32 entryCount.
 * A shorter body is accepted and missing fields read as 0 / empty.
 */
public final class ListResponse
extends Packet6 {

    public int totalItems;
    public int pageCount;
    public int entryCount;
    public int[] ids;
    public String[] names;

    public ListResponse() {
        length = 1294;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        byte[] body = data;
        if (body.length < 228) {
            body = new byte[228];
            System.arraycopy(data, 0, body, 0, data.length);
        }
        totalItems = BinaryUtils.readIntLE(body, 216);
        pageCount = BinaryUtils.readIntLE(body, 220);
        entryCount = BinaryUtils.readIntLE(body, 224);
        if (entryCount < 0 || entryCount > 10) {
            return false;
        }
        ids = new int[entryCount];
        names = new String[entryCount];
        int offset = 16;
        for (int index = 0; index < entryCount; ++index) {
            ids[index] = BinaryUtils.readIntLE(body, offset);
            offset += 4;
            names[index] = BinaryUtils.bytesToString(body, offset, 16);
            offset += 16;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
