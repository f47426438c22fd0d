/*
 * Parses a fixed 60-byte reply with opcode 631 into four public fields; encode writes no bytes and
 * returns 0.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AccountInfo extends Packet3 {

	public AccountInfo() {
		opcode = 631;
	}

	public int result;
	public int songId;
	public String songName;
	public int roomIndex;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		// Any other length is rejected before reading, so offsets 16 through 59 are all in range.
		if (data == null || data.length != 60) {
			return false;
		}
		this.result = BinaryUtils.readIntLE(data, 16);
		this.songId = BinaryUtils.readIntLE(data, 20);
		// The name takes a 32-byte slot at 24..55, which puts roomIndex at 56.
		this.songName = BinaryUtils.bytesToString(data, 24, 32);
		this.roomIndex = BinaryUtils.readIntLE(data, 56);
		return true;
	}
}
