/*
 * Builds outbound opcode 558 packets: setCredentials converts three strings to bytes, and encode
 * places them into a 120-byte frame; decode always fails.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CredentialsRequest
extends Packet3 {

    byte[] text;
    byte[] recipient;
    byte[] sender;

    public CredentialsRequest() {
        opcode = 558;
    }

    public void setCredentials(String text, String recipient, String sender) {
        this.text = BinaryUtils.stringToBytes(text);
        this.recipient = BinaryUtils.stringToBytes(recipient);
        this.sender = BinaryUtils.stringToBytes(sender);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // Each field is capped to its slot: text 64 bytes at 24-87, recipient 16 at 88-103, sender
        // 16 at 104-119, ending at the returned 120. Bytes 16-23 are not written.
        System.arraycopy(text, 0, out, 24, text.length > 64 ? 64 : text.length);
        System.arraycopy(recipient, 0, out, 88, recipient.length > 16 ? 16 : recipient.length);
        System.arraycopy(sender, 0, out, 104, sender.length > 16 ? 16 : sender.length);
        return 120;
    }
}
