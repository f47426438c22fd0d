/*
 * Decodes a 600-byte opcode 564 listing page into parallel title, region, mail-id and read-flag
 * arrays. The trailer at 588-599 gives page, page count and entry count, and a status int at 24
 * decides whether the list is read at all. Records are 56 bytes each, starting at 28.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ServerListResponse
extends Packet3 {

    public int count;
    public int page;
    public int pageCount;
    public int status;
    public String[] titles;
    public String[] regions;
    public int[] mailIds;
    public int[] readFlags;

    public ServerListResponse() {
        count = 0;
        page = 0;
        pageCount = 0;
        opcode = 564;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 600) {
            return false;
        }
        status = BinaryUtils.readIntLE(data, 24);
        page = BinaryUtils.readIntLE(data, 588);
        pageCount = BinaryUtils.readIntLE(data, 592);
        count = BinaryUtils.readIntLE(data, 596);
        // Status 1 returns true after reading the trailer but before validating it or touching the
        // arrays.
        if (status == 1) {
            return true;
        }
        if (count < 0 || page < 0 || pageCount < 0 || page > pageCount) {
            return false;
        }
        // The upper bound is (588-28)/56 = 10, so ten records of 16+32+4+4 bytes end exactly at
        // 588.
        if (count > (588 - 28) / 56) {
            return false;
        }
        // A zero count succeeds without reallocating, so the arrays keep any earlier contents.
        if (count == 0) {
            return true;
        }
        if (count > 0) {
            titles = new String[count];
            regions = new String[count];
            mailIds = new int[count];
            readFlags = new int[count];
            int offset = 28;
            for (int i = 0; i < count; ++i) {
                titles[i] = BinaryUtils.bytesToString(data, offset, 16);
                offset += 16;
                regions[i] = BinaryUtils.bytesToString(data, offset, 32);
                offset += 32;
                mailIds[i] = BinaryUtils.readIntLE(data, offset);
                offset += 4;
                readFlags[i] = BinaryUtils.readIntLE(data, offset);
                offset += 4;
            }
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
