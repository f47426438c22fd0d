/*
 * Builds a 64-byte message from three strings set by setValues, each copied into a 16-byte slot
 * after the 16-byte header; decode always fails.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class TripleStringPacket extends Packet1
{
  byte nickname[];
  byte oldPassword[];
  byte newPassword[];

  public TripleStringPacket()
  {
    opcode = 0x07; // 7
  }

  public void setValues(String nickname, String oldPassword, String newPassword)
  {
    this.nickname = BinaryUtils.stringToBytes(nickname);
    this.oldPassword = BinaryUtils.stringToBytes(oldPassword);
    this.newPassword = BinaryUtils.stringToBytes(newPassword);
    // Checks the total character count against 48, the room in the three slots, and throws with
    // the opcode as the argument. A 20-character nickname with short passwords passes here but is
    // cut to 16 bytes in encode.
    if (nickname.length() + oldPassword.length() + newPassword.length() > 48)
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
    System.arraycopy(nickname, 0, outbuf, offset, nickname.length > 16 ? 16 : nickname.length);
    offset += 16;
    System.arraycopy(oldPassword, 0, outbuf, offset, oldPassword.length > 16 ? 16 : oldPassword.length);
    offset += 16;
    System.arraycopy(newPassword, 0, outbuf, offset, newPassword.length > 16 ? 16 : newPassword.length);
    offset += 16;
    // 16 + 3*16 = 64 is returned as the number of bytes written.
    return offset;
  }
}
