package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CharacterResponse
extends Packet3 {

    public int id;
    public int level;
    public int avatarId;
    public int gender;
    public String nickname;
    public int hp;
    public int mp;
    public int gold;
    public int[] itemIds = new int[2];
    public String[] itemNames = new String[2];
    public String[] skillTree = new String[2];
    public int[] skillPoints = new int[2];
    public int[] reserved = new int[2];

    public CharacterResponse() {
        length = 589;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 172) {
            return false;
        }
        int offset = 16;
        id = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        level = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        avatarId = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // unused field
        offset += 4;
        gender = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        nickname = BinaryUtils.bytesToString(data, offset, 32);
        offset += 32;
        hp = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        mp = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        // unused field
        offset += 4;
        gold = BinaryUtils.readIntLE(data, offset);
        offset += 4;
        for (int index = 0; index < 2; ++index) {
            itemIds[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            itemNames[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            skillTree[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            skillPoints[index] = BinaryUtils.readIntLE(data, offset);
            reserved[index] = BinaryUtils.readIntLE(data, offset + 4);
            offset += 8;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
