/*
 * Writes a 16-byte header-only request with the inherited type at 0 and opcode at 12. It has no
 * payload and cannot be decoded.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PingRequest extends Packet3 {

  {
    this.opcode = 528;
  }

  public final boolean decode(byte[] body) {
    return false;
  }

  public final int encode(byte[] buffer) {
    int offset = 0;
    BinaryUtils.writeIntLE(this.type, buffer, offset);
    offset += 4 + 8;
    BinaryUtils.writeIntLE(this.opcode, buffer, offset);
    offset += 4;
    return offset;
  }
}
