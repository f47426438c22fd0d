/*
 * Builds the opcode 551 message: setPassword converts the text to bytes and must run before
 * encode, which writes the password and a flag and reports 44 bytes.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class LoginRequest3 extends Packet3 {

	public LoginRequest3() {
		opcode = 551;
	}

	byte flag = 0;
	byte[] password;

	public final void setPassword(String password) {
		this.password = BinaryUtils.stringToBytes(password);
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int position = 16;
		// At most 16 password bytes are copied, into 16..31.
		System.arraycopy(password, 0, buffer, position, password.length > 16 ? 16 : password.length);
		position += 16;
		BinaryUtils.writeIntLE(flag, buffer, position);
		// The flag fills 32..35, and the step of 12 reaches 44, leaving 36..43 as the buffer held
		// them.
		position += 12;
		return 44;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
