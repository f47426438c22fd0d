package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class DetailPacket extends Packet1
{
  public long timestamp;
  public String label;
  public int status;

  public DetailPacket()
  {
    length = 0x46; // 70
  }

  public boolean decode(byte inbuf[])
  {
    if (inbuf == null || inbuf.length != 56)
    {
      return false;
    }
    int offset = 16;
    timestamp = BinaryUtils.readIntLE(inbuf, offset);
    if(timestamp<0)timestamp+=0x100000000L;
    offset += 4;
    label = BinaryUtils.bytesToString(inbuf, offset, 32);
    offset += 32;
    status = BinaryUtils.readIntLE(inbuf, offset);

    return true;
  }

  public int encode(byte outbuf[])
  {
    return 0;
  }
}
