package app.login;

import app.media.BinaryUtils;
import app.net2.Packet4;

/**
 * Chat admin: mute a user (reply 790 LoginResponse). 16:s16 target · 32:s64 reason ·
 * 96:i32 minutes. Opcode 789 (reply - 1) and the layout are guesses.
 */
public final class LoginRequest
extends Packet4 {

    byte[] target;
    byte[] reason;
    int minutes;

    public LoginRequest() {
        opcode = 789;
    }

    public void setCredentials(String target, String reason, int minutes) {
        this.target = BinaryUtils.stringToBytes(target);
        this.reason = BinaryUtils.stringToBytes(reason);
        this.minutes = minutes;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Writes 100 bytes: reason ends at 96, and minutes takes 96..99. Longer strings are cut to
     * their field width. Bytes 4..11 keep whatever out holds.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // Throws NullPointerException if setCredentials was never called.
        System.arraycopy(target, 0, out, 16, Math.min(target.length, 16));
        System.arraycopy(reason, 0, out, 32, Math.min(reason.length, 64));
        BinaryUtils.writeIntLE(minutes, out, 96);
        return 100;
    }
}
