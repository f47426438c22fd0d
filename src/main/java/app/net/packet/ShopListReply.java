/*
 * Parses a 1192-byte shop page: a version at 16, up to ten 116-byte item records from 20, and the
 * item and page counts at 1180 and 1188. An item count of zero is accepted and yields empty
 * arrays. Encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ShopListReply extends Packet3 {

  public int version;
  public int[] itemIds;
  public String[] itemCodes;
  public String[] itemNames;
  public int[] prices;
  public int[] stocks;
  public String[] thumbs;
  public int[] levels;
  public int[] rarities;
  public int itemCount;
  public int pageCount;

  {
    this.opcode = 656;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 1192) {
      return false;
    }
    version = BinaryUtils.readIntLE(body, 16);
    // Both counts are assigned before the check, so a rejected body leaves them holding the
    // rejected values while the arrays keep their earlier contents.
    this.itemCount = BinaryUtils.readIntLE(body, 1180);
    this.pageCount = BinaryUtils.readIntLE(body, 1188);
    // (1180 - 20) / 116 = 10 is the most records that fit before the trailer at 1180.
    if (this.itemCount < 0 || this.itemCount > (1180 - 20) / 116 || pageCount < 0) {
      return false;
    }

    itemIds = new int[itemCount];
    itemCodes = new String[itemCount];
    itemNames = new String[itemCount];
    prices = new int[itemCount];
    stocks = new int[itemCount];
    thumbs = new String[itemCount];
    levels = new int[itemCount];
    rarities = new int[itemCount];

    // Record i starts at 20 + 116 * i; for example, the third item (i = 2) begins at 252.
    int offset = 20;
    for (int i = 0; i < this.itemCount; i++) {
      itemIds[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      itemCodes[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      itemNames[i] = BinaryUtils.bytesToString(body, offset, 64);
      offset += 64;
      prices[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      stocks[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      thumbs[i] = BinaryUtils.bytesToString(body, offset, 16);
      offset += 16;
      levels[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
      rarities[i] = BinaryUtils.readIntLE(body, offset);
      offset += 4;
    }

    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
