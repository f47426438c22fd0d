/*
 * Decodes a 680-byte opcode 540 reply holding a page of up to ten item records into parallel
 * arrays, one index per record. decode first reads the result and the three ints that follow the
 * 640-byte record area, checks count, then rewinds to walk the records.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class InventoryResponse2 extends Packet3 {

	public InventoryResponse2() {
		opcode = 540;
	}

	public int result;
	public int count;
	public int pageIndex;
	public int pageCount;
	public int[] songIds;
	public String[] songNames;
	public String[] itemIcons;
	public int[] songLevels;
	public int[] gPrices;
	public int[] mPrices;

	@Override
	public final int encode(byte[] buffer) {
		return 0;
	}

	@Override
	public final boolean decode(byte[] data) {
		if (data == null || data.length != 680) {
			return false;
		}
		int position = 24;
		this.result = BinaryUtils.readIntLE(data, position);
		position += 4;
		// Skipping the record area puts count, pageIndex and pageCount at 668, 672 and 676, ending
		// at 680.
		position += 640;
		this.count = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.pageIndex = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.pageCount = BinaryUtils.readIntLE(data, position);
		position += 4;
		// the 640-byte record area holds at most 640 / 64 item records
		if (this.count > 640 / 64) {
			return false;
		}
		// When count is zero or below, or pageCount is negative, the arrays are not replaced, so
		// they keep earlier contents or null, and the call still returns true.
		if (this.count > 0 && this.pageCount >= 0) {
			this.songIds = new int[this.count];
			this.songNames = new String[this.count];
			this.itemIcons = new String[this.count];
			this.songLevels = new int[this.count];
			this.gPrices = new int[this.count];
			this.mPrices = new int[this.count];
			// item records start right after the result field
			position = 28;
			// Each record is 64 bytes: id 4, name 32, icon 16, level 4 and two prices of 4; ten
			// records run from 28 to 668.
			for (int i = 0; i < this.count; i++) {
				this.songIds[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
				this.songNames[i] = BinaryUtils.bytesToString(data, position, 32);
				position += 32;
				this.itemIcons[i] = BinaryUtils.bytesToString(data, position, 16);
				position += 16;
				this.songLevels[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
				this.gPrices[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
				this.mPrices[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
			}
			return true;
		}
		return true;
	}
}
