/*
 * Builds a 144-byte registration message. setFields converts the strings to byte arrays and stores
 * the values, and encode lays them into fixed slots after the 16-byte header. setFields must run
 * before encode, because encode reads the arrays that setFields fills.
 */
package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class RegisterPacket extends Packet1
{
  byte nickname[]; // string<16>
  byte password[]; // string<16>
  int gender; // uint<4>
  byte region[]; // string<16>
  byte signature[]; // string<32>
  int channelId; // uint<4>
  int productId; // uint<4>
  byte phone[]; // string<32>
  int clientVersion; // uint<4>

  public RegisterPacket()
  {
    opcode = 0x49; // 73
  }

  /**
   * The parameters take productId before channelId, but encode writes channelId first.
   */
  public void setFields(String nickname, String password, int gender, String region,
      String signature, int productId, int channelId, String phone, int clientVersion)
  {
    this.nickname = BinaryUtils.stringToBytes(nickname);
    this.password = BinaryUtils.stringToBytes(password);
    this.gender = gender;
    this.region = BinaryUtils.stringToBytes(region);
    this.signature = BinaryUtils.stringToBytes(signature);
    // Throws, with the opcode as the argument, when the character counts of nickname, password and
    // region plus the signature byte count exceed 124.
    if (nickname.length() + password.length() + region.length() + this.signature.length > 124)
    {
      throw new ArrayIndexOutOfBoundsException(opcode);
    }
    this.channelId = channelId;
    this.productId = productId;
    this.phone = BinaryUtils.stringToBytes(phone);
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
    offset += 12;
    BinaryUtils.writeIntLE(opcode, outbuf, offset);
    offset += 4;
    // Each string is cut to its slot size. A shorter one writes only its own bytes and leaves the
    // rest of the slot as outbuf held it.
    System.arraycopy(nickname, 0, outbuf, offset, 
        nickname.length > 16 ? 16 : nickname.length);
    offset += 16;
    System.arraycopy(password, 0, outbuf, offset,
        password.length > 16 ? 16 : password.length);
    offset += 16;
    BinaryUtils.writeIntLE(gender, outbuf, offset);
    offset += 4;
    System.arraycopy(region, 0, outbuf, offset,
        region.length > 16 ? 16 : region.length);
    offset += 16;
    System.arraycopy(signature, 0, outbuf, offset,
        signature.length > 32 ? 32 : signature.length);
    offset += 32;
    BinaryUtils.writeIntLE(channelId, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(productId, outbuf, offset);
    offset += 4;
    System.arraycopy(phone, 0, outbuf, offset,
        phone.length > 32 ? 32 : phone.length);
    offset += 32;
    BinaryUtils.writeIntLE(clientVersion, outbuf, offset);
    offset += 4;
    // 16+16+16+4+16+32+4+4+32+4 = 144, so outbuf needs at least 144 bytes.
    return offset;
  }
}
