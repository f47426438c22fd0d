package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * Download details of a song (request 1287 ItemRequest). Guessed layout:
 * 16:i32 size (result: 0 ok, 1 not owner, 2 error, 3 no G, 4 no M) · 20:i32 recordId
 * (song id) · 24:i32 level · 28:i32 category (delay) · 32:i32 flags (file bytes) ·
 * 36:s32 title · 68:s32 summary (download host) · 100:s128 location (URL path).
 */
public final class DetailResponse
extends Packet6 {

    public int size;
    public int recordId;
    public int level;
    public int category;
    public int flags;
    public String title;
    public String summary;
    public String location;

    public DetailResponse() {
        opcode = 1288;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 228) {
            return false;
        }
        size = BinaryUtils.readIntLE(data, 16);
        recordId = BinaryUtils.readIntLE(data, 20);
        level = BinaryUtils.readIntLE(data, 24);
        category = BinaryUtils.readIntLE(data, 28);
        flags = BinaryUtils.readIntLE(data, 32);
        title = BinaryUtils.bytesToString(data, 36, 32);
        summary = BinaryUtils.bytesToString(data, 68, 32);
        location = BinaryUtils.bytesToString(data, 100, 128);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
