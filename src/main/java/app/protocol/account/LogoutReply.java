package app.protocol.account;

import app.net2.Packet1;

/** Logout confirmation from the login server; the handler reads no data. Payload unknown: any body of at least the 16-byte header is accepted. */
public final class LogoutReply
extends Packet1 {

    public LogoutReply() {
        opcode = 6;
    }

    /**
     * Null, or a body shorter than the 16-byte header, is refused. Nothing is read, so extra bytes
     * are ignored.
     */
    public boolean decode(byte[] data) {
        if (data == null || data.length < 16) {
            return false;
        }
        return true;
    }

    public int encode(byte[] out) {
        return 0;
    }
}
