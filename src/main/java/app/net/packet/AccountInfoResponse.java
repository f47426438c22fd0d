/*
 * Reads inbound opcode 572 packets: decode fills three public fields from a fixed 108-byte frame,
 * and encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AccountInfoResponse
extends Packet3 {

    public String text;
    public String sender;
    public int color;

    public AccountInfoResponse() {
        opcode = 572;
    }

    public boolean decode(byte[] data) {
        // Any other length is rejected; text spans 16-79, sender 80-99 and color 100-103.
        if (data == null || data.length != 108) {
            return false;
        }
        text = BinaryUtils.bytesToString(data, 16, 64);
        sender = BinaryUtils.bytesToString(data, 80, 20);
        color = BinaryUtils.readIntLE(data, 100);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
