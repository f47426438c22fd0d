/*
 * Encodes opcode 535 carrying the slot set through setSlot at offset 16, 20 bytes in total. A slot
 * that was never set goes out as 0, and decode parses nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class MoveRequest2 extends Packet3 {

	public MoveRequest2() {
		opcode = 535;
	}

	int slot;

	public final void setSlot(int slot) {
		this.slot = slot;
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int position = 16;
		BinaryUtils.writeIntLE(slot, buffer, position);
		position += 4;
		return 20;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
