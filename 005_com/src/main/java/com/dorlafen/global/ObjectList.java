/*
 * A growable array list of arbitrary objects, stored in elements, where the inherited size counts
 * the live slots; the removal methods set freed slots to null. Besides plain list operations, it
 * offers set-style operations that compare through ArrayUtil under a collation name. Many of these
 * rely on the list being sorted and distinct, and use binary search, where a negative result -1 -
 * pos gives the insertion point pos. These operations usually append their result after the
 * original elements and then drop the originals with removeRange. Custom serialization writes only
 * the live elements.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class ObjectList extends ValueList implements ValueProvider, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient because writeObject and readObject serialize only the first size entries, while
	 * capacity may be larger.
	 */
	protected transient Object[] elements;

	public ObjectList (){
		this(10);
	}
	
	public ObjectList(int initialCapacity){
		elements = new Object[initialCapacity];
	}
	
	/**
	 * Starts with capacity equal to the source's length, then copies its live elements; the
	 * element objects are shared, not cloned.
	 */
	public ObjectList(ObjectList list) {
		elements = new Object[list.length()];
		addAll(list);
	}
	
	/**
	 * Unlike the constructor, this also sets size, so all size slots count as present and read as
	 * null until set.
	 */
	public static ObjectList ofSize(int size){
		ObjectList instance = new ObjectList(size);
		instance.size = size;
		return instance;
	}

	public ObjectList(Object[] sourceObjs) {
		elements = new Object[sourceObjs.length];
		addAllArray(sourceObjs);
	}
	
	public int indexOf(Object value){
		return indexOf(value, 0);
	}
	
	/**
	 * A negative start is treated as 0. WeakReference entries are unwrapped before comparing, so a
	 * cleared reference compares as null.
	 */
	public int indexOf(Object value, int start){
        if(start < 0) start = 0;
        for (int i = start; i < size; i++){
        	Object x = elements[i];
        	if(x instanceof WeakReference){
        		x = ((WeakReference)x).get();
        	}
            if (ValueConverter.valuesEqual(x, value, false))
                return i;
        }
        return -1;
	}
	
	/**
	 * Scans from the end with the same WeakReference unwrapping as indexOf, but passes the sought
	 * value to valuesEqual first.
	 */
	public int lastIndexOf(Object value){
            for (int i = size - 1; i >= 0; i--)
                if (ValueConverter.valuesEqual(value, (elements[i] instanceof WeakReference) ? ((WeakReference)elements[i]).get() : elements[i], false))
                    return i;
        return -1;		
	}
	
	
	/**
	 * Shallow copy: a new backing array of exactly size slots holding the same element references.
	 */
	public Object clone(){
		ObjectList copy = new ObjectList(size);
		System.arraycopy(elements, 0, copy.elements, 0, size);
		copy.size = this.size;
		return copy;
	}
	
	/**
	 * Deep counterpart of clone: each element passes through ValueConverter.deepCopyCopyable.
	 */
	public Object getValue3(){
		ObjectList copy = new ObjectList(size);
		for(int i = 0; i < size; i++){
			copy.elements[i] = ValueConverter.deepCopyCopyable(elements[i]);
		}
		copy.size = this.size;
		return copy;
	}
	
	public Object[] toArray(){
		Object[] result = new Object[size];
		setElements(result);
		return result;
	}
	
	/**
	 * Copies the first size elements into objs, which must have at least size slots.
	 */
	public void setElements(Object[] objs){
		System.arraycopy(this.elements, 0, objs, 0, size);
	}
	
	public Object get3(int index){
		checkIndex(index);
		return elements[index];
	}
	
	/**
	 * Goes through getOrNull, which removes the element it returns, so this both returns and drops
	 * the final element; an empty list yields null.
	 */
	public Object last(){
		int len = length();
		return (len - 1 < 0)? null : getOrNull(len - 1);
	}
	
	public Object replaceAt(int index, Object value) {
		checkIndex(index);
        Object oldValue = elements[index];
        elements[index] = value;
        return oldValue;
	}
	
	public void setAt(int index, Object e) {//setElementAt
		checkIndex(index);
		elements[index] = e;
	}
	
	public void add(Object value) {
		ensureCapacity(size + 1);
		elements[size] = value;
		size ++;
	}
	
	/**add some equal object*/
	public void addRepeated(int count, Object value) {
		// A count of zero or less adds nothing; otherwise the same reference is stored count
		// times.
		if(count > 0){
			ensureCapacity(size + count);
			for(int i = 0; i < count; i++){
				elements[size] = value;
				size++;
			}
		}
	}
	
	public void addRange(ObjectList src, int startIndex, int count) {
		// Clamps count to the elements available after startIndex; src size 5, startIndex 3 and
		// count 10 give count 2.
		if(count > src.size - startIndex) {
			count = src.size - startIndex;
		}
		insertRange(size, src.elements, startIndex, count);
	}
	
	public void addAll(ObjectList src) {
		insertRange(size, src.elements, 0, src.size);
	}
	
	public void insertAll(int index, ObjectList src) {
		insertRange(index, src.elements, 0, src.size);
	}
	
	/**
	 * Clamps start to 0 and end to size; the result is a separate list holding the same element
	 * references.
	 */
	public ObjectList subList(int start, int end) {
		if(start < 0){
			start = 0;
		}
		if(end > size)end = size;
		ObjectList subList = new ObjectList(end - start);
		subList.insertRange(0, this.elements, start, end - start);
		return subList;
	}
	
	public void addAllArray(Object[] src) {
		appendArray(src, 0);
	}
	
	/**
	 * Appends src from pos through to its end.
	 */
	public void appendArray(Object[] src, int pos){
		insertRange(size, src, pos, src.length - pos);
	}
	
	public void insertRange(int index, Object[] a, int start, int count){
        if (index > size || index < 0)
            throw new IndexOutOfBoundsException(
                                "Index: "+index+", Size: "+size);
        ensureCapacity(size + count);
	        // The tail is shifted right by count before the new block is copied into the gap;
	        // doing these in the other order would overwrite live elements.
	        System.arraycopy(this.elements, index, this.elements, index + count, size - index);//move higher elements to higher index
        System.arraycopy(a, start, this.elements, index, count);
        size+=count;
	}
	
	public void insert(int index, Object element){
        if (index > size || index < 0)
            throw new IndexOutOfBoundsException(
                                                "Index: "+index+", Size: "+size);
        ensureCapacity(size + 1);
        System.arraycopy(this.elements, index, this.elements, index + 1, size - index);
        elements[index] = element;
        size ++;
	}

	/**
	 * Removes and returns the element at index: later elements shift down by one and the freed
	 * last slot is set to null. An out-of-range index throws rather than returning null.
	 */
	public Object getOrNull(int index) {
		checkIndex(index);
            Object result = elements[index];
            int moveLength = size - index - 1;
            if (moveLength > 0)
                System.arraycopy(this.elements, index+1, this.elements, 
                                 index, moveLength);
            elements[--size] = null; // Let gc do its work

            return result;
	}
	
	/**removeElementAt*/
	public void removeIndex(int index) {
		checkIndex(index);
        int moveLength = size - index - 1;
        if (moveLength > 0)
            System.arraycopy(this.elements, index + 1, this.elements, 
                             index, moveLength);
        elements[--size] = null;// Let gc do its work
	}
	
	/**remove the first matching element*/
	public boolean remove(Object value) {//remove Element	
		// Matching follows indexOf, so WeakReference entries are unwrapped; only the first match
		// is removed.
		int i = indexOf(value);
		if(i < 0)return false;
		removeIndex(i);
		return true;
	}

	/**make all elements null*/
	public void clear(){//Sets size of the vector to zero
        if (size > 0) {
            for (int i = 0; i < size; i++)//system gc free memory
       		 elements[i] = null;
            size = 0;
        }
	}
	
	/**
	 * Grows capacity when needed, then sets size directly without clearing or filling any slots.
	 */
	public void setSize(int newSize) {
        if (this.elements.length < newSize)
            ensureCapacity(newSize);
        size = newSize;
	}
	
	private void checkIndex(int index) {
	    if (index >= size || index < 0)
	    	throw new IndexOutOfBoundsException(
	    		"Index: "+index+", Size: "+size);
	}
	
	public void ensureCapacity(int minCapacity) {
	    int oldCapacity = this.elements.length;
	    if (minCapacity > oldCapacity) {
	        Object oldData[] = this.elements;
	        // Grows by half plus one, so capacity 10 becomes 16, or straight to minCapacity when
	        // that is larger; only the first size elements are passed to ArrayUtil.copyRange.
	        int newCapacity = oldCapacity*3/2 + 1;
	        if (newCapacity < minCapacity)
	            newCapacity = minCapacity;
	        this.elements= ArrayUtil.copyRange(oldData, 0, size, newCapacity);
	    }
	}

	private synchronized void writeObject(ObjectOutputStream s)
    		throws IOException {
    	s.writeInt(size);
        for(int i=0; i<  size; i++){
        	s.writeObject(elements[i]);
        }
    }
    
    private synchronized void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		size = s.readInt();
		// Rebuilds with capacity exactly size, so the next add grows the array.
		elements = new Object[size];
		for(int i=0; i<size; i++){
		    elements[i] = s.readObject();
		}
    }
    
    public void appendAll(ObjectList src){
    	this.insertRange(size, src.elements, 0, src.size);
    }
    
	/**
	 * With sortRight, the list is first sorted and deduplicated; otherwise it must already be
	 * sorted and distinct under collate for the binary search to work. Each right element that is
	 * not found is inserted at its insertion point, so findIndex returning -3 inserts at index 2.
	 */
	public void addDistinct(boolean sortRight, ObjectList right, String collate)
			 throws SQLException{
		//compute distinct this
		if(sortRight)
		{
			makeDistinct(collate);
		}
		for(int i = 0; i < right.size; i++){
			int pos = findIndex(right.elements[i], collate);
			if(pos < 0)
				insert(-1 - pos, right.elements[i]);
		}
	}

	public void addDistinctFrom(Indexable input, String collate)
			throws SQLException {
		makeDistinct(collate);
		Object value;
        // Reads input positions 0, 1, 2 and so on until getAt returns SqlTypes.SENTINEL, rather
        // than stopping at length().
        for(int i = 0; (value = input.getAt(i)) != SqlTypes.SENTINEL; i++){
			int pos = findIndex(value, collate);
			if(pos < 0)
				insert(-1 - pos, value);
        }
	}

	public void retainFrom(Indexable right, String collate) throws SQLException {
		//compute intersection of this and input, store into this
		makeDistinct(collate);
		int leftSize = size;
		// Flags each original element that some right value finds, appends the flagged ones after
		// the originals in sorted order, then removes the first leftSize slots.
		boolean[] leftTagArray = new boolean[leftSize];
		Object value;
		for(int i = 0; (value = right.getAt(i)) != SqlTypes.SENTINEL; i++){
			int index = ArrayUtil.binarySearch(elements, 0, leftSize, value, collate);
			if(index >= 0){
				leftTagArray[index] = true;
			}
		}
		//create new array and copy the left elements with tag = true
		for(int i = 0; i < leftSize; i++){
			if(leftTagArray[i] == true)
				add(elements[i]);
		}
		//remove all the old distinct
		removeRange(0, leftSize);
	}

	/**
	 * Appends each original element that is also in right, then each right element found among the
	 * originals, then drops the originals. Matching is a linear scan, so a value present on both
	 * sides ends up twice.
	 */
	public void symmetricDifference(ObjectList right, String collate) {
		int leftSize = size;
		for(int i = 0; i < leftSize; i++){
			if(indexOfRange(right.elements, 0, right.size, this.elements[i], collate) >= 0)
				add(elements[i]);
		}
		for(int i = 0; i < right.size; i++){
			if(indexOfRange(elements, 0, leftSize, right.elements[i], collate) >= 0)
				add(right.elements[i]);
		}
		removeRange(0, leftSize);
	}

	public void intersectionWith(boolean sortRight, ObjectList right,
			String collate) throws SQLException {
		//compute intersection of this and input, store into this
		if(sortRight)
		{
			makeDistinct(collate);
		}
		int leftSize = size;//left size will increase if new distinct elements are added
		// One flag per original element, set when any right element finds it; left [1,3,5] with
		// right [3,4] sets only index 1 and leaves [3].
		boolean[] leftTagArray = new boolean[leftSize];
		for(int i = 0; i < right.size; i ++){
			int index = ArrayUtil.binarySearch
			(elements, 0, leftSize, right.elements[i], collate);
			if(index >= 0){
				leftTagArray[index] = true;
			}
		}
		//create new array and copy the left elements with tag = true
		for(int i = 0; i < leftSize; i++){
			if(leftTagArray[i] == true)
				add(elements[i]);
		}
		//remove all the old distinct
		removeRange(0, leftSize);		
	}
	
	public void removeAllOf(ObjectList src, String collate) {
        // For [a,b,c] minus [b], a is copied to 0 and c to 1, w ends at 2, and slot 2 onward is
        // cleared.
        int w = 0;
        int i;
        for(i = 0; i < size; i++){//elements not found in src are kept at the front
            if(indexOfRange(src.elements, 0, src.size, this.elements[i], collate) < 0){
            	this.elements[w++] = this.elements[i];            	
            }
        }
        removeRange(w, size);//w is index of removed block
	}
	
	/**
	 * Keeps the original elements that no right element matches, the complement of
	 * intersectionWith; left [1,3,5] with right [3,4] leaves [1,5].
	 */
	public void retainAll(boolean sortRight, ObjectList right, String collate)
			throws SQLException {
		if(sortRight)
		{
			makeDistinct(collate);
		}
		int leftSize = size;//left size will increase if new distinct elements are added
		boolean[] leftTagArray = new boolean[leftSize];
		for(int i = 0; i < right.size; i ++){
			int index = ArrayUtil.binarySearch
			(elements, 0, leftSize, right.elements[i], collate);
			if(index >= 0){
				leftTagArray[index] = true;
			}
		}
		//copy the left elements with tag = false
		for(int i = 0; i < leftSize; i++){
			if(leftTagArray[i] == false)
				add(elements[i]);
		}
		//remove all the old distinct
		removeRange(0, leftSize);	
	}
	
	// appends the distinct elements in sorted order after the original ones, then drops the originals
	public void makeDistinct(String collate) throws SQLException {
		int count = size;
		for (int i = 0; i < count; i++) {
			// The search covers only the sorted block appended past count, so a repeat of an
			// earlier original is found there and skipped; pos < 0 means absent, and -1 - pos is
			// used as the insert index.
			int pos = ArrayUtil.binarySearch(elements, count, size - count, elements[i], collate);
			if(pos < 0)
				insert(-1 - pos, elements[i]);
		} 
		removeRange(0, count);
	}
	
	
	/**
	 * Linear scan for an element that compares equal under collate; a comparison that throws
	 * SQLException counts as no match for that slot.
	 */
	private static final int indexOfRange(Object[] a, int start, int count, 
			Object o, String collate){
		int end = start + count;
		for(int i = start; i < end; i++){
			try {
				if(ArrayUtil.compareValues(a[i], o, collate) == 0)
					return i;
			} catch (SQLException e) {
			}
		}
		return -1;
	}
	
	/**
     * Removes the objects in the indicated range.
     * @param fromIndex the starting (inclusive) index to be removed
     * @param toIndex the ending (exclusive) index to be removed
     */
	public void removeRange(int fromIndex, int toIndex){
		// With size 5, removing 1..3 moves elements 3 and 4 to slots 1 and 2, then sets slots 4
		// and 3 to null and leaves size at 3.
		int remainLen = size - toIndex;
		System.arraycopy(this.elements, toIndex, this.elements, fromIndex, remainLen);
		int newSize = size - (toIndex - fromIndex);
        while (size != newSize)
        	this.elements[--size] = null; // Let gc do its work
	}
	
	/**
	 * Shifts elements the same way as removeRange, but first copies the removed block into a new
	 * array and returns it.
	 */
	public Object[] extractRange(int fromIndex, int toIndex){
		int remainLen = size - toIndex;
		int removeCount = toIndex - fromIndex;
		Object[] removedRange = new Object[removeCount];
		System.arraycopy(this.elements, fromIndex, removedRange, 0, removeCount);
		System.arraycopy(this.elements, toIndex, this.elements, fromIndex, remainLen);
		int newSize = size - removeCount;
        while (size != newSize)
        	this.elements[--size] = null; // Let gc do its work
        return removedRange;
	}
	
	/**
	 * Each row is an empty list with capacity columnCount, not a list of columnCount nulls.
	 */
	public static final ObjectList[] newArrayOf(int rowCount, int columnCount){
		ObjectList[] retval = new ObjectList[rowCount];
		for(int i = 0; i < rowCount; i++){
			retval[i] = new ObjectList(columnCount);
		}
		return retval;
	}
	
	/**sort this list to ascending order*/
	public void sort() throws SQLException {	
		ArrayUtil.sort(this.elements, 0, size, null);
	}
	
	/**sort this list to order defined by orderByColumns*/
	public void sort(int[] orderByColumns, String collate) throws SQLException {
		// A new boolean array is all false, so every column sorts ascending.
		sort(orderByColumns, new boolean[orderByColumns.length], collate);
	}
	
	/**sort this list to order defined by orderByColumns*/
	public void sort(int[] orderByColumns, boolean[] desc, String collate) throws SQLException {
		ArrayUtil.sort(this.elements, 0, size, orderByColumns, desc, collate);
	}
	
	/**combines two sorting methods*/
	public boolean addIfAbsent(Object value, String collate) throws SQLException {
		//if not found, insert it and return true
		int index = findIndex(value, collate);
		// Requires the list to be sorted under collate already; a value that is found leaves the
		// list unchanged and returns false.
		if(index < 0){
			insert(-1 -index, value);
        	return true;
		}
		return false;
	}

	public int findIndex(Object sought, String collate) throws SQLException {
		return ArrayUtil.binarySearch(this.elements, 0, size, sought, collate);
	}
	
	/**
	 * Searches only slots startFrom through size - 1.
	 */
	public int findIndexFrom(int startFrom, Object sought, String collate) throws SQLException {
		return ArrayUtil.binarySearch(this.elements, startFrom, size - startFrom, sought, collate);
	}
	
	protected void swap(int a, int b){
		 Object t = this.elements[a];
		 this.elements[a] = this.elements[b];
		 this.elements[b] = t;
	}

	protected int compareAt(int i, int j, String collate) throws SQLException {
		return ArrayUtil.compareValues(elements[i], elements[j], collate);
	}
	
	public int compareWith(int i, Object value, String collate) throws SQLException {
		return ArrayUtil.compareValues(elements[i], value, collate);
	}


	protected int compareElements(int i, int j, int[] orderByColumns, boolean[] desc,
			String collate) throws SQLException {
		return ArrayUtil.compareValues(this.elements[i], this.elements[j], orderByColumns, desc, collate);
	}

	protected int compareElementWith(int i, Object value,
			int[] orderByColumns, boolean[] desc, String collate)
			throws SQLException {
		return ArrayUtil.compareValues(this.elements[i], value, orderByColumns, desc, collate);
	}
	
	/**
	 * Copies and sorts y when x is larger, otherwise x, then binary-searches that copy for each
	 * element of the other list, so the result keeps that list's order and duplicates. Initial
	 * capacity is a fifth of the combined lengths, so 10 + 15 gives 5, and it grows as needed.
	 */
	public static final ObjectList intersection(ObjectList x, ObjectList y) throws SQLException {
		ObjectList result = new ObjectList((x.length() + y.length()) / 5);// to save memory
		if(x.size > y.length()){
			ObjectList duplicate = new ObjectList(y);
			duplicate.sort();
			for(int i = 0; i < x.length(); i++){
				if(duplicate.findIndex(x.get3(i), null) >= 0)
					result.add(x.get3(i));
			}
		}else{//similar code
			ObjectList duplicate = new ObjectList(x);
			duplicate.sort();
			for(int i = 0; i < y.length(); i++){
				if(duplicate.findIndex(y.get3(i), null) >= 0)
					result.add(y.get3(i));
			}
		}
		return result;
	}
	
	/**
	 * Passes only the live range 0..size of the backing array to ColumnMap.ofRange.
	 */
	public ColumnMap toColumnMap(){
		return ColumnMap.ofRange(this.elements, 0, size);
	}
	
	public void reverse() {
	     int len = length();
	     int start = 0;
	     // Swaps mirrored pairs up to len / 2, so 5 elements swap (0,4) and (1,3) and the middle
	     // one stays put.
	     int end = len >> 1;
	     for(int i = start, j = len - 1;  i < end; i++, j--){
	          Object t = this.elements[i];
	          this.elements[i] = this.elements[j];
	          this.elements[j] = t;      
	     }
    }

	/**
	 * Shrinks the backing array to the current size.
	 */
	public void trimToSize() {
		// Later adds grow the array again through ensureCapacity.
		if (elements.length > size) {
			elements = ArrayUtil.copyRange(elements, 0, size, size);
		}
	}
}
