/*
 * Parses a 212-byte reply led by a result int at offset 16. Results 1 and 3 stop there; any other
 * result goes on to read the scores, gender, gmLevel and phoneState further in.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class RankResult extends Packet3 {

  public long totalScore;
  public long hiScore;
  public long lastScore;
  public int gender;
  public int gmLevel;
  public int phoneState;
  public int result;

  {
    this.opcode = 514;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 212) {
      return false;
    }
    int offset = 16;
    this.result = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    // On this early return the scores and the other fields keep their previous values.
    if (this.result == 1 || this.result == 3) {
      return true;
    }
    // Two 16-byte text fields at 20 and 36 are read, but their values are discarded.
    BinaryUtils.bytesToString(body, offset, 16);
    offset += 16;
    BinaryUtils.bytesToString(body, offset, 16);
    offset += 16;
    this.totalScore = BinaryUtils.readIntLE(body, offset);
    // Adding 2^32 reads the 4-byte value as unsigned, so a stored -1 becomes 4294967295.
    if (this.totalScore < 0) {
      this.totalScore += 0x0000000100000000L;
    }
    offset += 4;
    this.hiScore = BinaryUtils.readIntLE(body, offset);
    if (this.hiScore < 0) {
      this.hiScore += 0x0000000100000000L;
    }
    offset += 4;
    this.lastScore = BinaryUtils.readIntLE(body, offset);
    if (this.lastScore < 0) {
      this.lastScore += 0x0000000100000000L;
    }
    offset += 4;
    // Bytes 64..67 are skipped, so gender is at 68 and gmLevel at 72.
    offset += 4;
    this.gender = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.gmLevel = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    // the bytes up to the bonus value are not read
    offset += 132;
    this.phoneState = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
