/*
 * Parses a 32-byte reply whose payload is one 16-byte text field at offset 16, stored in inviter.
 * Other lengths are rejected.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class NameReply extends Packet3 {

  public String inviter;

  {
    this.opcode = 675;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 32) {
      return false;
    }
    this.inviter = BinaryUtils.bytesToString(body, 16, 16);
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
