package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CharacterCreateRequest extends Packet3 {

	public CharacterCreateRequest() {
		opcode = 539;
	}

	int characterId;
	int job;
	byte[] nameData;

	public final void configure(int characterId, int job, String name) {
		this.characterId = characterId;
		this.job = job;
		this.nameData = BinaryUtils.stringToBytes(name);
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int offset = 24;
		BinaryUtils.writeIntLE(characterId, buffer, offset);
		offset += 4;
		System.arraycopy(nameData, 0, buffer, offset, nameData.length > 32 ? 32 : nameData.length);
		offset += 32;
		BinaryUtils.writeIntLE(job, buffer, offset);
		offset += 4;
		return 64;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
