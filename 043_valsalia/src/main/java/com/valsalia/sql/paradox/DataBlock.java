package com.valsalia.sql.paradox;

/**
 * A block of a Paradox table or index file as ParadoxIndex caches it: its number, its neighbours
 * in the block chain, its record count, its record size and its bytes. Its hash is its number and
 * it equals a Number of the same value, so BlockCache finds it by a boxed block number.
 */
class DataBlock {
	int number;
	int next;
	int previous;
	int count;
	int entrySize;
	byte data[];

	DataBlock(int blockSize, int recordSize) {
		data = new byte[blockSize];
		entrySize = recordSize;
	}

	/**
	 * The records under a tree block: the sum of the counts that its entries hold in their
	 * next-to-last two bytes (key, block number, count, 0).
	 */
	static int entryCount(DataBlock block) {
		int sum = 0;
		for (int i = 0, at = 6 + block.entrySize - 4; i < block.count; i++, at += block.entrySize)
			sum += (block.data[at] & 0xff) | (block.data[at + 1] & 0xff) << 8;
		return sum;
	}

	private static byte[] firstEntry(DataBlock block) {
		return java.util.Arrays.copyOfRange(block.data, 6, 6 + block.entrySize);
	}

	/** The block's first entry before a change (in bytes), to find its parent entry afterwards. */
	static ColumnValue captureValue(DataBlock block) {
		ColumnValue value = new ColumnValue();
		value.bytes = firstEntry(block);
		return value;
	}

	/**
	 * The parent entry of a block: its first entry (nulls), its number (length) and the records
	 * under it (offset): its own count for record blocks, the sum of its entries' counts for tree
	 * blocks.
	 */
	static ColumnValue createValue(DataBlock block, boolean recordBlock) {
		ColumnValue value = new ColumnValue();
		refreshValue(value, block, recordBlock);
		return value;
	}

	static void refreshValue(ColumnValue value, DataBlock block, boolean recordBlock) {
		value.nulls = firstEntry(block);
		value.length = block.number;
		value.offset = recordBlock ? block.count : entryCount(block);
	}

	void append(byte[] entry) {
		insert(count, entry);
	}

	/** Puts entry at position index, moving the entries from there one place on. */
	void insert(int index, byte[] entry) {
		int at = 6 + index * entrySize;
		System.arraycopy(data, at, data, at + entrySize, (count - index) * entrySize);
		System.arraycopy(entry, 0, data, at, entrySize);
		count++;
	}

	/** Moves the entries from slot on to the start of target; this block keeps slot entries. */
	void splitInto(int slot, DataBlock target) {
		int moved = count - slot;
		if (moved <= 0) {
			target.count = 0;
			return;
		}
		System.arraycopy(data, 6 + slot * entrySize, target.data, 6, moved * entrySize);
		java.util.Arrays.fill(data, 6 + slot * entrySize, 6 + count * entrySize, (byte) 0);
		target.count = moved;
		count = slot;
	}

	/**
	 * Copies up to limit entries from position on into the arrays of values, from valueOffset
	 * (a missing array is made); returns how many.
	 */
	int readEntries(int position, byte[][] values, int valueOffset, int limit) {
		int n = Math.max(0, Math.min(limit, count - position));
		for (int i = 0; i < n; i++) {
			if (values[valueOffset + i] == null)
				values[valueOffset + i] = new byte[entrySize];
			System.arraycopy(data, 6 + (position + i) * entrySize, values[valueOffset + i], 0, entrySize);
		}
		return n;
	}

	/** Stores the low 16 bits of value at b[off], lowest byte first. */
	static void writeShort(int value, byte b[], int off) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >>> 8);
	}

	public int hashCode() {
		return number;
	}

	public boolean equals(Object o) {
		if (o instanceof DataBlock)
			return ((DataBlock) o).number == number;
		return o instanceof Number && ((Number) o).intValue() == number;
	}
}
