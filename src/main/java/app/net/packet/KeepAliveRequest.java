/*
 * Encodes an opcode 690 message whose only payload is the public reason int at offset 16, giving
 * 20 bytes; decode parses nothing.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class KeepAliveRequest extends Packet3 {

	public KeepAliveRequest() {
		opcode = 690;
	}

	public int reason;

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int position = 16;
		BinaryUtils.writeIntLE(reason, buffer, position);
		position += 4;
		return 20;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
