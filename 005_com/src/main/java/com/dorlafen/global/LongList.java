package com.dorlafen.global;

/**
 * Growable array of longs; the backing array may be longer than size, and slots past size hold
 * stale values.
 */
public class LongList implements LongCursor, LongSink {
    
    private transient long[] data;

    /**
     * The number of elements in the list.
     */
    private transient int size;


	public long getPosition() {
		return size;
	}

	/**
	 * Returns the backing array itself, not a copy, and only the first getPosition() entries are
	 * meaningful.
	 */
	public long[] getData() {
		return data;
	}

    /**
     * Constructs an empty list.
     */
    public LongList() {
    	this(16L);
    }

    /**
     * Constructs an empty list with the given initial capacity.
     *
     * @param initialCapacity the initial capacity of the list.
     */
    public LongList(long initialCapacity) {
		data = new long[(int) initialCapacity];
    }

    
    /**
     * Copy constructor. The elements are copied into a new array.
     *
     * @param c the source list.
     * @throws NullPointerException the source list is <code>null</code>.
     */
    public LongList(LongList c) {
    	// The new array is exactly size long, so the copy has no spare capacity; the source is
    	// locked while copying.
    	synchronized(c) {
	        size = c.size;
	        data = new long[size];
	        System.arraycopy(c.data, 0, data, 0, size);
    	}
    }
    
    /**
     * Reads with a range check against size, not against the array length.
     */
    public  long advance(long position) {
    	synchronized(this) {
	    	checkIndex(position);
    	    return data[(int) position];
    	}
    }

    /**
     * Checks if the given index is in range.  If not, throws an appropriate
     * runtime exception.
     */
    private void checkIndex(long index) {
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException(
            		"Index: "+index+", Size: "+size);
    }
    
    /**
     * Sets the element at the specified position.
     */
    synchronized public  void set(int index, long element) {
		data[index] = element;
    }
    
    /**
     * Adds a value at the end of this list.
     *
     * @param data the value to add.
     */
    synchronized public  void add(long data) {
		ensureCapacity(size + 1);
		this.data[size++] = data;
    }
    
    /**
     * Inserts a value at the specified index in this list. Existing elements
     * are shifted up.
     *
     * @param n the specified index
     * @param data the value to insert.
     */
    synchronized public  void insert(int n, long data) {
    	// n must be in 0..size, otherwise arraycopy throws IndexOutOfBoundsException.
    	ensureCapacity(size + 1);
    	System.arraycopy(this.data, n, this.data, n + 1, size - n);
    	this.data[n] = data;
    	size++;
    }
    
    
    /**
     * Only shrinks: a larger newSize is ignored, and dropped slots keep their old values.
     */
    synchronized public  void truncate(int newSize) {
		if (newSize < size)
			size = newSize;
    }
    
    private void ensureCapacity(int minCapacity) {
		int oldCapacity = data.length;
		if (minCapacity > oldCapacity) {
		    // Grows by half plus one, for example 16 to 25 and 0 to 1; a bigger request is taken
		    // as is.
		    int newCapacity = (oldCapacity * 3/2)+1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
		    long[] oldData = data;
		    data = new long[newCapacity];
		    System.arraycopy(oldData, 0, data, 0, size);
		}
    }

    /**
     * Adds the first value to a given sink.
     */
	public void addFirstTo(LongSink sink) {
		// Does nothing on an empty list.
		if (getPosition() > 0)
			sink.add(advance(0));
	}

	/**
	 * Adds the first value of the given list to this list.
	 */
	public void appendFirst(LongList list) {
		if (list.getPosition() > 0)
			add(list.advance(0));
	}

    
    /**
     * Returns an array containing all of the elements in this
     * list, in list order.
     */
    synchronized public long[] toArray() {
		return ArrayUtil.copyRange(data, 0, size);
    }

    /**
     * Adds all elements in the given list.
     * @param longs
     */
    synchronized public void addAll(LongList longs) {
    	insertRange(size, longs.data, 0, longs.size);    	
	}
    
    /**
     * Insert a list of elements.
     * @param position
     * @param longs
     */
    public void insertAll(int position, LongList longs) {
    	insertRange(position, longs.data, 0, longs.size);    	
	}
    
    /**
     * Adds all elements in the given array.
     * @param longs
     */
    synchronized public void addAll(long[] longs) {
    	insertRange(size, longs, 0, longs.length);    	
	}
    
