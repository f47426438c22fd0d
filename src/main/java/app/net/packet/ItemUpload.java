/*
 * Builds a 68-byte request: the header, the item id at offset 16, then a 48-byte data field at 20.
 * setItem must run first, or encode fails on null data.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ItemUpload extends Packet3 {
  int itemId;
  byte[] itemData;

  {
    this.opcode = 653;
  }

  public final void setItem(int itemId, String itemData) {
    this.itemId = itemId;
    this.itemData = BinaryUtils.stringToBytes(itemData);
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
    BinaryUtils.writeIntLE(this.itemId, buffer, offset);
    offset += 4;
    // At most 48 bytes are copied. Shorter data leaves the tail of the field as the buffer held
    // it.
    System.arraycopy(itemData, 0, buffer, offset, itemData.length > 48 ? 48
        : itemData.length);
    offset += 48;
    return offset;
  }
}
