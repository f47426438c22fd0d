package app.packet.message;

import app.media.BinaryUtils;
import app.net2.Packet1;

public final class RegisterPacket extends Packet1
{
  byte name[]; // string<16>
  byte alias[]; // string<16>
  int kind; // uint<4>
  byte extra[]; // string<16>
  byte data[]; // string<32>
  int count2; // uint<4>
  int level; // uint<4>
  byte payload[]; // string<32>
  int code; // uint<4>

  public RegisterPacket()
  {
    opcode = 0x49; // 73
  }

  public void setFields(String name, String alias, int kind, String extra,
      String data, int level, int count2, String payload, int code)
  {
    this.name = BinaryUtils.stringToBytes(name);
    this.alias = BinaryUtils.stringToBytes(alias);
    this.kind = kind;
    this.extra = BinaryUtils.stringToBytes(extra);
    this.data = BinaryUtils.stringToBytes(data);
    if (name.length() + alias.length() + extra.length() + this.data.length > 124)
    {
      throw new ArrayIndexOutOfBoundsException(opcode);
    }
    this.count2 = count2;
    this.level = level;
    this.payload = BinaryUtils.stringToBytes(payload);
    this.code = code;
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
    System.arraycopy(name, 0, outbuf, offset, 
        name.length > 16 ? 16 : name.length);
    offset += 16;
    System.arraycopy(alias, 0, outbuf, offset,
        alias.length > 16 ? 16 : alias.length);
    offset += 16;
    BinaryUtils.writeIntLE(kind, outbuf, offset);
    offset += 4;
    System.arraycopy(extra, 0, outbuf, offset,
        extra.length > 16 ? 16 : extra.length);
    offset += 16;
    System.arraycopy(data, 0, outbuf, offset,
        data.length > 32 ? 32 : data.length);
    offset += 32;
    BinaryUtils.writeIntLE(count2, outbuf, offset);
    offset += 4;
    BinaryUtils.writeIntLE(level, outbuf, offset);
    offset += 4;
    System.arraycopy(payload, 0, outbuf, offset,
        payload.length > 32 ? 32 : payload.length);
    offset += 32;
    BinaryUtils.writeIntLE(code, outbuf, offset);
    offset += 4;
    return offset;
  }
}
