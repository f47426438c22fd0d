/*
 * Reads a single result int from offset 16 of a 20-byte reply body. Null or another length returns
 * false and leaves result unchanged.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CoinReply extends Packet3 {

  public int result;

  {
    this.opcode = 617;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 20) {
      return false;
    }
    this.result = BinaryUtils.readIntLE(body, 16);
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
