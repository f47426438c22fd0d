package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * Recharge result after the SMS report: 16:i32 status (0 = ok), 20:i32 currency
 * (1 = M coins, else G coins), 24:i32 amount. Layout is a guess.
 */
public final class RechargeResponse
extends Packet3 {

    public int status;
    public int currency;
    public int amount;

    public RechargeResponse() {
        opcode = 611;
    }

    /**
     * Exactly 28 bytes: three ints after the header, the last ending at 24 + 4. currency is kept
     * raw, and any value but 1 means G coins.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length != 28) {
            return false;
        }
        status = BinaryUtils.readIntLE(data, 16);
        currency = BinaryUtils.readIntLE(data, 20);
        amount = BinaryUtils.readIntLE(data, 24);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
