package com.valsalia.collection;

/**
 * A growing list of byte arrays, in the order they were added. Written from its callers
 * (SequenceBase.copyBytesTo adds, BinaryColumn reads, joins and lays out the entries).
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

	/** Puts all of other's entries in at index, in their order; later entries move up. */
	public void insertAll(int index, ByteArrayList other) {
		if (index < 0 || index > count) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		byte[][] added = java.util.Arrays.copyOf(other.items, other.count);
		byte[][] grown = new byte[Math.max(16, count + added.length)][];
		System.arraycopy(items, 0, grown, 0, index);
		System.arraycopy(added, 0, grown, index, added.length);
		System.arraycopy(items, index, grown, index + added.length, count - index);
		items = grown;
		count += added.length;
	}

	/** A new list of a's entries followed by b's. */
	public static ByteArrayList concat(ByteArrayList a, ByteArrayList b) {
		ByteArrayList joined = new ByteArrayList();
		joined.insertAll(0, a);
		joined.insertAll(joined.size(), b);
		return joined;
	}

	/** The entries laid end to end in one buffer. */
	public com.valsalia.global.DataBuffer toBuffer() {
		return new com.valsalia.global.DataBuffer(java.util.Arrays.copyOf(items, count));
	}
}
