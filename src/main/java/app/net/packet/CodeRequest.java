/*
 * Builds a 20-byte request: the 16-byte header followed by the code int at offset 16. decode
 * always returns false.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CodeRequest extends Packet3 {

  int code;

  {
    this.opcode = 522;
  }

  public final void setCode(int code) {
    this.code = code;
  }

  public final boolean decode(byte[] body) {
    return false;
  }

  public final int encode(byte[] buffer) {
    int offset = 0;
    // Header: inherited type at 0, bytes 4..11 left untouched, opcode at 12.
    BinaryUtils.writeIntLE(this.type, buffer, offset);
    offset += 4 + 8;
    BinaryUtils.writeIntLE(this.opcode, buffer, offset);
    offset += 4;
    BinaryUtils.writeIntLE(this.code, buffer, offset);
    offset += 4;
    return offset;
  }
}
