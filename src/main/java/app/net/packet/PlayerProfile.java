package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class PlayerProfile extends Packet3 {

	public PlayerProfile() {
		partnerStyle = 521;
	}

	public int userId;
	public int sessionId;
	public int level;
	public int gold;
	public int exp;
	public int rank;
	public int vipLevel;
	public String nickname;
	public int score;
	public int wins;
	public int losses;
	public int[] itemIds = new int[2];
	public String[] itemNames = new String[2];
	public String[] itemIcons = new String[2];
	public String[] itemDescriptions = new String[2];
	public int[] itemCounts = new int[2];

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
		this.userId = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.sessionId = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.level = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.gold = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.exp = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.rank = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.vipLevel = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.nickname = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		this.score = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.wins = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.losses = BinaryUtils.readIntLE(data, position);
		position += 4;
		for (int i = 0; i < 2; i++) {
			this.itemIds[i] = BinaryUtils.readIntLE(data, position);
			position += 4;
			this.itemNames[i] = BinaryUtils.bytesToString(data, position, 16);
			position += 16;
			this.itemIcons[i] = BinaryUtils.bytesToString(data, position, 16);
			position += 16;
			this.itemCounts[i] = BinaryUtils.readIntLE(data, position);
			position += 4;
			this.itemDescriptions[i] = BinaryUtils.bytesToString(data, position, 16);
			position += 16;
			// skip the rest of the item record
			position += 60;
		}
		return true;
	}
}
