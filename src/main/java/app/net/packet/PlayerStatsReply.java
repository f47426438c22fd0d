package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PlayerStatsReply extends Packet3 {
  public int hp;
  public int mp;
  public int attack;
  public int defense;
  public int agility;
  public int luck;
  public int level;
  public String guildName;
  public int rank;
  public int votes;
  public int stars;
  public int[] skillIds = new int[2];
  public String[] skillNames = new String[2];
  public String[] skillIcons = new String[2];
  public String[] skillDescs = new String[2];
  public int[] skillLevels = new int[2];

  {
    this.length = 594;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 320) {
      return false;
    }
    int offset = 16;
    this.hp = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.mp = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.attack = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.defense = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.agility = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.luck = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.level = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.guildName = BinaryUtils.bytesToString(body, offset, 32);
    offset += 32;
    this.rank = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.votes = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.stars = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    for (int i = 0; i < 2; i++) {
      skillIds[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      skillNames[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      skillIcons[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      skillLevels[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      skillDescs[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      offset += 60;
    }
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
