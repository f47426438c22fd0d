/*
 * Builds outbound 20-byte opcode 667 packets: setQuestId stores an int that encode writes at 16,
 * after type at 0 and opcode at 12.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class QuestRequest
extends Packet3 {

    int questId;

    public QuestRequest() {
        opcode = 667;
    }

    public void setQuestId(int questId) {
        this.questId = questId;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(questId, out, 16);
        return 20;
    }
}
