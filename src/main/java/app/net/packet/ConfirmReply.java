/*
 * Accepts only a 20-byte reply body and extracts nothing from it. Encoding writes no bytes.
 */
package app.net.packet;

import app.net2.Packet3;

public final class ConfirmReply extends Packet3 {

  {
    this.opcode = 571;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 20) {
      return false;
    }
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
