package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * Download details of a song (request 1287 ItemRequest). Guessed layout:
 * 16:i32 result (0 ok, 1 not owner, 2 error, 3 no G, 4 no M) · 20:i32 songId
 * 24:i32 level · 28:i32 delay · 32:i32 fileSize (file bytes) ·
 * 36:s32 title · 68:s32 host (download host) · 100:s128 path (URL path).
 */
public final class DetailResponse
extends Packet6 {

    public int result;
    public int songId;
    public int level;
    public int delay;
    public int fileSize;
    public String title;
    public String host;
    public String path;

    public DetailResponse() {
        opcode = 1288;
    }

    /**
     * Exactly 228 bytes: the 128-byte path starts at 100 and ends at 228. Ints run 16..35, then
     * title 36..67 and host 68..99. fileSize is read unchecked and may be negative.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 228) {
            return false;
        }
        result = BinaryUtils.readIntLE(data, 16);
        songId = BinaryUtils.readIntLE(data, 20);
        level = BinaryUtils.readIntLE(data, 24);
        delay = BinaryUtils.readIntLE(data, 28);
        fileSize = BinaryUtils.readIntLE(data, 32);
        title = BinaryUtils.bytesToString(data, 36, 32);
        host = BinaryUtils.bytesToString(data, 68, 32);
        path = BinaryUtils.bytesToString(data, 100, 128);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
