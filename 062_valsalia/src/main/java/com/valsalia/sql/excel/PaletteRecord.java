/*
 * Stores a list of four-byte integer entries, read from or written as a two-byte little-endian
 * count followed by four bytes per entry. The no-argument constructor fills the list from a fixed
 * table of 56 entries.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.SerialBuffer;

class PaletteRecord extends StringRecordBase {
	protected IntArrayList colors;
	protected PaletteRecord(int status, SerialBuffer record) {
		super(status);
		int offset = 0;
		// Entries follow the two-byte count at a four-byte step, so entry i sits at 2 + 4i; e.g.
		// the third is at offset 10. A count of zero gives an empty list.
		int numColors = record.getUnsignedLittleEndian(offset, 2);
		offset += 2;
		this.colors = new IntArrayList(numColors);
		for (int i = 0; i < numColors; ++i) {
			this.colors.add(record.getUnsignedLittleEndian(offset, 4));
			offset += 4;
		}
	}
	protected PaletteRecord() {
		super(146);
		int[] defaultColors = { 0, 16777215, 255, 65280, 16711680, 65535, 16711935, 16776960, 128, 32768, 8388608, 32896, 8388736, 8421376, 12632256, 8421504, 16751001, 6697881, 13434879, 16777164, 6684774, 8421631, 13395456, 16764108, 8388608, 16711935, 65535, 16776960, 8388736, 128, 8421376, 16711680, 16763904, 16777164, 13434828, 10092543, 16764057, 13408767, 16751052, 10079487, 16737843, 13421619, 52377, 52479, 39423, 26367, 10053222, 9868950, 6697728, 6723891, 13056, 13107, 13209, 6697881, 10040115, 3355443 };
		this.colors = new IntArrayList(defaultColors.length);
		// The table is copied in at position 0, so the list keeps the table's order.
		this.colors.insertRange(0, defaultColors, 0, defaultColors.length);
	}
	protected byte[] serialize(WriteContext context) {
		SerialBuffer section = new SerialBuffer(256);
		// Output is 2 + 4n bytes, so 226 for the 56 default entries.
		section.appendShortLittleEndian(this.colors.getSize());
		for (int i = 0; i < this.colors.getSize(); ++i) {
			section.writeIntLittleEndian(this.colors.get(i));
		}
		return section.toByteArray();
	}
}
