package com.valsalia.global;

/**
 * Growable list of row numbers that index searches fill (the sink a key range copies its rows
 * into, and the rows a key entry holds).
 */
public class IntBuffer implements IntSink, IntSequence {
	private int[] elements;
	private int count;

	public IntBuffer(int initialSize) {
		elements = new int[Math.max(initialSize, 1)];
	}

	public int size() {
		return count;
	}

	public int get(int index) {
		if (index >= count)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		return elements[index];
	}

	public void add(int value) {
		if (count == elements.length)
			elements = java.util.Arrays.copyOf(elements, count * 2);
		elements[count++] = value;
	}

	/** Removes the first occurrence of value. */
	public void setLength(int value) {
		for (int i = 0; i < count; i++)
			if (elements[i] == value) {
				System.arraycopy(elements, i + 1, elements, i, count - i - 1);
				count--;
				return;
			}
	}

	public void addAll(IntBuffer other) {
		for (int i = 0; i < other.count; i++)
			add(other.elements[i]);
	}

	public void addAllBytes(IntList list) {
		for (int i = 0; i < list.size(); i++)
			add(list.get(i));
	}

	/** Hands every value, in order, to the sink. */
	public void copyTo(IntSink sink) {
		for (int i = 0; i < count; i++)
			sink.add(elements[i]);
	}

	/** Puts the list's values ahead of the values already here. */
	public void readFrom(IntList list) {
		int n = list.size();
		if (count + n > elements.length)
			elements = java.util.Arrays.copyOf(elements, count + n);
		System.arraycopy(elements, 0, elements, n, count);
		for (int i = 0; i < n; i++)
			elements[i] = list.get(i);
		count += n;
	}

	/** Appends every value to the list. */
	public void emitFirst(IntList list) {
		list.insertRange(list.size(), elements, 0, count);
	}

	/** Puts the values ahead of those already in the list. */
	public void insertInto(IntSequence list) {
		((IntList) list).insertRange(0, elements, 0, count);
	}
}
