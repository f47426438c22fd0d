/*
 * Parses a 24-byte reply into roomIndex from offset 16 and success from offset 20. Other lengths
 * return false and leave both fields unchanged.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class TimeReply extends Packet3 {
  public int roomIndex;
  public int success;

  {
    this.opcode = 534;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 24) {
      return false;
    }
    roomIndex = BinaryUtils.readIntLE(body, 16);
    this.success = BinaryUtils.readIntLE(body, 20);
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
