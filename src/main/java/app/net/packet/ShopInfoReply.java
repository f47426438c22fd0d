/*
 * Parses a 160-byte reply into a result int at 24, then text fields of 64, 16 and 48 bytes at
 * offsets 28, 92 and 108. Encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ShopInfoReply extends Packet3 {

  public int result;
  public String text;
  public String sender;
  public String time;

  {
    this.opcode = 557;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 160) {
      return false;
    }
    // Bytes 16..23 and 156..159 are not read.
    this.result = BinaryUtils.readIntLE(body, 24);
    int offset = 28;
    this.text = BinaryUtils.bytesToString(body, offset, 64);
    offset += 64;
    this.sender = BinaryUtils.bytesToString(body, offset, 16);
    offset += 16;
    this.time = BinaryUtils.bytesToString(body, offset, 48);
    offset += 48;
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
