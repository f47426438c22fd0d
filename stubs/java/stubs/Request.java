// Stand-in for the game's servers (login server, game server, WAP gateway): one request body as the client sent it.
package stubs;

public final class Request {
    public final int group, opcode;
    public final byte[] body;

    Request(byte[] body) {
        this.body = body;
        group = body.length >= 4 ? Wire.readInt(body, 0) : -1;
        opcode = body.length >= 16 ? Wire.readInt(body, 12) : -1;
    }

    public int length() {
        return body.length;
    }

    /** u32 LE at offset; 0 when the body is shorter (the client's buffer is zero-filled). */
    public int i32(int offset) {
        return offset + 4 <= body.length ? Wire.readInt(body, offset) : 0;
    }

    /** Fixed-width UTF-16LE string field ("" when the body is shorter). */
    public String str(int offset, int width) {
        return offset < body.length ? Wire.bytesToString(body, offset, width) : "";
    }

    @Override
    public String toString() {
        return "g" + group + "/" + opcode + " (" + body.length + " B)";
    }
}
