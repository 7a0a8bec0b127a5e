/*
 * Growable array of object references, where elements is the backing array and the inherited
 * elementCount is the number of slots in use. Index-based add, insert and remove shift the tail
 * with System.arraycopy. The set-like methods take a comparison name for ArrayCopier; those that
 * binary-search expect the list sorted by that name, which removeDuplicates provides. Several of
 * them build their result after the original elements and then drop the originals with
 * removeRange. indexOf and lastIndexOf unwrap WeakReference elements before comparing.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class ObjectArrayList extends BaseList implements ObjectList, Serializable {
	private static final long serialVersion=1L;
    /**
     * Its length is the capacity, and only the first elementCount slots are list content. It is
     * transient because writeObject and readObject store the count and the elements themselves.
     */
    protected transient Object[] elements;

    /**
     * Returns the live backing array, not a copy; it may be longer than size() and is replaced
     * when ensureCapacity grows it.
     */
    public Object[] getElements() { return elements; }
    /** Constructs an empty list. */
    public ObjectArrayList() { this(10); }

    /**
     * Constructs an empty list with the given capacity.
     */
    public ObjectArrayList(int capacity) {
        elements = new Object[capacity];
    }

    public ObjectArrayList(ObjectArrayList base) { this(base,base.size()); }
    
    /**
     * A capacity below base.size() still works, because addAll grows the array as needed.
     */
    public ObjectArrayList(ObjectArrayList base, int capacity) {
        elements = new Object[capacity];
        addAll(base);
    }

    public ObjectArrayList(Object[] copy) {
        elements = new Object[copy.length];
        addArray(copy);
    }

    /**
     * The first size slots already count as elements, all null, so getChecked and set work on them
     * at once.
     */
    public static ObjectArrayList ofSize(int size) {
        ObjectArrayList n = new ObjectArrayList(size);
        n.elementCount = size;
        return n;
    }

    public int indexOf(Object k) { return indexOfFrom(k, 0); }

    /**
     * Linear scan from start, with a negative start treated as 0. An element held in a
     * WeakReference is compared by its referent, so a cleared reference is compared as null.
     * Returns -1 when nothing matches.
     */
    public int indexOfFrom(Object methodName, int start) {
        if (start<0) start=0;
        for (int i = start; i < elementCount; i++)
        	if (ValueConverter.valuesEqual(elements[i] instanceof WeakReference? ((WeakReference)elements[i]).get():elements[i],methodName,false)) return i;
        return -1;
    }

    /**
     * Same WeakReference unwrapping as indexOfFrom, but scanning from the end, so it finds the
     * last match.
     */
    public int lastIndexOf(Object k) {
        for (int i = elementCount - 1; i >= 0; i--)
        	if (ValueConverter.valuesEqual(elements[i] instanceof WeakReference? ((WeakReference)elements[i]).get():elements[i],k,false))
        		return i;
        return -1;
    }

    /**
     * Shallow copy: the clone's capacity equals the size, and it holds the same element
     * references.
     */
    public Object clone() {
        int size = this.elementCount;
        ObjectArrayList clone = new ObjectArrayList(size);
        System.arraycopy(elements, 0, clone.elements, 0, size);
        clone.elementCount = size;
        return clone;
    }

    /**
     * Replaces the contents with from's elements, keeping this list's backing array when it is
     * already large enough.
     */
    public void assign(ObjectArrayList from) {
    	clear();
    	addAll(from);
    }
    
    /**
     * Each element goes through ValueConverter.deepCopy, unlike clone, which copies references.
     */
    public Object deepCopy() {
        ObjectArrayList copy = new ObjectArrayList(elementCount);
        for (int c = 0; c < elementCount ; c++)
          copy.elements[c] = ValueConverter.deepCopy(elements[c]);
        copy.elementCount = elementCount;
        return copy;
    }

    public Object[] toArray() {
      Object a[] = new Object [elementCount];
      copyInto(a);
      return a;
    }
    
    /**
     * a must hold at least size() slots; copyIntoAt needs position plus size() slots.
     */
    public void copyInto(Object[] a) {
      System.arraycopy(elements,0,a,0,elementCount);
    }

    public void copyIntoAt(Object[] a, int position) {
      System.arraycopy(elements,0,a,position,elementCount);
    }

    public final Object getChecked(int pos) {
    	checkIndex(pos);
        return elements[pos];
    }

    /**
     * Returns null past the end instead of throwing.
     */
    public Object getOrNull(int pos) {
      return pos<elementCount ? elements[pos] : null;
    }

    /**
     * Returns null on an empty list rather than throwing.
     */
    public Object removeLast() {
        int index=size()-1;
        return index<0? null : removeAt(index);
    }

    public Object replace(int pos, Object k) {
    	checkIndex(pos);
        Object oldKey = elements[pos];
        elements[pos] = k;
        return oldKey;
    }

    public void set(int pos, Object k) {
    	checkIndex(pos);
        elements[pos] = k;
    }

    public void add(Object k) {
        ensureCapacity(elementCount + 1);
        elements[elementCount] = k;
        elementCount++;
    }

    /**
     * A non-positive count adds nothing, and the same reference k fills every new slot.
     */
    public void addCopies(int count, Object k) {
      if (count>0) {
        ensureCapacity(elementCount+count);
        for (int i=0;i<count;i++) {
          elements[elementCount]=k;
          elementCount++;
        }
      }
    }

    /**
     * len is clipped to the elements available after position; for example, with 5 elements,
     * position 3 and len 4 copy only 2.
     */
    public void addRange(ObjectArrayList list, int position, int len) {
      if (len>list.elementCount-position) len=list.elementCount-position;
      insertArray(elementCount,list.elements,position,len);
    }

    public void addAll(ObjectArrayList otherList) { insertArray(elementCount,otherList.elements,0,otherList.elementCount); }

    public void insertAll(int pos, ObjectArrayList otherList) { insertArray(pos,otherList.elements,0,otherList.elementCount); }

    /**
     * count acts as an end index, clipped to size. With 6 elements, subList(2,4) copies elements 2
     * and 3, and subList(1,10) copies elements 1 through 5.
     */
    public ObjectArrayList subList(int offset, int count) {
      if (offset<0) offset=0;
      if (count>elementCount) count=elementCount;
      ObjectArrayList list=new ObjectArrayList(count-offset);
      list.insertArray(0,elements,offset,count-offset);
      return list;
    }

    public void addArray(Object[] buffer) { addArrayFrom(buffer,0); }

    public void addArrayFrom(Object[] buffer, int offset) {
      insertArray(elementCount,buffer,offset,buffer.length-offset);
    }

    /**
     * Opens a gap of len slots at pos by shifting the tail right, then copies buffer from offset
     * into the gap. For example, with 3 elements, inserting 2 at pos 1 moves elements 1-2 to slots
     * 3-4 and fills slots 1-2. pos may equal the size to append; any other out-of-range pos throws
     * before anything changes.
     */
    public void insertArray(int pos, Object[] buffer, int offset, int len) {
      if (pos<=elementCount && pos>=0) {
        ensureCapacity(elementCount + len);
        System.arraycopy(elements, pos, elements, pos + len, elementCount - pos);
        System.arraycopy(buffer, offset, elements, pos, len);
        elementCount += len;
      } else throw new IndexOutOfBoundsException("Index: "+pos+", Size: "+elementCount);
    }

    public void addFromList(IndexedList list) {
    	int i=0;
    	Object val;
    	while ((val=list.getLong(i++))!=Sentinels.END)
    		add(val);
    }

    public void insert(int pos, Object k) {
        if (pos<=elementCount && pos>=0) {
          ensureCapacity(elementCount + 1);
          System.arraycopy(elements, pos, elements, pos + 1, elementCount - pos);
          elements[pos] = k;
          elementCount++;
        } else throw new IndexOutOfBoundsException("Index: "+pos+", Size: "+elementCount);
    }

    /**
     * Shifts the tail left by one and nulls the freed last slot so the array drops that reference.
     * deleteAt does the same without returning the element.
     */
    public Object removeAt(int position) {
        checkIndex(position);
        Object removedKey = elements[position];
        int tail = elementCount - position - 1;
        if (tail > 0)
          System.arraycopy(elements, position + 1, elements, position, tail);
        elements[--elementCount] = null;
        return removedKey;
    }

    public void deleteAt(int position) {
        checkIndex(position);
        int tail = elementCount - position - 1;
        if (tail > 0)
          System.arraycopy(elements, position + 1, elements, position, tail);
        elements[--elementCount] = null;
    }

    /**
     * Removes only the first match found by indexOf and returns its former index, or -1 if there
     * is none.
     */
    public int removeObject(Object k) {
    	int r=indexOf(k);
      if (r >= 0) deleteAt(r);
      return r;
    }

    public void clear() {
    	if (elementCount>0) {
        for (int i = 0; i < elementCount ; i++) elements[i]=null;
        elementCount = 0;
    	}
    }

    /**
     * Only changes the count: slots newly counted by growing hold whatever the array already had
     * there, and slots dropped by shrinking are left as they are.
     */
    public void setSize(int newSize) {
      if (elements.length < newSize) ensureCapacity(newSize);
      elementCount = newSize;
    }

    private void checkIndex(int pos) {
        if (pos >= elementCount || pos < 0) throw new IndexOutOfBoundsException("Index: "+pos+", Size: "+elementCount);
    }

    /**
     * Grows by half plus one, or straight to minCapacity if that is larger: a 10-slot array asked
     * for 11 becomes 16, and asked for 40 becomes 40.
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity > elements.length) {
          int newCapacity = (elements.length * 3/2 + 1);
          if (newCapacity < minCapacity) newCapacity = minCapacity;
          elements=ArrayCopier.resize(elements, 0, elementCount, newCapacity);
        }
    }

    /**
     * Writes the count followed by each element in order; readObject reads them back into an array
     * sized exactly to the count.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        s.writeInt(elementCount);
        for (int i=0; i<elementCount; i++ ) s.writeObject(elements[i]);
    }

    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        elementCount = s.readInt();
        elements = new Object[elementCount];
        for (int i=0; i<elementCount; i++ ) elements[i]=s.readObject();
    }
    
    public void appendAll(ObjectArrayList list) { insertArray(elementCount, list.elements, 0, list.elementCount); }
    
    /**
     * Expects this list sorted by methodName and deduplicates first when asked. Each element of
     * list that binary search does not find is inserted at its insertion point -1-k (k = -3 means
     * index 2), so order is kept and repeats in list go in once.
     */
    public void unionWith(boolean deduplicate, ObjectArrayList list, String methodName) throws SQLException {
      if (deduplicate) removeDuplicates(methodName);
      for (int i=0;i<list.elementCount;i++) {
        int k=indexOfKey(list.elements[i],methodName);
        if (k<0) insert(-1-k, list.elements[i]);
      }
    }

    /**
     * Same merge as unionWith, but it always deduplicates first and reads values from the
     * IndexedList until Sentinels.END.
     */
    public void unionFromList(IndexedList list, String methodName) throws SQLException {
        removeDuplicates(methodName);
        Object val;
        for (int i=0;(val=list.getLong(i))!=Sentinels.END;i++) {
          int k=indexOfKey(val, methodName);
          if (k<0) insert(-1-k,val);
    	}
    }

    /**
     * After deduplicating, the first iStart slots are the sorted originals. Every value from list
     * is appended, and each original that binary search finds is flagged. The flagged originals
     * are appended again and the original block is removed, leaving list's values followed by the
     * originals that matched one of them.
     */
    public void assignFromList(IndexedList list, String methodName) throws SQLException {
      removeDuplicates(methodName);
      int iStart=elementCount;
      boolean[] deleteFlags=new boolean[iStart];
      int pos=0;
      Object val;
      while ((val=list.getLong(pos++))!=Sentinels.END) {
        add(val);
        int p=ArrayCopier.binarySearch(elements, 0, iStart, val, methodName);
        if (p>=0) deleteFlags[p]=true;
      }
      for (int i=0;i<iStart;i++)
        if (deleteFlags[i]) add(elements[i]);
      removeRange(0,iStart);
    }

    /**
     * Uses linear search, so no order is needed. The result is this list's elements that occur in
     * list, in order, followed by list's elements that occur among the originals; the originals
     * are then removed.
     */
    public void symmetricSubtract(ObjectArrayList list, String methodName) {
      int iStart=elementCount;
      for (int i=0;i<iStart;i++) if (findIndex(list.elements, 0, list.elementCount, elements[i], methodName)>=0) add(elements[i]);
      for (int i=0;i<list.elementCount;i++) if (findIndex(elements, 0, iStart, list.elements[i], methodName)>=0) add(list.elements[i]);
      removeRange(0,iStart);
    }

    /**
     * Flags each sorted original that some element of list matches, re-appends only the flagged
     * ones and drops the original block. What remains are the originals that list contains, in
     * sorted order.
     */
    public void removeAllIn(boolean deduplicate, ObjectArrayList list, String methodName) throws SQLException {
      if (deduplicate) removeDuplicates(methodName);
      int iStart=elementCount;
      boolean[] deleteFlags=new boolean[iStart];
      for (int i=0;i<list.elementCount;i++) {
        int k=ArrayCopier.binarySearch(elements, 0,iStart,list.elements[i],methodName);
        if (k>=0) deleteFlags[k]=true;
      }
      for (int i=0;i<iStart;i++) if (deleteFlags[i]) add(elements[i]);
      removeRange(0,iStart);
    }

    /**
     * Compacts in place: elements not found in list slide down to iNew in their order, and
     * removeRange trims the rest. It uses linear search, so neither list has to be sorted.
     */
    public void subtract(ObjectArrayList list, String methodName) {
      int iNew=0;
      for (int i=0;i<elementCount;i++)
        if (findIndex(list.elements, 0, list.elementCount, elements[i], methodName)<0) elements[iNew++]=elements[i];
      removeRange(iNew,elementCount);
    }

    /**
     * Keeps the originals that no element of list matches, in their existing order, by
     * re-appending unflagged ones and removing the original block.
     */
    public void retainAll(boolean deduplicate, ObjectArrayList list, String methodName) throws SQLException {
        if (deduplicate) removeDuplicates(methodName);
        int iStart=elementCount;

        boolean[] saveFlags=new boolean[iStart];
        for (int i=0;i<list.elementCount;i++) {
          int k=ArrayCopier.binarySearch(elements, 0,iStart,list.elements[i],methodName);
          if (k>=0) saveFlags[k]=true;
        }
        for (int i=0;i<iStart;i++) if (!saveFlags[i]) add(elements[i]);
        removeRange(0,iStart);
    }

    /**
     * Builds a sorted, duplicate-free copy after the original iStart elements. Each original is
     * binary-searched only in that growing tail and inserted at its insertion point if absent;
     * removeRange then drops the originals. For example, [b, a, b] becomes [a, b].
     */
    public void removeDuplicates(String methodName) throws SQLException {
        int iStart=elementCount;

        for (int i=0;i<iStart;i++) {
          int k=ArrayCopier.binarySearch(elements, iStart,elementCount-iStart,elements[i],methodName);
          if (k<0) insert(-1-k,elements[i]);
        }
        removeRange(0,iStart);
    }

    /**
     * Linear scan of a from offset for len slots; an element whose comparison throws SQLException
     * is treated as not matching.
     */
    private static final int findIndex(Object[] a, int offset, int len, Object k, String methodName) {
      for (int i=offset,iStop=offset+len;i<iStop;i++) try {
        if (ArrayCopier.compare(a[i],k,methodName)==0) return i;
      } catch (SQLException xe) {}
      return -1;
    }

    /**
     * Removes slots [st, end) by moving the tail down and nulling the freed slots at the end. For
     * example, with 5 elements, removeRange(1,3) moves elements 3-4 to slots 1-2 and nulls slots 3
     * and 4.
     */
    public void removeRange(int st, int end) {
      int newLen=elementCount-end;
      System.arraycopy(elements, end, elements, st, newLen);
      newLen=elementCount-(end-st);
      while (elementCount!=newLen) {
        --elementCount;
        elements[elementCount]=null;
      }
    }

    /**
     * Like removeRange, but it first copies the removed slots [st, end) into the new array that it
     * returns.
     */
    public Object[] extractRange(int st, int end) {
      int newLen=elementCount-end;
      int len=end-st;
      Object[] a=new Object[len];
      System.arraycopy(elements, st, a, 0, len);
      System.arraycopy(elements, end, elements, st, newLen);
      newLen=elementCount-len;
      while (elementCount!=newLen) {
        --elementCount;
        elements[elementCount]=null;
      }
      return a;
    }

    public static final ObjectArrayList[] createArrays(int count, int size) {
      ObjectArrayList[] a=new ObjectArrayList[count];
      for (int i=0;i<count;i++) a[i]=new ObjectArrayList(size);
      return a;
    }

    public void sort() throws SQLException {
      ArrayCopier.sort(elements,0,elementCount,null);
    }

    public void sortNatural() throws SQLException {
      ArrayCopier.stableSort(elements,0,elementCount,null);
    }

    /**
     * comp_methodName is passed to ArrayCopier as it stands, whereas sort and sortNatural pass
     * null.
     */
    public void sortWith(Object comp_methodName) throws SQLException {
      ArrayCopier.stableSort(elements,0,elementCount,comp_methodName);
    }

    /**
     * Passes a fresh all-false flag array with the same length as indexes.
     */
    public void processIndexes(int[] indexes, String compMethod) throws SQLException {
      processIndexesFlagged(indexes, new boolean[indexes.length], compMethod);
    }
    
    public void processIndexesFlagged(int[] indexes, boolean[] dupFlags, String compMethod) throws SQLException {
      ArrayCopier.sortByColumns(elements,0,elementCount,indexes,dupFlags,compMethod);
    }
  
    /**
     * Binary-search insert into a list already sorted by compMethod; it returns false and leaves
     * the list unchanged when an equal element exists.
     */
    public boolean addIfAbsent(Object k, String compMethod) throws SQLException {
      int i=indexOfKey(k,compMethod);
      if (i<0) {
        insert(-1-i,k);
        return true;
      } else return false;
    }
  
    /**
     * Meaningful only when the list is sorted by the same compMethod, and a negative result
     * encodes the insertion point as -1-k.
     */
    public int indexOfKey(Object k, String compMethod) throws SQLException {
      return ArrayCopier.binarySearch(elements,0,elementCount,k,compMethod);
    }

    /**
     * Searches only the slots from start to the end.
     */
    public int indexOfAt(int start, Object k, String compMethod) throws SQLException {
      return ArrayCopier.binarySearch(elements,start,elementCount-start,k,compMethod);
    }

    protected void swap(int i, int j) {
      Object tmp=elements[i];
      elements[i]=elements[j];
      elements[j]=tmp;
    }

    protected int compareAt(int i1, int i2, String compMethod) throws SQLException {
      return ArrayCopier.compare(elements[i1],elements[i2],compMethod);
    }

    public int compareElement(int i, Object k, String compMethod) throws SQLException {
      return ArrayCopier.compare(elements[i],k,compMethod);
    }

    protected int compareElements(int i1, int i2, int[] indexes, boolean[] directions, String compMethod) throws SQLException {
      return ArrayCopier.compareColumns(elements[i1],elements[i2],indexes,directions,compMethod);
    }

    protected int compareElementWith(int i, Object k, int[] indexes, boolean[] directions, String compMethod) throws SQLException {
      return ArrayCopier.compareColumns(elements[i],k,indexes,directions,compMethod);
    }
    
    /**
     * Sorts a copy of the shorter list (l1 when sizes tie) and scans the other with binary search,
     * so the result follows the scanned list's order and keeps its repeats. The initial capacity
     * is a fifth of the combined sizes; for example, 30 and 20 give 10.
     */
    public static final ObjectArrayList intersection(ObjectArrayList l1, ObjectArrayList l2) throws SQLException {
      ObjectArrayList result=new ObjectArrayList((l1.size()+l2.size())/5);
      if (l1.elementCount>l2.size()) {
        ObjectArrayList l2c=new ObjectArrayList(l2);
        l2c.sort();
        for (int i=0;i<l1.size();i++)
          if (l2c.indexOfKey(l1.getChecked(i),null)>=0)
            result.add(l1.getChecked(i));
      } else {
        ObjectArrayList l1c=new ObjectArrayList(l1);
        l1c.sort();
        for (int i=0;i<l2.size();i++)
          if (l1c.indexOfKey(l2.getChecked(i),null)>=0)
            result.add(l2.getChecked(i));
      }
      return result;
    }

    /**
     * Builds the lookup from the counted elements only, not the whole backing array.
     */
    public ColumnLookup toSet() {
      return ColumnLookup.fromArray(elements,0,elementCount);
    }

    /**
     * Swaps pairs from both ends toward the middle; with an odd size, the middle element stays in
     * place.
     */
    public void reverse() {
      int n=size(), lim=n>>1;
      for (int i=0, j=n-1;i<lim;i++,j--) {
        Object t=elements[i];
        elements[i]=elements[j];
        elements[j]=t;
      }
    }
    public void sortBy(Object methodName) throws SQLException {
    	ArrayCopier.sort(elements,0,elementCount,methodName);
    }
    public Object find(Object methodName) throws SQLException {
    	return ArrayCopier.find(elements,0,elementCount,methodName);
    }
    /**
     * Partitions without changing the size: each element equal to value under model is swapped
     * toward the end, and stepping i1 back rechecks the element swapped in. Returns how many
     * non-matching elements now sit at the front; for example, [a, x, b, x] with value x becomes
     * [a, b, x, x] and returns 2.
     */
    public int removeMatching(ValueComparator model, Object value) {
    	int i1,i2,iRet;
    	Object val;
    	for (iRet=0,i1=0,i2=elementCount-1;i1<=i2;i1++)
    		if (model.compare(elements[i1], value)==0) {
    			if (i1<i2) {
    				val=elements[i2];
    				elements[i2]=elements[i1];
    				elements[i1]=val;
    			}
    			iRet++;i1--;i2--;
    		}
    	return i2+1;
    }

    /**
     * Constant-time removal that moves the last element into pos, so element order is not
     * preserved.
     */
    public void removeUnordered(int pos) {
        checkIndex(pos);
        if (pos < elementCount - 1) elements[pos] = elements[elementCount-1];
        elements[--elementCount] = null;
    }
}
