/*
 * Builds a 40-byte request: the header, four unwritten bytes at 16..19, a 16-byte token field at
 * 20 and the slot int at 36.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LoginRequest extends Packet3 {

  byte[] token;
  int slot;

  {
    this.opcode = 660;
  }

  public final void setCredentials(String token, int slot) {
    this.token = BinaryUtils.stringToBytes(token);
    this.slot = slot;
  }

  public final boolean decode(byte[] body) {
    return false;
  }

  public final int encode(byte[] buffer) {
    int offset = 0;
    BinaryUtils.writeIntLE(this.type, buffer, offset);
    offset += 4 + 8;
    BinaryUtils.writeIntLE(this.opcode, buffer, offset);
    // The extra 4 skips bytes 16..19 without writing them, so the token starts at 20.
    offset += 4 + 4;
    System
        .arraycopy(token, 0, buffer, offset, token.length > 16 ? 16 : token.length);
    offset += 16;
    BinaryUtils.writeIntLE(this.slot, buffer, offset);
    return offset + 4;
  }
}
