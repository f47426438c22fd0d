/*
 * Parses an 84-byte reply into a result int at offset 16 and a 64-byte message field filling bytes
 * 20..83. Any other length is rejected.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class GuildReply extends Packet3 {

  public int result;
  public String message;

  {
    this.opcode = 654;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 84) {
      return false;
    }
    this.result = BinaryUtils.readIntLE(body, 16);
    this.message = BinaryUtils.bytesToString(body, 20, 64);
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
