/*
 * Parses a 484-byte profile reply made of two ints, four fixed-width text fields and two trailing
 * ints. Encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ProfileReply extends Packet3 {
  public int userId;
  public int level;
  public String nickname;
  public String token;
  public String signature;
  public String region;
  public int score;
  public int rank;

  {
    this.opcode = 691;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 484) {
      return false;
    }
    int offset = 16;
    userId = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.level = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    // The four text fields span 24..279 (256 bytes), 280..311, 312..439 and 440..471.
    this.nickname = BinaryUtils.bytesToString(body, offset, 256);
    offset += 256;
    this.token = BinaryUtils.bytesToString(body, offset, 32);
    offset += 32;
    this.signature = BinaryUtils.bytesToString(body, offset, 128);
    offset += 128;
    this.region = BinaryUtils.bytesToString(body, offset, 32);
    offset += 32;
    // Bytes 472..475 are skipped, so score sits at 476 and rank at 480, ending exactly at 484.
    offset += 4;
    this.score = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.rank = BinaryUtils.readIntLE(body, offset);
    offset += 4;

    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
