/*
 * Parses a fixed 276-byte reply into an int at offset 16 and two 128-byte text fields at offsets
 * 20 and 148. It rejects null or any other length, and encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AccountReply extends Packet3 {

  public int type;
  public String text;
  public String url;

  {
    this.opcode = 601;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 276) {
      return false;
    }
    int offset = 16;
    type = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.text = BinaryUtils.bytesToString(body, offset, 128);
    offset += 128;
    this.url = BinaryUtils.bytesToString(body, offset, 128);
    offset += 128;
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