    synchronized public void insertRange(int position, long[] longs, int offset, int length) {
        if (position > size || position < 0)
            throw new IndexOutOfBoundsException(
            		"Index: "+position+", Size: "+size);
		ensureCapacity(size + length);
        // The tail is moved up first so the copied-in block does not overwrite it; position must
        // be in 0..size.
        int numMoved = size - position;
        System.arraycopy(data, position, data, position + length, numMoved);
        System.arraycopy(longs, offset, data, position, length);
        size += length;    	
	}

    /**
     * Removes the first occurrence of a value from this LongList.
     * @param elem - the element to remove.
     * @return true if a matching element was removed.
     */
    synchronized public boolean removeValue(long elem) {
		// Only the first occurrence is removed.
		for(int i=0; i < size; i++) {
		    if(elem == data[i]) {
				removeAt(i);
				return true;
		    }
		}
		return false;
    }
    
    synchronized public void removeAt(long n) {
		int idx = (int) n;
		checkIndex(idx);
		int numMoved = size - idx - 1;
		if (numMoved > 0) {
			System.arraycopy(data, idx+1, data, idx, numMoved);
		}
		// The vacated last slot is not cleared.
		size--;
    }
   
    /**
     * Returns true only if this LongList contains the
     * specified value.
     * @param   o   value to be checked for containment in this list.
     * @return  true only if this LongList contains the
     * 	specified value.
     */
    synchronized public boolean contains(long o) {
		return ArrayUtil.contains(data, 0, size, o);
    }
    
    synchronized public void sort() {
		ArrayUtil.sort(data, 0, size);
    }
    
    synchronized public void sortInPlace() {
		ArrayUtil.sort(data, 0, size);
    }

    /**
     * Searches for a value.
     * @param key the value to search
     * @return the index in the list.
     */
    synchronized public int binarySearch(long key) {
		// The list must already be sorted. A miss returns -(insertionPoint) - 1, which addSorted
		// turns back into the insert position.
		return ArrayUtil.binarySearch(data, 0, size, key);
    }
    
    /**
     * Adds a value to the sorted list if not already there.
     * @param key
     * @return true if the value was added.
     */
    public boolean addSorted(long key) {
    	// Keeps the list sorted and free of duplicates, provided it was so before.
    	int index = binarySearch(key);
    	if (index < 0) {
    		insert(-1 - index, key);
    		return true;
    	} else
    		return false;
    }
    
    /**
     * Removes a value from the sorted list if already there.
     * @param key
     * @return true if the value was removed.
     */
    public boolean removeSorted(long key) {
    	int index = binarySearch(key);
    	if (index >= 0) {
    		removeAt(index);
    		return true;
    	} else
    		return false;
    }
    
    /**
     * Returns the values of the cursor whose bit is set in the given mask.
     */
    public static final LongList filter(LongCursor valueArray, int[] nullPositionMask) {
    	LongList returnList = new LongList(valueArray.getPosition());
		for (int i = 0; i < valueArray.getPosition(); i++) {
			long key = valueArray.advance(i);
			// Each value is itself used as the bit number in the mask, and the value is kept when
			// that bit is 1.
			if (BitUtils.testBit(nullPositionMask, key) == 1) {
				returnList.add(key);
			}
		}
    	return returnList;
    }

    public static final LongList intersect(LongList list1, LongList list2) {
    	LongList returnList = new LongList(list1.getPosition() < list2.getPosition() ? list1.getPosition() : list2.getPosition());
    	// Under a size product of 2000 (for example 40 x 40) a nested linear scan is used.
    	// Otherwise the larger list is copied, sorted and binary-searched for each element of the
    	// other. Results follow the order of the scanned list and keep its duplicates.
    	if (list1.getPosition() * list2.getPosition() <  2000) {
    		for (int i = 0; i < list1.getPosition(); i++) {
    			if (list2.contains(list1.advance(i)))
    				returnList.add(list1.advance(i));
    		}
    	} else if (list1.size < list2.getPosition()) {
    		LongList sortedList = new LongList(list2);
    		sortedList.sortInPlace();
    		for (int i = 0; i < list1.getPosition(); i++) {
    			if (sortedList.binarySearch(list1.advance(i)) >= 0)
    				returnList.add(list1.advance(i));
    		}
    	} else {
    		LongList sortedList = new LongList(list1);
    		sortedList.sortInPlace();
    		for (int i = 0; i < list2.getPosition(); i++) {
    			if (sortedList.binarySearch(list2.advance(i)) >= 0)
    				returnList.add(list2.advance(i));
    		}
    	}
    	return returnList;
    }

	public LongIntMap toSparse() {
		// Maps each value to its position in the list.
		LongIntMap sparse = new LongIntMap(size);
		for (int i = 0; i < size; i++) {
			sparse.put(data[i], i);
		}
		return sparse;
	}
}
