package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class InventoryResponse2 extends Packet3 {

	public InventoryResponse2() {
		opcode = 540;
	}

	public int total;
	public int itemTotal;
	public int pageIndex;
	public int pageCount;
	public int[] itemIds;
	public String[] itemNames;
	public String[] itemIcons;
	public int[] itemPrices;
	public int[] itemCounts;
	public int[] itemFlags;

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
		this.total = BinaryUtils.readIntLE(data, position);
		position += 4;
		position += 640;
		this.itemTotal = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.pageIndex = BinaryUtils.readIntLE(data, position);
		position += 4;
		this.pageCount = BinaryUtils.readIntLE(data, position);
		position += 4;
		// the 640-byte record area holds at most 640 / 64 item records
		if (this.itemTotal > 640 / 64) {
			return false;
		}
		if (this.itemTotal > 0 && this.pageCount >= 0) {
			this.itemIds = new int[this.itemTotal];
			this.itemNames = new String[this.itemTotal];
			this.itemIcons = new String[this.itemTotal];
			this.itemPrices = new int[this.itemTotal];
			this.itemCounts = new int[this.itemTotal];
			this.itemFlags = new int[this.itemTotal];
			// item records start right after the total field
			position = 28;
			for (int i = 0; i < this.itemTotal; i++) {
				this.itemIds[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
				this.itemNames[i] = BinaryUtils.bytesToString(data, position, 32);
				position += 32;
				this.itemIcons[i] = BinaryUtils.bytesToString(data, position, 16);
				position += 16;
				this.itemPrices[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
				this.itemCounts[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
				this.itemFlags[i] = BinaryUtils.readIntLE(data, position);
				position += 4;
			}
			return true;
		}
		return true;
	}
}
