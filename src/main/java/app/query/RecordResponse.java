package app.query;

import app.net2.Packet6;

/** Dispatched reply without a handler. Payload unknown: any body of at least the 16-byte header is accepted. */
public final class RecordResponse
extends Packet6 {

    public RecordResponse() {
        opcode = 1290;
    }

    /**
     * Accepts any body of 16 bytes or more; nothing past the header is read.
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
