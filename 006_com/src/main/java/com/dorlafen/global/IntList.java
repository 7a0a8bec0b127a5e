package com.dorlafen.global;

/**
 * A growable list of ints in insertion order; remove takes a value out, removeAt a position.
 */
public class IntList implements IntCollection {
	private int data[];
	private int size;

	public IntList() {
		this(10);
	}

	public IntList(int capacity) {
		data = new int[Math.max(capacity, 1)];
	}

	public int size() {
		return size;
	}

	public int get(int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return data[index];
	}

	public void add(int value) {
		if (size == data.length) {
			int grown[] = new int[data.length << 1];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		data[size++] = value;
	}

	public void addAll(IntList other) {
		for (int i = 0; i < other.size; i++)
			add(other.data[i]);
	}

	public int indexOf(int value) {
		for (int i = 0; i < size; i++)
			if (data[i] == value)
				return i;
		return -1;
	}

	public boolean contains(int value) {
		return indexOf(value) >= 0;
	}

	public void removeAt(int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
	}

	/**
	 * Takes out the first occurrence of the value; false when it isn't held.
	 */
	public boolean remove(int value) {
		int index = indexOf(value);
		if (index < 0)
			return false;
		removeAt(index);
		return true;
	}

	public void clear() {
		size = 0;
	}

	public void sort() {
		java.util.Arrays.sort(data, 0, size);
	}

	public int[] toArray() {
		int result[] = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}
}
