/*
 * Decodes the two-player match result, accepting only a 164-byte body. It fills an outcome id,
 * seven parallel arrays of length 2 and a trailing message. A null or wrongly sized body returns
 * false and leaves every field as it was.
 */
package app.protocol.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/**
 * Two-player match result (also the class PlayScreen calls BatchResponse).
 * 16:i32 id (outcome 0/1/2) · from 20 two records of 40 bytes
 * {s16 name, i32 good, cool, hit, score, point, coin} · 100:s64 message.
 * Layout is a guess.
 */
public final class MatchResult
extends Packet5 {

    public int id;
    public String[] names;
    public int[] goods;
    public int[] cools;
    public int[] hits;
    public int[] scores;
    public int[] points;
    public int[] coins;
    public String message;

    public MatchResult() {
        opcode = 1031;
    }

    public boolean decode(byte[] data) {
        // 164 = 20 for the header and id, plus 2 × 40 for the records, plus 64 for the message.
        if (data == null || data.length != 164) {
            return false;
        }
        id = BinaryUtils.readIntLE(data, 16);
        names = new String[2];
        goods = new int[2];
        cools = new int[2];
        hits = new int[2];
        scores = new int[2];
        points = new int[2];
        coins = new int[2];
        // Each pass reads one 40-byte record, a 16-byte name then six ints, so player 0 spans
        // 20–59 and player 1 spans 60–99.
        int offset = 20;
        for (int index = 0; index < 2; ++index) {
            names[index] = BinaryUtils.bytesToString(data, offset, 16);
            offset += 16;
            goods[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            cools[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            hits[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            scores[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            points[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
            coins[index] = BinaryUtils.readIntLE(data, offset);
            offset += 4;
        }
        // The message is read at the fixed offset 100, which is exactly where the loop left
        // offset.
        message = BinaryUtils.bytesToString(data, 100, 64);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
