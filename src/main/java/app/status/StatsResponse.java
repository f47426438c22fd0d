package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/**
 * Two-player match: the partner's beat, the relay of RangeRequest (1027).
 * 16:i32 score · 20 action level · 24 reverse-arrow result · 28:i32 judge.
 * Layout is a guess.
 */
public final class StatsResponse
extends Packet5 {

    public int score;
    public int judge;

    public StatsResponse() {
        opcode = 1028;
    }

    public boolean decode(byte[] data) {
        // Accepts exactly 32 bytes, the size RangeRequest writes. Offsets 20 and 24 are not read.
        if (data == null || data.length != 32) {
            return false;
        }
        score = BinaryUtils.readIntLE(data, 16);
        judge = BinaryUtils.readIntLE(data, 28);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
