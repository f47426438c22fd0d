package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/**
 * Two-player match: the partner's beat, the relay of RangeRequest (1027).
 * 16:i32 total (score) · 20 action level · 24 reverse-arrow result · 28:i32 errors
 * (judge). Layout is a guess; a shorter body is accepted and missing fields read as 0.
 */
public final class StatsResponse
extends Packet5 {

    public int total;
    public int errors;

    public StatsResponse() {
        length = 1028;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        byte[] body = data;
        if (body.length < 32) {
            body = new byte[32];
            System.arraycopy(data, 0, body, 0, data.length);
        }
        total = BinaryUtils.readIntLE(body, 16);
        errors = BinaryUtils.readIntLE(body, 28);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
