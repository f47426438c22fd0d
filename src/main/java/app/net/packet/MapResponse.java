/*
 * Decodes a 384-byte opcode 607 packet whose trailer holds a status code at 376 and an entry count
 * at 380, with up to five 72-byte records starting at 16.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class MapResponse
extends Packet3 {

    public int code;
    public int count;
    public int[] kinds;
    public String[] texts;
    public String[] senders;
    public int[] colors;

    public MapResponse() {
        opcode = 607;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 384) {
            return false;
        }
        code = BinaryUtils.readIntLE(data, 376);
        if (code < 0) {
            return false;
        }
        // Code 1 succeeds without reading the count or the records, so the arrays keep whatever an
        // earlier decode left, or null.
        if (code == 1) {
            return true;
        }
        count = BinaryUtils.readIntLE(data, 380);
        if (count < 0 || count > 5) {
            return false;
        }
        if (count == 0) {
            return true;
        }
        int offset = 16;
        kinds = new int[count];
        texts = new String[count];
        colors = new int[count];
        senders = new String[count];
        // Each record is 4+48+16+4 = 72 bytes, so five records end at 376, where code begins.
        for (int index = 0; index < count; ++index) {
            kinds[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            texts[index] = BinaryUtils.bytesToString(data, offset, 48);
            offset += 48;
            senders[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            colors[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
