package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CharacterResponse
extends Packet3 {

    public int exp;
    public int level;
    public int characterId;
    public int race;
    public String songName;
    public int songLevel;
    public int songDelay;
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
        exp = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        level = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        characterId = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // unused field
        offset += 4;
        race = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        songName = BinaryUtils.bytesToString(data, offset, 32);
        offset += 32;
        songLevel = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        songDelay = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // unused field
        offset += 4;
        songId = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        for (int index = 0; index < 2; ++index) {
            danceIds[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            itemNames[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            skillTree[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            teams[index] = BinaryUtils.readIntLE(data, offset);
            reserved[index] = BinaryUtils.readIntLE(data, offset + 4);
            offset += 8;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
