/*
 * Decodes a 392-byte opcode 518 listing page into parallel per-entry arrays plus two paging ints.
 * decode checks the entry count first, sizes all six arrays to it, then reads 36-byte records from
 * offset 24; index i across the arrays describes one entry.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class IndexResponse extends Packet3 {

    public int currentPage;
    public int pageCount;
    public int entryCount;
    public int[] states;
    public int[] roomIndexes;
    public int[] flags;
    public int[] sizes;
    public int[] offsets;
    public String[] names;

    public IndexResponse() {
        opcode = 518;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 392) {
            return false;
        }
        entryCount = BinaryUtils.readIntLE(data, 20);
        // The bound is (392-24-8)/36 = 10, so ten 36-byte records from 24 end at 384, where the
        // paging ints start; zero or negative counts are rejected as well.
        if (entryCount <= 0 || entryCount > (data.length - 24 - 8) / 36) {
            return false;
        }
        int offset = 24;
        states = new int[entryCount];
        roomIndexes = new int[entryCount];
        flags = new int[entryCount];
        sizes = new int[entryCount];
        offsets = new int[entryCount];
        names = new String[entryCount];
        for (int index = 0; index < entryCount; index++) {
            states[index] = BinaryUtils.readIntLE(data, offset);
            roomIndexes[index] = BinaryUtils.readIntLE(data, offset + 4);
            flags[index] = BinaryUtils.readIntLE(data, offset + 8);
            sizes[index] = BinaryUtils.readIntLE(data, offset + 12);
            offsets[index] = BinaryUtils.readIntLE(data, offset + 16);
            offset += 20;
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
        }
        // The paging ints are read at fixed offsets, not from the loop offset.
        currentPage = BinaryUtils.readIntLE(data, 384);
        pageCount = BinaryUtils.readIntLE(data, 388);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
