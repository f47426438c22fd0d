/*
 * Builds outbound opcode 565 packets from two strings set by setLogin, which must run before
 * encode; decode always fails.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LoginRequest2
extends Packet3 {

    byte[] text;
    byte[] sender;

    public LoginRequest2() {
        opcode = 565;
    }

    public void setLogin(String text, String sender) {
        this.text = BinaryUtils.stringToBytes(text);
        this.sender = BinaryUtils.stringToBytes(sender);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // text is capped at 64 bytes at 16-79 and sender at 20 bytes at 80-99, filling the
        // returned 100.
        System.arraycopy(text, 0, out, 16, text.length > 64 ? 64 : text.length);
        System.arraycopy(sender, 0, out, 80, sender.length > 20 ? 20 : sender.length);
        return 100;
    }
}
