package app.query;

import app.media.BinaryUtils;
import app.net2.Packet6;

/**
 * Asks for a page of a rank table (reply 1286 FullListResponse): 16:s16 player name ·
 * 32:i32 page · 36:i32 rank type. Opcode 1285 (reply - 1) and the layout are guesses.
 */
public final class UploadRequest
extends Packet6 {

    byte[] name;
    int page;
    int rankType;

    public UploadRequest() {
        opcode = 1285;
    }

    public void setUpload(String name, int page, int rankType) {
        this.name = BinaryUtils.stringToBytes(name);
        this.page = page;
        this.rankType = rankType;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * setUpload must run first, since name is read here without a null check. The request is 40
     * bytes.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // Names longer than 16 bytes are cut to 16. Shorter ones leave the rest of bytes 16..31 as
        // they already were in out.
        System.arraycopy(name, 0, out, 16, Math.min(name.length, 16));
        BinaryUtils.writeIntLE(page, out, 32);
        BinaryUtils.writeIntLE(rankType, out, 36);
        return 40;
    }
}
