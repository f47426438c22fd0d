/*
 * Encodes opcode 630 with the public roomIndex, which defaults to 0, as a little-endian int at
 * offset 16, and returns the 20-byte length; decode parses nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LogoutRequest2 extends Packet3 {

	public LogoutRequest2() {
		opcode = 630;
	}

	public int roomIndex = 0;

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int offset = 16;
		BinaryUtils.writeIntLE(roomIndex, buffer, offset);
		offset += 4;
		return 20;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
