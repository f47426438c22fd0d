/*
 * Decodes a 28-byte reply with opcode 552, reading only the result int at offset 16; bytes 20..27
 * are ignored, and encode produces no bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LevelResponse2 extends Packet3 {

	public LevelResponse2() {
		opcode = 552;
	}

	public int result;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 28) {
			return false;
		}
		this.result = BinaryUtils.readIntLE(data, 16);
		return true;
	}
}
