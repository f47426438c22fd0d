/*
 * Builds outbound opcode 610 packets: setValues stores a target id and the encoded name, then
 * encode lays them into a 36-byte frame; decode always reports failure.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AttackRequest
extends Packet3 {

    public int targetId;
    byte[] targetName;

    public AttackRequest() {
        targetId = 0;
        opcode = 610;
    }

    public void setValues(int first, String second) {
        this.targetId = first;
        this.targetName = BinaryUtils.stringToBytes(second);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(targetId, out, 16);
        // The name is cut to 16 bytes at offset 20, so it ends exactly at byte 36, the returned
        // length.
        System.arraycopy(targetName, 0, out, 20, targetName.length > 16 ? 16 : targetName.length);
        return 36;
    }
}
