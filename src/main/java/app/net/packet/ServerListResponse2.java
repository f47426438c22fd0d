package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ServerListResponse2 extends Packet3 {

	public ServerListResponse2() {
		partnerStyle = 687;
	}

	public int resultCode;
	public String serverName;
	public String serverHost;
	public String serverAddress;
	public String serverNote;
	public String serverRegion;
	public int serverPort;
	public int serverFlags;
	public int serverCount;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 516) {
			return false;
		}
		int position = 16;
		this.resultCode = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.serverName = BinaryUtils.bytesToString(data, position, 256);
		position += 256;
		this.serverHost = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		this.serverAddress = BinaryUtils.bytesToString(data, position, 128);
		position += 128;
		this.serverNote = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		// 4 unused bytes before the region
		position += 4;
		this.serverRegion = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		this.serverPort = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.serverFlags = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.serverCount = BinaryUtils.readIntLE(data, position);
		position += 4;
		return true;
	}
}
