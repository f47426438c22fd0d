package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class TripleIntPacket extends Packet1
{
  int first;
  int second;
  int third;

  public TripleIntPacket()
  {
    opcode = 0x4B; // 75
  }

  public void setValues(int first, int second, int third)
  {
    this.first = first;
    this.second = second;
    this.third = third;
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
    BinaryUtils.writeIntLE(first, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(second, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(third, outbuf, offset);
    offset += 4;
    return offset;
  }
}
