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
