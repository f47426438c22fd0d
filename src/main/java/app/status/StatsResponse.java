package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/**
 * Two-player match: the partner's beat, the relay of RangeRequest (1027).
 * 16:i32 total (score) · 20 action level · 24 reverse-arrow result · 28:i32 errors
 * (judge). Layout is a guess.
 */
public final class StatsResponse
extends Packet5 {

    public int total;
    public int errors;

    public StatsResponse() {
        opcode = 1028;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 32) {
            return false;
        }
        total = BinaryUtils.readIntLE(data, 16);
        errors = BinaryUtils.readIntLE(data, 28);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
