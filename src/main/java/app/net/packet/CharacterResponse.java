/*
 * Decodes a fixed 172-byte opcode 589 packet into scene and song values plus two per-slot records.
 * decode moves one running offset from 16 through the scalars, a 32-byte song name and two skipped
 * words, then loops twice over 44-byte slot records. The public arrays are allocated once with two
 * entries each and are overwritten on every successful decode.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CharacterResponse
extends Packet3 {

    public int sceneId;
    public int playMode;
    public int keyCount;
    public int race;
    public String songName;
    public int songLevel;
    public int songLength;
    public int songId;
    public int[] danceIds = new int[2];
    public String[] itemNames = new String[2];
    public String[] skillTree = new String[2];
    public int[] teams = new int[2];
    public int[] reserved = new int[2];

    public CharacterResponse() {
        opcode = 589;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 172) {
            return false;
        }
        int offset = 16;
        sceneId = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        playMode = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        keyCount = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // unused field
        offset += 4;
        // race sits at 32, after three ints and the skipped word.
        race = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        songName = BinaryUtils.bytesToString(data, offset, 32);
        offset += 32;
        songLevel = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        songLength = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // unused field
        offset += 4;
        songId = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // The loop starts at 84; each pass reads 4+16+16+8 = 44 bytes, so two passes end at 172,
        // exactly the checked length.
        for (int index = 0; index < 2; ++index) {
            danceIds[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            itemNames[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            skillTree[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            teams[index] = BinaryUtils.readIntLE(data, offset);
            // reserved is read at offset+4 before the single 8-byte advance that covers both ints.
            reserved[index] = BinaryUtils.readIntLE(data, offset + 4);
            offset += 8;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
