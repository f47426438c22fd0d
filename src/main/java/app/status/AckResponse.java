package app.status;

import app.net2.Packet5;

/** Match start acknowledgement (after ModeRequest); the handler reads no data. Payload unknown: any body of at least the 16-byte header is accepted. */
public final class AckResponse
extends Packet5 {

    public AckResponse() {
        opcode = 1026;
    }

    /**
     * Only checks that the 16-byte header is present. The body is not read.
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
