/*
 * Parses a 24-byte reply into result from offset 16 and roomId from offset 20. Encoding writes
 * nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class StatusReply extends Packet3 {

  /**
   * Holds 2 until a body is decoded successfully.
   */
  public int result = 2;
  public int roomId;

  {
    this.opcode = 626;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 24) {
      return false;
    }
    result = BinaryUtils.readIntLE(body, 16);
    roomId = BinaryUtils.readIntLE(body, 20);
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
