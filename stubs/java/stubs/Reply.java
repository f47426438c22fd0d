// Stand-in for the game's servers (login server, game server, WAP gateway): one reply body.
// Builds a body of a fixed size in the client's own layout: u32 LE group at 0, u32 LE opcode at 12,
// payload from 16; strings are fixed-width UTF-16LE fields as app.media.BinaryUtils.stringToBytes writes them.
package stubs;

import java.util.Arrays;

public final class Reply {
    public final int group, opcode;
    final byte[] body;

    private Reply(int group, int opcode, int size) {
        if (size < 16 || size >= 2048) {
            throw new IllegalArgumentException("reply size " + size);
        }
        this.group = group;
        this.opcode = opcode;
        body = new byte[size];
        i32(0, group);
        i32(12, opcode);
    }

    /** A zeroed body of exactly {@code size} bytes (the length the client's decoder checks). */
    public static Reply of(int group, int opcode, int size) {
        return new Reply(group, opcode, size);
    }

    public int size() {
        return body.length;
    }

    public Reply i32(int offset, long value) {
        body[offset] = (byte) value;
        body[offset + 1] = (byte) (value >> 8);
        body[offset + 2] = (byte) (value >> 16);
        body[offset + 3] = (byte) (value >> 24);
        return this;
    }

    /** Writes s as UTF-16LE into a field of {@code width} bytes (cut to fit; the rest stays 0 = terminator). */
    public Reply str(int offset, int width, String s) {
        byte[] b = Wire.stringToBytes(s);
        System.arraycopy(b, 0, body, offset, Math.min(b.length, width));
        return this;
    }

    public byte[] bytes() {
        return Arrays.copyOf(body, body.length);
    }
}
