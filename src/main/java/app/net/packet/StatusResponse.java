/*
 * Decodes a 20-byte reply with opcode 544 whose one int status sits right after the 16-byte
 * header; encode produces no bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class StatusResponse extends Packet3 {

	public StatusResponse() {
		opcode = 544;
	}

	public int status;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 20) {
			return false;
		}
		this.status = BinaryUtils.readIntLE(data, 16);
		return true;
	}
}
