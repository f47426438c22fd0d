/*
 * Decodes a 260-byte server list: 16 header bytes, a count at 16, then up to 10 entries of 24
 * bytes, each a 16-byte name, a port and a state.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class ServerListPacket extends Packet1
{
  public int count;
  public String names[];
  public int ports[];
  public int states[];

  public ServerListPacket()
  {
    opcode = 0x50;
  }

  public boolean decode(byte inbuf[])
  {
    if (inbuf == null || inbuf.length != 260)
    {
      return false;
    }
    int offset = 16;
    count = BinaryUtils.readIntLE(inbuf, offset);
    offset += 4;

    // A count of 0 succeeds without touching the arrays, so they stay null on a fresh instance.
    // Entry i starts at 20 + 24*i, so 10 entries end exactly at 260.
    if (count < 0 || count > 10)
    {
      return false;
    }
    if (count == 0)
    {
      return true;
    }
    names = new String[count];
    ports = new int[count];
    states = new int[count];
    for (int i = 0; i < count; ++i)
    {
      names[i] = BinaryUtils.bytesToString(inbuf, offset, 16);
      offset += 16;
      ports[i] = BinaryUtils.readIntLE(inbuf, offset);
      offset += 4;
      states[i] = BinaryUtils.readIntLE(inbuf, offset);
      offset += 4;
    }
    return true;
  }
  
  public int encode(byte outbuf[])
  {
    return 0;
  }
}
