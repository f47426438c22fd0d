package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AccountReply extends Packet3 {

  public int accountId;
  public String nickname;
  public String email;

  {
    this.length = 601;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 276) {
      return false;
    }
    int offset = 16;
    accountId = BinaryUtils.readIntLE(body, offset);
    offset += 4;
    this.nickname = BinaryUtils.bytesToString(body, offset, 128);
    offset += 128;
    this.email = BinaryUtils.bytesToString(body, offset, 128);
    offset += 128;
    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
