package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * Download details of a song (request 1287 ItemRequest). Guessed layout:
 * 16:i32 size (result: 0 ok, 1 not owner, 2 error, 3 no G, 4 no M) · 20:i32 recordId
 * (song id) · 24:i32 level · 28:i32 category (delay) · 32:i32 flags (file bytes) ·
 * 36:s32 title · 68:s32 summary (download host) · 100:s128 location (URL path).
 * A shorter body is accepted and missing fields read as 0 / empty.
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
        length = 1288;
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
        size = BinaryUtils.readIntLE(body, 16);
        recordId = BinaryUtils.readIntLE(body, 20);
        level = BinaryUtils.readIntLE(body, 24);
        category = BinaryUtils.readIntLE(body, 28);
        flags = BinaryUtils.readIntLE(body, 32);
        title = BinaryUtils.bytesToString(body, 36, 32);
        summary = BinaryUtils.bytesToString(body, 68, 32);
        location = BinaryUtils.bytesToString(body, 100, 128);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
