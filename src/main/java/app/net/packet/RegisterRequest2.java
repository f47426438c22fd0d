/*
 * Encodes opcode 616 registration data: configure converts user name, password and token to bytes
 * and stores the version, and encode places them after the header and reports 92 bytes. configure
 * must run first, since encode copies from all three arrays.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class RegisterRequest2 extends Packet3 {

	public RegisterRequest2() {
		opcode = 616;
	}

	int version;
	byte[] userName;
	byte[] password;
	byte[] token;

	public final void configure(String userName, String password, String token, int version) {
		this.userName = BinaryUtils.stringToBytes(userName);
		this.password = BinaryUtils.stringToBytes(password);
		this.token = BinaryUtils.stringToBytes(token);
		this.version = version;
	}

	@Override
	public final int encode(byte[] buffer) {
		BinaryUtils.writeIntLE(type, buffer, 0);
		BinaryUtils.writeIntLE(opcode, buffer, 12);
		int offset = 16;
		// Each text is cut to its slot: name 16..31, password 32..47, token 48..79, then the
		// version at 80.
		System.arraycopy(userName, 0, buffer, offset, userName.length > 16 ? 16 : userName.length);
		offset += 16;
		int passwordLength = password.length > 16 ? 16 : password.length;
		System.arraycopy(password, 0, buffer, offset, passwordLength);
		offset += 16;
		int tokenLength = token.length > 32 ? 32 : token.length;
		System.arraycopy(token, 0, buffer, offset, tokenLength);
		offset += 32;
		BinaryUtils.writeIntLE(version, buffer, offset);
		offset += 4;
		// The returned 92 goes past the version's end at 84; encode does not write bytes 84..91.
		return 92;
	}

	@Override
	public final boolean decode(byte[] data) {
		return false;
	}
}
