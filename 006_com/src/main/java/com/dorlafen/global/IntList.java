package com.dorlafen.global;

/**
 * A growable list of ints in insertion order; remove takes a value out, removeAt a position.
 */
public class IntList implements IntCollection, IndexedSequence {
	private int data[];
	private int size;

	public IntList() {
		this(10);
	}

	public IntList(int capacity) {
		data = new int[Math.max(capacity, 1)];
	}

	public IntList(IntList source) {
		this(source.size);
		addAll(source);
	}

	public int size() {
		return size;
	}

	public int valueAt(int i) {
		return get(i);
	}

	public void set(int index, int value) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		data[index] = value;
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

	/** Inserts length values from values[offset] on at index, the values after it moved up. */
	public void addRange(int index, int[] values, int offset, int length) {
		if (size + length > data.length)
			data = java.util.Arrays.copyOf(data, Math.max(data.length << 1, size + length));
		System.arraycopy(data, index, data, index + length, size - index);
		System.arraycopy(values, offset, data, index, length);
		size += length;
	}

	public void addAll(int[] values) {
		for (int i = 0; i < values.length; i++)
			add(values[i]);
	}

	/** count empty lists, each sized for capacity values. */
	public static IntList[] arrayOf(int count, int capacity) {
		IntList[] lists = new IntList[count];
		for (int i = 0; i < count; i++)
			lists[i] = new IntList(capacity);
		return lists;
	}

	/** Each list's values as an array. */
	public static int[][] flatten(IntList[] lists) {
		int[][] arrays = new int[lists.length][];
		for (int i = 0; i < lists.length; i++)
			arrays[i] = lists[i].toArray();
		return arrays;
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

	/**
	 * Each value mapped to its position (a later equal value wins); an absent value reads as
	 * Integer.MIN_VALUE.
	 */
	public IntIntMap toIndexMap() {
		IntIntMap positions = new IntIntMap(size + 16);
		for (int i = 0; i < size; i++)
			positions.put(data[i], i);
		return positions;
	}

	/** The values of a that b holds too, in a's order. */
	public static IntList intersect(IndexedSequence a, IndexedSequence b) {
		java.util.HashSet<Integer> inB = new java.util.HashSet<Integer>();
		for (int i = 0; i < b.size(); i++)
			inB.add(Integer.valueOf(b.valueAt(i)));
		IntList result = new IntList(Math.min(a.size(), b.size()));
		for (int i = 0; i < a.size(); i++)
			if (inB.contains(Integer.valueOf(a.valueAt(i))))
				result.add(a.valueAt(i));
		return result;
	}

	/** The values of a whose bit is set in words, in a's order. */
	public static IntList filter(IndexedSequence a, int[] words) {
		IntList result = new IntList(a.size());
		for (int i = 0; i < a.size(); i++)
			if (BitArrays.bitAt(words, a.valueAt(i)) == 1)
				result.add(a.valueAt(i));
		return result;
	}

	/** The values of a, then those of b that a doesn't hold. */
	public static IntList union(IndexedSequence a, IndexedSequence b) {
		java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
		IntList result = new IntList(a.size() + b.size());
		for (int i = 0; i < a.size(); i++)
			if (seen.add(Integer.valueOf(a.valueAt(i))))
				result.add(a.valueAt(i));
		for (int i = 0; i < b.size(); i++)
			if (seen.add(Integer.valueOf(b.valueAt(i))))
				result.add(b.valueAt(i));
		return result;
	}
}
