/*
 * Decodes a 320-byte opcode 521 reply describing a room with two player slots. decode keeps a
 * running position: seven ints, a 32-byte song name and three more ints form an 88-byte head, and
 * two 116-byte player records fill the rest. The five per-player arrays are allocated once with
 * two entries each and are overwritten in place on each successful decode.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PlayerProfile extends Packet3 {

	public PlayerProfile() {
		opcode = 521;
	}

	public int mode;
	public int keyCount;
	public int ownerFlag;
	public int syncMode;
	public int openState;
	public int playerCount;
	public int bonus;
	public String songName;
	public int difficulty;
	public int scene;
	public int songId;
	public int[] itemIds = new int[2];
	public String[] playerNames = new String[2];
	public String[] playerInfo = new String[2];
	public String[] itemDescriptions = new String[2];
	public int[] playerStates = new int[2];

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 320) {
			return false;
		}
		int position = 16;
		this.mode = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.keyCount = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.ownerFlag = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.syncMode = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.openState = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.playerCount = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.bonus = BinaryUtils.readIntLE(data, position);
		position += 4;
		// The song name fills 44..75, so difficulty, scene and songId land at 76, 80 and 84.
		this.songName = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		this.difficulty = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.scene = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.songId = BinaryUtils.readIntLE(data, position);
		position += 4;
		// In each record the id, name, info, state and description take 56 bytes, and with the 60
		// skipped a record is 116; 88 + 2 × 116 = 320.
		for (int i = 0; i < 2; i++) {
			this.itemIds[i] = BinaryUtils.readIntLE(data, position);
			position += 4;
			this.playerNames[i] = BinaryUtils.bytesToString(data, position, 16);
			position += 16;
			this.playerInfo[i] = BinaryUtils.bytesToString(data, position, 16);
			position += 16;
			this.playerStates[i] = BinaryUtils.readIntLE(data, position);
			position += 4;
			this.itemDescriptions[i] = BinaryUtils.bytesToString(data, position, 16);
			position += 16;
			// skip the rest of the item record
			position += 60;
		}
		return true;
	}
}
