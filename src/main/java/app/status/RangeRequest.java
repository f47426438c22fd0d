package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/**
 * Two-player match: one beat of this player (relayed to the partner as 1028
 * StatsResponse). 16:i32 score · 20:i32 action level · 24:i32 reverse-arrow result ·
 * 28:i32 judge. Opcode 1027 (reply - 1) and the layout are guesses.
 */
public final class RangeRequest
extends Packet5 {

    int score;
    int level;
    int anti;
    int judge;

    public RangeRequest() {
        opcode = 1027;
    }

    public void setRange(int score, int level, int anti, int judge) {
        this.score = score;
        this.level = level;
        this.anti = anti;
        this.judge = judge;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Writes 32 bytes: score, level, anti and judge as little-endian ints at 16, 20, 24 and 28.
     * This is the same layout StatsResponse reads.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(score, out, 16);
        BinaryUtils.writeIntLE(level, out, 20);
        BinaryUtils.writeIntLE(anti, out, 24);
        BinaryUtils.writeIntLE(judge, out, 28);
        return 32;
    }
}
