/*
 * Decodes inbound opcode 560 packets of exactly 36 bytes into a 16-byte sender field at 20-35;
 * bytes 16-19 are skipped and encode writes nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class VersionResponse
extends Packet3 {

    public String sender;

    public VersionResponse() {
        opcode = 560;
    }

    public boolean decode(byte[] data) {
        if (data == null || data.length != 36) {
            return false;
        }
        sender = BinaryUtils.bytesToString(data, 20, 16);
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
