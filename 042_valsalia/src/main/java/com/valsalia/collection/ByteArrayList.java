package com.valsalia.collection;

/**
 * A growing list of byte arrays, in the order they were added. Written from its callers
 * (SequenceBase.copyBytesTo adds, BinaryColumn reads size and entries).
 */
public class ByteArrayList {
	private byte[][] items = new byte[16][];
	private int count;

	public int size() {
		return count;
	}

	public byte[] get(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return items[index];
	}

	public void add(byte[] value) {
		if (count == items.length) {
			items = java.util.Arrays.copyOf(items, count * 2);
		}
		items[count++] = value;
	}
}
