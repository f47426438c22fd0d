/*
 * Decodes a 56-byte message: 16 header bytes, a user id at 16, a 32-byte host at 20 and an int
 * port at 52; encode returns 0.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class DetailPacket extends Packet1
{
  public long userId;
  public String host;
  public int port;

  public DetailPacket()
  {
    opcode = 0x46; // 70
  }

  public boolean decode(byte inbuf[])
  {
    if (inbuf == null || inbuf.length != 56)
    {
      return false;
    }
    int offset = 16;
    userId = BinaryUtils.readIntLE(inbuf, offset);
    // Adding 2^32 to a negative read makes the id unsigned, so -1 becomes 4294967295.
    if(userId<0)userId+=0x100000000L;
    offset += 4;
    host = BinaryUtils.bytesToString(inbuf, offset, 32);
    offset += 32;
    port = BinaryUtils.readIntLE(inbuf, offset);

    return true;
  }

  public int encode(byte outbuf[])
  {
    return 0;
  }
}
