package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class AccountInfo extends Packet3 {

	public AccountInfo() {
		opcode = 631;
	}

	public int accountId;
	public int accountType;
	public String accountName;
	public int flags;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 60) {
			return false;
		}
		this.accountId = BinaryUtils.readIntLE(data, 16);
		this.accountType = BinaryUtils.readIntLE(data, 20);
		this.accountName = BinaryUtils.bytesToString(data, 24, 32);
		this.flags = BinaryUtils.readIntLE(data, 56);
		return true;
	}
}
