/*
 * Builds an outgoing 108-byte packet: a 16-byte header, five fixed (id, x, y) int triples, then a
 * 32-byte message field. It cannot be decoded.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class BoardUpload extends Packet3 {

  int[] ids = new int[5];
  int[] xs = new int[5];
  int[] ys = new int[5];
  byte[] message;

  {
    this.opcode = 679;
  }

  /**
   * Copies ids.length entries, so ids may hold at most five and each score row needs two values.
   * Slots past ids.length keep their earlier values.
   */
  public final void setBoard(int[] ids, int[][] score, String message) {
    for (int i = 0; i < ids.length; i++) {
      this.ids[i] = ids[i];
      this.xs[i] = score[i][0];
      this.ys[i] = score[i][1];
    }
    this.message = BinaryUtils.stringToBytes(message);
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
    for (int i = 0; i < ids.length; i++) {
      BinaryUtils.writeIntLE(this.ids[i], buffer, offset);
      offset += 4;
      BinaryUtils.writeIntLE(this.xs[i], buffer, offset);
      offset += 4;
      BinaryUtils.writeIntLE(this.ys[i], buffer, offset);
      offset += 4;
    }
    // Copies at most 32 message bytes. A shorter message leaves the rest of the field as the
    // buffer held it, but offset still moves the full 32.
    System.arraycopy(message, 0, buffer, offset, message.length > 32 ? 32
        : message.length);
    offset += 32;
    return offset;
  }
}
