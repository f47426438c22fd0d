package app.protocol.game;

import app.media.BinaryUtils;
import app.net2.Packet3;

/** Answer to a dance invitation (675): inviter name, 0 = accept, 1 = refuse. Opcode 676 and layout (16:s16 name, 32:i32 answer, as RenameRequest2) are guesses. */
public final class DanceAnswer
extends Packet3 {

    byte[] name;
    int answer;

    public DanceAnswer() {
        opcode = 676;
    }

    public void setValues(String name, int answer) {
        this.name = BinaryUtils.stringToBytes(name);
        this.answer = answer;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * name is cut to 16 bytes so answer always lands at 32; 32 + 4 gives 36. Call setValues first.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(name, 0, out, 16, Math.min(name.length, 16));
        BinaryUtils.writeIntLE(answer, out, 32);
        return 36;
    }
}
