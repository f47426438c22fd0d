/*
 * Builds outbound opcode 563 packets holding a page number and a name; setMail must run before
 * encode, which fills a 44-byte frame.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class MailRequest
extends Packet3 {

    public int page;
    byte[] content;

    public MailRequest() {
        page = 0;
        opcode = 563;
    }

    public void setMail(int page, String name) {
        this.page = page;
        this.content = BinaryUtils.stringToBytes(name);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // The name is capped at 16 bytes at 24-39, then page goes at 40-43.
        System.arraycopy(content, 0, out, 24, content.length > 16 ? 16 : content.length);
        BinaryUtils.writeIntLE(page, out, 40);
        return 44;
    }
}
