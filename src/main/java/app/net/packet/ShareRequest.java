/*
 * Builds a 92-byte request: the header, 56 unwritten bytes, the user id at 72, then four fixed
 * ints at 76..91. decode always returns false.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;
import midlet.Dance;

public final class ShareRequest extends Packet3 {

  long userId;

  {
    this.opcode = 513;
  }

  public final void setUserId(long userId) {
    this.userId = userId;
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
    offset += 4 * 14;
    // The cast keeps only the low 32 bits of userId.
    BinaryUtils.writeIntLE((int) userId, buffer, offset);
    offset += 4;
    BinaryUtils.writeIntLE(130, buffer, offset);
    offset += 4;
    BinaryUtils.writeIntLE(10, buffer, offset);
    offset += 4;
    // Dance.channelId is read when encode runs, not when setUserId is called.
    BinaryUtils.writeIntLE(Dance.channelId, buffer, offset);
    offset += 4;
    BinaryUtils.writeIntLE(16, buffer, offset);
    offset += 4;
    return offset;
  }
}
