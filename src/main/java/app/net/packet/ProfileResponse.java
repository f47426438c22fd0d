/*
 * Decodes inbound opcode 545 packets of exactly 96 bytes into a 64-byte message at 16-79 and a
 * 16-byte sender at 80-95; encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ProfileResponse
extends Packet3 {

    public String message;
    public String sender;

    public ProfileResponse() {
        opcode = 545;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 96) {
            return false;
        }
        message = BinaryUtils.bytesToString(data, 16, 64);
        sender = BinaryUtils.bytesToString(data, 80, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
