/*
 * Builds an outgoing opcode 647 message: configure stores the channel and the message bytes, and
 * encode writes them after the header and reports 36 bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ChatRequest2 extends Packet3 {

	public ChatRequest2() {
		opcode = 647;
	}

	int channel;
	byte[] message;

	public final void configure(int channel, String message) {
		this.channel = channel;
		this.message = BinaryUtils.stringToBytes(message);
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int offset = 16;
		BinaryUtils.writeIntLE(channel, buffer, offset);
		offset += 4;
		// At most 16 message bytes are copied into 20..35, which matches the returned 36.
		System.arraycopy(message, 0, buffer, offset, message.length > 16 ? 16 : message.length);
		offset += 16;
		return 36;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
