/*
 * Decodes a 20-byte message: the 16-byte header and one int at offset 16 stored in value; encode
 * writes nothing and returns 0.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class CountPacket extends Packet1
{
  public int value;

  public CountPacket()
  {
    opcode = 0x4A; // 74
  }

  public boolean decode(byte inbuf[])
  {
    if (inbuf == null || inbuf.length != 20)
    {
      return false;
    }
    int offset = 16;
    value = BinaryUtils.readIntLE(inbuf, offset);

    return true;
  }

  public int encode(byte outbuf[])
  {
    return 0;
  }
}
