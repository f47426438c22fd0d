// Stand-in for the game's servers (login server, game server, WAP gateway): the client's wire encodings.
// Mirrors app.media.BinaryUtils (readIntLE/writeIntLE, stringToBytes/bytesToString: UTF-16LE, NUL-terminated).
package stubs;

public final class Wire {
    private Wire() {
    }

    public static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }

    public static byte[] stringToBytes(String s) {
        if (s == null) {
            return new byte[] {0, 0};
        }
        byte[] out = new byte[s.length() * 2];
        for (int i = 0; i < s.length(); i++) {
            out[2 * i] = (byte) s.charAt(i);
            out[2 * i + 1] = (byte) (s.charAt(i) >> 8);
        }
        return out;
    }

    public static String bytesToString(byte[] b, int offset, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < width && offset + i + 1 < b.length; i += 2) {
            char c = (char) ((b[offset + i] & 0xFF) | (b[offset + i + 1] & 0xFF) << 8);
            if (c == 0) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
