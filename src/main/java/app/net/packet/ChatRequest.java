/*
 * Builds outbound opcode 614 packets carrying one text string; setPhone must run before encode,
 * which writes a 48-byte frame.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ChatRequest
extends Packet3 {

    byte[] content;

    public ChatRequest() {
        opcode = 614;
    }

    public void setPhone(String text) {
        content = BinaryUtils.stringToBytes(text);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // The text is capped at 32 bytes from 16, ending at 48.
        System.arraycopy(content, 0, out, 16, Math.min(content.length, 32));
        return 48;
    }
}
