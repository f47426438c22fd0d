/*
 * Decodes a 56-byte message: after the 16-byte header come an int code at 16, a 16-byte nickname
 * at 20, a 16-byte password at 36 and an int gender at 52; encode returns 0.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class StringPairPacket extends Packet1
{
  public int code;
  public String nickname;
  public String password;
  public int gender;

  public StringPairPacket()
  {
    opcode = 0x4C; // 76
  }

  public boolean decode(byte inbuf[])
  {
    if (inbuf == null || inbuf.length != 56)
    {
      return false;
    }
    int offset = 16;
    code = BinaryUtils.readIntLE(inbuf, offset);
    offset += 4;
    nickname = BinaryUtils.bytesToString(inbuf, offset, 16);
    offset += 16;
    password = BinaryUtils.bytesToString(inbuf, offset, 16);
    offset += 16;
    gender = BinaryUtils.readIntLE(inbuf, offset);

    return true;
  }

  public int encode(byte outbuf[])
  {
    return 0;
  }
}
