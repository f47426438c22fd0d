/*
 * Builds a 20-byte request: a header with type at 0 and opcode at 12, with bytes 4..11 untouched,
 * then the value from setDifficulty at offset 16. decode always returns false.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class DifficultyRequest extends Packet3 {

  int difficulty;

  {
    this.opcode = 645;
  }

  public final void setDifficulty(int difficulty) {
    this.difficulty = difficulty;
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
    BinaryUtils.writeIntLE(this.difficulty, buffer, offset);
    offset += 4;
    return offset;
  }
}
