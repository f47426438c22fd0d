/*
 * Builds outbound opcode 546 packets from a note and a name set by setCredentials, which must run
 * before encode.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ServerLoginRequest
extends Packet3 {

    byte[] note;
    byte[] name;

    public ServerLoginRequest() {
        opcode = 546;
    }

    public void setCredentials(String note, String name) {
        this.note = BinaryUtils.stringToBytes(note);
        this.name = BinaryUtils.stringToBytes(name);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // The frame order is the reverse of the setter's: name from 16, note from 32, in a 96-byte
        // frame; both are copied whole.
        System.arraycopy(name, 0, out, 16, name.length);
        System.arraycopy(note, 0, out, 32, note.length);
        return 96;
    }
}
