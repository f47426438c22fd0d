/*
 * Parses a 688-byte reply holding up to five 132-byte chapter records from offset 16, plus a
 * trailer at 676 with page, page count and record count. decode reads the trailer first and
 * validates it, then fills fifteen parallel arrays indexed by record. Encoding writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ChapterListReply extends Packet3 {

  public int[] ids;
  public String[] titles;
  public int[] costs;
  public int[] rewards;
  public int[] stars;
  public int[] times;
  public int[] progress;
  public int[] songLevels;
  public int[] flags;
  public int[] songIds;
  public String[] songNames;
  public int[] orders;
  public String[] descs;
  public String[] tips;
  public int[] extras;
  public int page;
  public int pageCount;
  public int count;

  {
    this.opcode = 672;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 688) {
      return false;
    }
    // The trailer is read before validation, so a rejected body still overwrites page, pageCount
    // and count.
    page = BinaryUtils.readIntLE(body, 676);
    pageCount = BinaryUtils.readIntLE(body, 680);
    count = BinaryUtils.readIntLE(body, 684);
    // (676 - 16) / 132 = 5 records fit between the header and the trailer, and page must also lie
    // within 0..pageCount.
    if (count < 0 || count > (676 - 16) / 132 || page < 0 || pageCount < 0
        || page > pageCount) {
      return false;
    }
    // With no records the arrays are not reallocated and keep whatever an earlier decode left, or
    // null.
    if (count == 0) {
      return true;
    }
    if (count > 0) {
      ids = new int[count];
      titles = new String[count];
      costs = new int[count];
      rewards = new int[count];
      stars = new int[count];
      times = new int[count];
      progress = new int[count];
      songLevels = new int[count];
      flags = new int[count];
      songIds = new int[count];
      songNames = new String[count];
      orders = new int[count];
      descs = new String[count];
      tips = new String[count];
      extras = new int[count];

      // Each record is 132 bytes: id and 16-byte title (20), seven ints (28), song id (4), 32-byte
      // name, order (4), 8-byte desc, 32-byte tip and a final int. For example, record 2 starts at
      // 16 + 2 * 132 = 280.
      int index = 16;
      for (int i = 0; i < count; i++) {
        this.ids[i] = BinaryUtils.readIntLE(body, index);
        this.titles[i] = BinaryUtils.bytesToString(body, index + 4, 16);
        index += 20;
        this.costs[i] = BinaryUtils.readIntLE(body, index);
        this.rewards[i] = BinaryUtils.readIntLE(body, index + 4);
        this.stars[i] = BinaryUtils.readIntLE(body, index + 8);
        this.times[i] = BinaryUtils.readIntLE(body, index + 12);
        this.progress[i] = BinaryUtils.readIntLE(body, index + 16);
        this.songLevels[i] = BinaryUtils.readIntLE(body, index + 20);
        this.flags[i] = BinaryUtils.readIntLE(body, index + 24);
        index += 28;
        this.songIds[i] = BinaryUtils.readIntLE(body, index);
        index += 4;
        this.songNames[i] = BinaryUtils.bytesToString(body, index, 32);
        index += 32;
        this.orders[i] = BinaryUtils.readIntLE(body, index);
        index += 4;
        this.descs[i] = BinaryUtils.bytesToString(body, index, 8);
        index += 8;
        this.tips[i] = BinaryUtils.bytesToString(body, index, 32);
        index += 32;
        this.extras[i] = BinaryUtils.readIntLE(body, index);
        index += 4;
      }
      return true;
    }

    return true;
  }

  public final int encode(byte[] buffer) {
    return 0;
  }
}
