package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class ReplyInt extends Packet1
{
  public int value;

  public ReplyInt()
  {
    opcode = 0x08;
  }

  /**
   * Accepts exactly 20 bytes, with value at offset 16.
   */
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
