/*
 * Builds outbound opcode 683 packets: setToken converts the token to bytes, and encode copies
 * every byte from offset 16 into a frame reported as 32 bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class TokenRequest
extends Packet3 {

    byte[] content;

    public TokenRequest() {
        opcode = 683;
    }

    public void setToken(String token) {
        content = BinaryUtils.stringToBytes(token);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(content, 0, out, 16, content.length);
        return 32;
    }
}
