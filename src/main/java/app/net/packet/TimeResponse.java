/*
 * Decodes a 20-byte reply with opcode 635 whose one int result sits right after the 16-byte
 * header; encode produces no bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class TimeResponse extends Packet3 {

	public TimeResponse() {
		opcode = 635;
	}

	public int result;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 20) {
			return false;
		}
		this.result = BinaryUtils.readIntLE(data, 16);
		return true;
	}
}
