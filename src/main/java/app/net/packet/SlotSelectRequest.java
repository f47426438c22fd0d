/*
 * Encodes opcode 537 with the slot from setSlot written at fixed offset 16, and returns 20 bytes;
 * decode parses nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class SlotSelectRequest extends Packet3 {

	public SlotSelectRequest() {
		opcode = 537;
	}

	int slot;

	public final void setSlot(int slot) {
		this.slot = slot;
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		BinaryUtils.writeIntLE(slot, buffer, 16);
		return 20;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
