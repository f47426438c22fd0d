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
  public int[] counts;
  public int[] flags;
  public int[] levels;
  public String[] icons;
  public int[] orders;
  public String[] descs;
  public String[] tips;
  public int[] extras;
  public int startIndex;
  public int endIndex;
  public int total;

  {
    this.opcode = 672;
  }

  public final boolean decode(byte[] body) {
    if (body == null || body.length != 688) {
      return false;
    }
    startIndex = BinaryUtils.readIntLE(body, 676);
    endIndex = BinaryUtils.readIntLE(body, 680);
    total = BinaryUtils.readIntLE(body, 684);
    if (total < 0 || total > (676 - 16) / 132 || startIndex < 0 || endIndex < 0
        || startIndex > endIndex) {
      return false;
    }
    if (total == 0) {
      return true;
    }
    if (total > 0) {
      ids = new int[total];
      titles = new String[total];
      costs = new int[total];
      rewards = new int[total];
      stars = new int[total];
      times = new int[total];
      progress = new int[total];
      counts = new int[total];
      flags = new int[total];
      levels = new int[total];
      icons = new String[total];
      orders = new int[total];
      descs = new String[total];
      tips = new String[total];
      extras = new int[total];

      int index = 16;
      for (int i = 0; i < total; i++) {
        this.ids[i] = BinaryUtils.readIntLE(body, index);
        this.titles[i] = BinaryUtils.bytesToString(body, index + 4, 16);
        index += 20;
        this.costs[i] = BinaryUtils.readIntLE(body, index);
        this.rewards[i] = BinaryUtils.readIntLE(body, index + 4);
        this.stars[i] = BinaryUtils.readIntLE(body, index + 8);
        this.times[i] = BinaryUtils.readIntLE(body, index + 12);
        this.progress[i] = BinaryUtils.readIntLE(body, index + 16);
        this.counts[i] = BinaryUtils.readIntLE(body, index + 20);
        this.flags[i] = BinaryUtils.readIntLE(body, index + 24);
        index += 28;
        this.levels[i] = BinaryUtils.readIntLE(body, index);
        index += 4;
        this.icons[i] = BinaryUtils.bytesToString(body, index, 32);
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
