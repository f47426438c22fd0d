/*
 * Encodes opcode 583 with a name and a mode set by configure, which must run before encode; 36
 * bytes are reported.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class RenameRequest2 extends Packet3 {

	public RenameRequest2() {
		opcode = 583;
	}

	public int mode = 0;
	byte[] nameData;

	public final void configure(int mode, String name) {
		this.mode = mode;
		this.nameData = BinaryUtils.stringToBytes(name);
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int offset = 16;
		// The name bytes start at 16, and mode is written at 32 whatever the name's length.
		System.arraycopy(nameData, 0, buffer, offset, nameData.length);
		offset += 16;
		BinaryUtils.writeIntLE(mode, buffer, offset);
		offset += 4;
		return 36;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
