/*
 * Parses a 320-byte reply: eleven scalar fields from offset 16, including a 32-byte song name,
 * then two 116-byte per-player blocks that fill the two-element arrays. Encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PlayerStatsReply extends Packet3 {
  public int mode;
  public int keyCount;
  public int ownerFlag;
  public int syncMode;
  public int openState;
  public int playerCount;
  public int bonus;
  public String songName;
  public int difficulty;
  public int scene;
  public int songId;
  /**
   * The per-player arrays are allocated once with two slots, and each successful decode overwrites
   * them.
   */
  public int[] skillIds = new int[2];
  public String[] playerNames = new String[2];
  public String[] playerInfo = new String[2];
  public String[] skillDescs = new String[2];
  public int[] playerStates = new int[2];

  {
    this.opcode = 594;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 320) {
      return false;
    }
    // Seven ints occupy 16..43 and the song name 44..75. Difficulty, scene and song id follow and
    // end at 88.
    int offset = 16;
    this.mode = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.keyCount = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.ownerFlag = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.syncMode = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.openState = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.playerCount = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.bonus = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.songName = BinaryUtils.bytesToString(body, offset, 32);
    offset += 32;
    this.difficulty = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.scene = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.songId = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    // Player i starts at 88 + 116 * i: skill id, 16-byte name, 16-byte info, state int, 16-byte
    // skill desc, then 60 skipped bytes. Two blocks give 88 + 2 * 116 = 320.
    for (int i = 0; i < 2; i++) {
      skillIds[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      playerNames[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      playerInfo[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      playerStates[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      skillDescs[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      // Skipping these 60 bytes keeps the second block aligned at 204.
      offset += 60;
    }
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
