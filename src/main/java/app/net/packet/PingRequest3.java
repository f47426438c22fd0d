/*
 * Encodes a header-only opcode 590 message, with type at 0 and opcode at 12, and returns 16;
 * decode reads nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PingRequest3 extends Packet3 {

	public PingRequest3() {
		opcode = 590;
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		return 16;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
