/*
 * Builds an outgoing message: encode writes type at 0, opcode at 12 and value at 16, then returns
 * the byte count 20; bytes 4 to 11 are not written, and decode always fails.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class IntPacket extends Packet1
{
  int value;

  public IntPacket()
  {
    opcode = 0x25; // 37
  }
  
  public void setValue(int value)
  {
    this.value = value;
  }

  public boolean decode(byte inbuf[])
  {
    return false;
  }

  public int encode(byte outbuf[])
  {
    int offset = 0;
    BinaryUtils.writeIntLE(type, outbuf, offset);
    offset += 12;
    BinaryUtils.writeIntLE(opcode, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(value, outbuf, offset);
    offset += 4;
    return offset;
  }
}
