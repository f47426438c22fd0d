package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class KeepAliveRequest extends Packet3 {

	public KeepAliveRequest() {
		partnerStyle = 690;
	}

	public int reason;

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(roundDone, buffer, 0);
		BinaryUtils.writeIntLE(partnerStyle, buffer, 12);
		int position = 16;
		BinaryUtils.writeIntLE(reason, buffer, position);
		position += 4;
		return 20;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
