/*
 * Builds outbound opcode 543 packets from two strings converted by setCredentials, which must run
 * before encode.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class RegisterRequest
extends Packet3 {

    byte[] text;
    byte[] sender;

    public RegisterRequest() {
        opcode = 543;
    }

    public void setCredentials(String text, String sender) {
        this.text = BinaryUtils.stringToBytes(text);
        this.sender = BinaryUtils.stringToBytes(sender);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // Both arrays are copied whole, text from 16 and sender from 80; the 96-byte frame gives
        // them 64 and 16 bytes.
        System.arraycopy(text, 0, out, 16, text.length);
        System.arraycopy(sender, 0, out, 80, sender.length);
        return 96;
    }
}
