/*
 * Builds a 28-byte message once setValues has run: the 16-byte header, then channelId, productId
 * and clientVersion at offsets 16, 20 and 24; decode always fails.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class TripleIntPacket extends Packet1
{
  int channelId;
  int productId;
  int clientVersion;

  public TripleIntPacket()
  {
    opcode = 0x4B; // 75
  }

  public void setValues(int channelId, int productId, int clientVersion)
  {
    this.channelId = channelId;
    this.productId = productId;
    this.clientVersion = clientVersion;
  }

  public boolean decode(byte inbuf[])
  {
    return false;
  }

  public int encode(byte outbuf[])
  {
    // The header gets only type at 0 and opcode at 12; bytes 4 to 11 stay as outbuf held them. The
    // returned 28 is the byte count.
    int offset = 0;
    BinaryUtils.writeIntLE(type, outbuf, offset);
    offset += 12;
    BinaryUtils.writeIntLE(opcode, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(channelId, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(productId, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(clientVersion, outbuf, offset);
    offset += 4;
    return offset;
  }
}
