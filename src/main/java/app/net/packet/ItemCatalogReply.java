/*
 * Parses a 1192-byte item page: a version int at 16, up to ten 116-byte item records from 20, and
 * a trailer with the item count at 1180 and the page count at 1188. A valid body fills eight
 * parallel arrays indexed by item, and encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ItemCatalogReply extends Packet3 {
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
    this.opcode = 644;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 1192) {
      return false;
    }
    version = BinaryUtils.readIntLE(body, 16);
    int offset = 0;
    // Both counts are stored before validation, so a rejected body still overwrites itemCount and
    // pageCount. Bytes 1184..1187 are never read.
    this.itemCount = BinaryUtils.readIntLE(body, 1180);
    this.pageCount = BinaryUtils.readIntLE(body, 1188);
    // (1180 - 20) / 116 = 10 records fit before the trailer. A count of zero fails this test, so
    // the method returns false and the arrays keep their earlier contents.
    if (this.itemCount > 0 && this.itemCount <= (1180 - 20) / 116
        && this.pageCount >= 0) {
      this.itemIds = new int[itemCount];
      this.itemCodes = new String[itemCount];
      this.itemNames = new String[itemCount];
      this.prices = new int[itemCount];
      this.stocks = new int[itemCount];
      this.thumbs = new String[itemCount];
      this.levels = new int[itemCount];
      this.rarities = new int[itemCount];

      offset = 20;
      // Record i starts at 20 + 116 * i and holds id, 16-byte code, 64-byte name, price, stock,
      // 16-byte thumb, level and rarity.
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

    return false;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
