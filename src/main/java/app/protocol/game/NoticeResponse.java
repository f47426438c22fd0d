package app.protocol.game;

import app.net2.Packet3;

/** Dispatched reply without a handler. Payload unknown: any body of at least the 16-byte header is accepted. */
public final class NoticeResponse
extends Packet3 {

    public NoticeResponse() {
        opcode = 615;
    }

    /**
     * Null, or a body shorter than the header, fails; anything longer passes unread.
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
