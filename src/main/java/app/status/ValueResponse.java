package app.status;

import app.media.BinaryUtils;
import app.net2.Packet5;

/** Reverse-arrow count pushed by the match server. Layout is a guess (16:i32); a shorter body reads as 0. */
public final class ValueResponse
extends Packet5 {

    public int value;

    public ValueResponse() {
        length = 1029;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        if (data.length >= 20) {
            value = BinaryUtils.readIntLE(data, 16);
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
