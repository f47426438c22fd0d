package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Asks for a page of the online user list (reply 555). Opcode 554 is a guess (reply - 1). */
public final class PageRequest
extends Packet3 {

    public int pageNo;

    public PageRequest() {
        opcode = 554;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * pageNo is sent as given, with no range check; 16 + 4 gives 20 bytes.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(pageNo, out, 16);
        return 20;
    }
}
