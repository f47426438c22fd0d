package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class TripleStringPacket extends Packet1
{
  byte first[];
  byte second[];
  byte third[];

  public TripleStringPacket()
  {
    opcode = 0x07; // 7
  }

  public void setValues(String first, String second, String third)
  {
    this.first = BinaryUtils.stringToBytes(first);
    this.second = BinaryUtils.stringToBytes(second);
    this.third = BinaryUtils.stringToBytes(third);
    if (first.length() + second.length() + third.length() > 48)
    {
      throw new ArrayIndexOutOfBoundsException(opcode);
    }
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
    System.arraycopy(first, 0, outbuf, offset, first.length > 16 ? 16 : first.length);
    offset += 16;
    System.arraycopy(second, 0, outbuf, offset, second.length > 16 ? 16 : second.length);
    offset += 16;
    System.arraycopy(third, 0, outbuf, offset, third.length > 16 ? 16 : third.length);
    offset += 16;
    return offset;
  }
}
