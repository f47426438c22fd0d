/*
 * Decodes a 516-byte opcode 687 reply into a result code, five fixed-width strings and three
 * trailing ints, reading each one at a running position after the 16-byte header.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class ServerListResponse2 extends Packet3 {

	public ServerListResponse2() {
		opcode = 687;
	}

	public int resultCode;
	public String message;
	public String number;
	public String content;
	public String secondNumber;
	public String secondContent;
	public int payType;
	public int replyEvent;
	public int orderCode;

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
		// Strings take fixed slots: message 20..275, number 276..307, content 308..435 and
		// secondNumber 436..467.
		this.message = BinaryUtils.bytesToString(data, position, 256);
		position += 256;
		this.number = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		this.content = BinaryUtils.bytesToString(data, position, 128);
		position += 128;
		this.secondNumber = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		// 4 unused bytes before the region
		position += 4;
		// After the skip, secondContent fills 472..503 and the ints sit at 504, 508 and 512,
		// ending at 516.
		this.secondContent = BinaryUtils.bytesToString(data, position, 32);
		position += 32;
		this.payType = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.replyEvent = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.orderCode = BinaryUtils.readIntLE(data, position);
		position += 4;
		return true;
	}
}
