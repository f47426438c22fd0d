/*
 * Builds an outgoing opcode 539 message: configure stores sort, page and the keyword bytes, then
 * encode lays them out and reports 64 bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CharacterCreateRequest extends Packet3 {

	public CharacterCreateRequest() {
		opcode = 539;
	}

	int sort;
	int page;
	byte[] keywordData;

	/**
	 * Must run before encode, because encode copies from keywordData.
	 */
	public final void configure(int sort, int page, String keyword) {
		this.sort = sort;
		this.page = page;
		this.keywordData = BinaryUtils.stringToBytes(keyword);
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int offset = 24;
		BinaryUtils.writeIntLE(sort, buffer, offset);
		offset += 4;
		// The keyword fills 28..59 and is cut at 32 bytes, so page lands at 60 and the total is
		// 64.
		System.arraycopy(keywordData, 0, buffer, offset, keywordData.length > 32 ? 32 : keywordData.length);
		offset += 32;
		BinaryUtils.writeIntLE(page, buffer, offset);
		offset += 4;
		return 64;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
