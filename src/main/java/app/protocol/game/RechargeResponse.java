package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * Recharge result after the SMS report: 16:i32 status (0 = ok), 20:i32 currency
 * (1 = M coins, else G coins), 24:i32 amount. Layout is a guess; a shorter body is
 * accepted and missing fields read as 0.
 */
public final class RechargeResponse
extends Packet3 {

    public int status;
    public int currency;
    public int amount;

    public RechargeResponse() {
        length = 611;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        byte[] body = data;
        if (body.length < 28) {
            body = new byte[28];
            System.arraycopy(data, 0, body, 0, data.length);
        }
        status = BinaryUtils.readIntLE(body, 16);
        currency = BinaryUtils.readIntLE(body, 20);
        amount = BinaryUtils.readIntLE(body, 24);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
