/*
 * Growable list of primitive ints kept in a backing array plus a count: only the first size slots
 * are live, and slots past size keep old values. Each mutator that raises the count first grows
 * the array through ensureCapacity, then shifts entries with System.arraycopy, and most methods
 * synchronize on the list itself. Static helpers build arrays of lists and write an intersection
 * or a bitset filter into new lists, keeping the order of the first input.
 */
package com.valsalia.global;

/**
 * Integer type List.
 */
 
public class IntList implements IndexedCollection {
	/**
	 * clear and truncate only lower size, so old values stay in elements until they are
	 * overwritten.
	 */
	private transient int size;
	private transient int[] elements;

	public int size() {
		return size;
	}

	/**
	 * Return the element array. The element.length could be larger than size.
	 */
	public int[] elements() {
		return elements;
	}

	public IntList(int capacity) {
		this.elements = new int[capacity];
	}

	/**
	 * Locks the source while copying, and the new array is exactly size long, so the first add on
	 * the copy makes it grow.
	 */
	public IntList(IntList idxlist) {
		synchronized (idxlist) {
			size = idxlist.size;
			elements = new int[size];
			System.arraycopy(idxlist.elements, 0, elements, 0, size);
		}
	}

	/**
	 * Create an array of IntList.
	 */
	public static final IntList[] createArray(int arraySize, int capacity) {
		IntList[] lists = new IntList[arraySize];
		for (int i = 0; i < arraySize; i++)
			lists[i] = new IntList(capacity);
		return lists;
	}
	
	/**
	 * A slot stays null when its list is null or empty, so callers must null-check each entry.
	 */
	public static final int[][] toIntArrays(IntList[] lists){
		int[][] ary=new int[lists.length][];
		for(int i=0;i<lists.length;i++){
			if(lists[i]!=null && lists[i].size()>0) ary[i]=lists[i].toArray();
		}
		return ary;
	}

	/**
	 * 
	 * The returned array has the same size as this collection.
	 */
	public synchronized int[] toArray() {
		return ArrayUtil.copyOf(elements, size);
	}

	/**
	 * get and set index the backing array directly, without checkIndex, so idx must stay below
	 * size(); an index between size and capacity returns an old value instead of throwing.
	 */
	public synchronized int get(int idx) {
		return elements[idx];
	}

	private void checkIndex(int idx) {
		if ((idx >= size) || (idx < 0)) {
			throw new IndexOutOfBoundsException("Index: " + idx + ", Size: "
					+ size);
		}
	}

	/**
	 * Append this value to the tail element. The value in idxlist grows from
	 * beginning to ending.
	 */
	public synchronized void add(int value) {
		ensureCapacity(size + 1);
		elements[size++] = value;
	}

	public synchronized void insert(int idx, int value) {
		ensureCapacity(size + 1);
		System.arraycopy(elements, idx, elements, idx + 1, size - idx);
		elements[idx] = value;
		size++;
	}

	public synchronized void set(int pos, int value) {
		this.elements[pos] = value;
	}

	public void visitFirst(Container con) {
		if (size() > 0){
			con.add(get(0));
		}
	}

	public synchronized void addAll(IntList idxlist) {
		insertRange(size, idxlist.elements, 0, idxlist.size);
	}

	public void addAll(BitArray bits) {
		bits.collectSetBits(this);
	}

	public void insertAll(int rowIndex, IntList idxlist) {
		insertRange(rowIndex, idxlist.elements, 0, idxlist.size);
	}

	/**
	 * Opens a gap of length slots at index by shifting the tail right, then copies rows into it:
	 * inserting [7,8] at 1 into [1,2,3] gives [1,7,8,2,3].
	 */
	public synchronized void insertRange(int index, int[] rows, int start, int length) {
		if (index > size || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
		}
		ensureCapacity(size + length);
		System.arraycopy(elements, index, elements, index + length, size
				- index);
		System.arraycopy(rows, start, elements, index, length);
		size += length;
	}

	public synchronized boolean removeValue(int idx) {
		for (int i = 0; i < size; i++) {
			if (idx == elements[i]) {
				removeAt(i);
				return true;
			}
		}
		return false;
	}

	public synchronized void removeAt(int index) {
		checkIndex(index);
		int len = size - index - 1;
		if (len > 0)
			System.arraycopy(elements, index + 1, elements, index, len);
		size--;
	}

	public synchronized void clear() {
		size = 0;
	}

	/**
	 * Truncates the list to the first specified length. If the size of the list
	 * is currently less than or equal to the length, it does not change.
	 */
	public synchronized void truncate(int length) {
		if (length < size) {
			size = length;
		}
	}

	/**
	 * Grows to about 1.5 times plus one, or to newSize if that is larger: capacity 10 needing 11
	 * becomes 16, and capacity 0 needing 5 becomes 5.
	 */
	private void ensureCapacity(int newSize) {
		int oldSize = elements.length;
		if (newSize > oldSize) {
			int tmpSize = oldSize * 3 / 2 + 1;
			if (tmpSize < newSize) tmpSize = newSize;
			elements = ArrayUtil.copyOf(elements, size, tmpSize);
		}
	}

	public synchronized boolean contains(int value) {
		return ArrayUtil.contains(elements, 0, size, value);
	}

	public synchronized int indexOf(int value) {
		return ArrayUtil.indexOf(elements, 0, size, value);
	}

	public synchronized void sort() {
		ArrayUtil.sort(elements, 0, size);
	}

	public synchronized void sortForSearch() {
		ArrayUtil.sortForSearch(elements, 0, size);
	}

	public synchronized int binarySearch(int value) {
		return ArrayUtil.binarySearch(elements, 0, size, value);
	}

	/**
	 * Relies on sortForSearch putting equal values next to each other, then compacts in place:
	 * [1,1,2,2,2,5] moves j through 0, 1 and 2 and ends with size 3 holding [1,2,5].
	 */
	public synchronized void removeDuplicates() {
		ArrayUtil.sortForSearch(elements, 0, size);
		if(size>1){
			int j=0;
			int rowid=elements[0];
			for(int i=1;i<size;i++){
				if(elements[i]!=rowid){
					elements[++j]=elements[i];
					rowid=elements[i];
				}
			}
			size=j+1;
		}
		
	}
	
	/**
	 * Keeps l1's order and its repeated values. When the product of the sizes is under 2000, each
	 * element is checked with a linear contains on l2 (30 by 50 is 1500); otherwise a sorted copy
	 * of l2 is binary-searched, and l2 itself is left unchanged.
	 */
	public static final IntList intersection(IndexedCollection l1,IntList l2){
		IntList list=new IntList(l1.size()<l2.size()?l1.size():l2.size());
		if((l1.size()*l2.size())<2000){
			for(int i=0;i<l1.size();i++){
				if(l2.contains(l1.get(i))) list.add(l1.get(i));
			}
		}else{
			IntList l3=new IntList(l2);
			l3.sortForSearch();
			for(int i=0;i<l1.size();i++){
				if(l3.binarySearch(l1.get(i))>=0) list.add(l1.get(i));
			}			
		}
		return list;
	}
	
	public static final IntList filterContained(IndexedCollection a,int[] filter){
		IntList list=new IntList(a.size());
		for(int i=0;i<a.size();i++){
			int rowid=a.get(i);
			if(BitOps.getBit(filter, rowid)==1){
				list.add(rowid);
			}
		}
		return list;
	}
}
