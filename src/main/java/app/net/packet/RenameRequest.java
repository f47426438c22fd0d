/*
 * Builds outbound opcode 678 packets carrying a nickname set by setNickname; encode fills a
 * 52-byte frame and decode always fails.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class RenameRequest
extends Packet3 {

    byte[] content;

    public RenameRequest() {
        opcode = 678;
    }

    public void setNickname(String nickname) {
        content = BinaryUtils.stringToBytes(nickname);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // The nickname is capped at 32 bytes at 20-51; bytes 16-19 are not written.
        System.arraycopy(content, 0, out, 20, content.length > 32 ? 32 : content.length);
        return 52;
    }
}
