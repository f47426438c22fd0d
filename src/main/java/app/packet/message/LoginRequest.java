/*
 * Builds the outgoing nickname-and-password login message. setValues must run before encode,
 * because encode copies the byte arrays it stores and would throw on null. encode lays out a fixed
 * 60-byte body, and decode never parses anything.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

/**
 * Login with nickname and password on the login server (reply 72 AckPacket).
 * Opcode 71 (reply - 1) and the layout are guesses modelled on TripleStringPacket.
 */
public final class LoginRequest extends Packet1
{
  byte nickname[];
  byte password[];
  int channelId;
  int productId;
  int clientVersion;

  public LoginRequest()
  {
    opcode = 0x47; // 71
  }

  public void setValues(String nickname, String password, int channelId, int productId, int clientVersion)
  {
    this.nickname = BinaryUtils.stringToBytes(nickname);
    this.password = BinaryUtils.stringToBytes(password);
    this.channelId = channelId;
    this.productId = productId;
    this.clientVersion = clientVersion;
  }

  public boolean decode(byte inbuf[])
  {
    return false;
  }

  public int encode(byte outbuf[])
  {
    int offset = 0;
    BinaryUtils.writeIntLE(type, outbuf, offset);
    // Jumps to offset 12 for the opcode; bytes 4 to 11 of outbuf are not written here.
    offset += 12;
    BinaryUtils.writeIntLE(opcode, outbuf, offset);
    offset += 4;
    // At most 16 bytes are copied, so a longer name is cut and a shorter one leaves the rest of
    // its slot as outbuf already held it.
    System.arraycopy(nickname, 0, outbuf, offset, Math.min(nickname.length, 16));
    offset += 16;
    System.arraycopy(password, 0, outbuf, offset, Math.min(password.length, 16));
    offset += 16;
    BinaryUtils.writeIntLE(channelId, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(productId, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(clientVersion, outbuf, offset);
    offset += 4;
    // offset ends at 60, which is 16 for the header, 32 for the two strings and 12 for the three
    // ints.
    return offset;
  }
}
