/*
 * Builds a 72-byte request: the header, then fixed fields of 16, 16 and 24 bytes at offsets 16, 32
 * and 48 for the three strings given to setAccount.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LoginCredentials extends Packet3 {

  byte[] userName;
  byte[] password;
  byte[] deviceId;

  {
    this.opcode = 597;
  }

  /**
   * Must be called before encode, or System.arraycopy gets a null source and throws
   * NullPointerException.
   */
  public final void setAccount(String userName, String password, String deviceId) {
    this.userName = BinaryUtils.stringToBytes(userName);
    this.password = BinaryUtils.stringToBytes(password);
    this.deviceId = BinaryUtils.stringToBytes(deviceId);
  }

  public final boolean decode(byte[] body) {
    return false;
  }

  public final int encode(byte[] buffer) {
    int offset = 0;
    BinaryUtils.writeIntLE(this.type, buffer, offset);
    offset += 4 + 8;
    BinaryUtils.writeIntLE(this.opcode, buffer, offset);
    offset += 4;
    // Each string is cut to its field width. A shorter one leaves the tail of its field untouched
    // in the buffer.
    System.arraycopy(userName, 0, buffer, offset, userName.length > 16 ? 16 : userName.length);
    offset += 16;
    System.arraycopy(password, 0, buffer, offset, password.length > 16 ? 16 : password.length);
    offset += 16;
    System
        .arraycopy(deviceId, 0, buffer, offset, deviceId.length > 24 ? 24 : deviceId.length);
    offset += 24;
    return offset;
  }
}
