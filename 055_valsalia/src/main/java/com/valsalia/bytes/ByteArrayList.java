package com.valsalia.bytes;

import com.valsalia.global.ValueConverter;
import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * Resizable list of byte arrays.
 */
public class ByteArrayList {
  /**
	 * The number of elements added to the list
	 */
  private transient int size;

	/**
	 * The array of elements
	 */
  private transient byte[][] data;

  //Getters:
  public int getSize() {
    return size;
  }
  public byte[][] getData() {
    return data;
  }

  //----------------------------------------------------

  public ByteArrayList(byte[][] srcObjects,int srcLen) {
    // Wraps the given array without copying, so the caller's array is shared and its first srcLen
    // slots count as elements.
    this.data = srcObjects;
    this.size = srcLen;
  }
  /**
	 * Init constructor with given size capacity
	 */
  public ByteArrayList(int initialCapacity) {
    data=new byte[initialCapacity][];
  }

  /**
   * Creates this list as a copy of the elements of a given list.
   *
   * @param srcData ByteArrayList - the list to get elements from
   */
  public ByteArrayList(ByteArrayList srcData) {
    // Locks the source so size and data are read together. The copy is shallow: the byte arrays
    // are shared. Capacity equals size, so the next add grows the array.
    synchronized(srcData){
      size=srcData.size;
      data = new byte[size][];
      System.arraycopy(srcData.data,0,data,0,size);
    }
  }
  //ArrayListMethods:
  public synchronized Object[] toArray() {
    return(ArrayUtil.truncatedCopy(data,size));
  }
  public synchronized byte[] get(int index) {
    return data[index];
  }
  public synchronized void set(int index, byte[] value) {
    this.data[index] = value;
    return;
  }
  private void checkIndex(int index) {
    if (index>=size || index<0)
      throw new IndexOutOfBoundsException(
          "Index: "+index+", Size: "+size);
  }
  public synchronized void add(byte[] value) {
    ensureCapacity(size+1);
    data[size++] = value;
  }
  public synchronized void insert(int ind, byte[] value) {
    ensureCapacity(size+1);
    // Shifts the tail right by one. ind must be in 0..size, or arraycopy throws.
    System.arraycopy(data, ind,
               data, ind + 1,
               size - ind);
    data[ind] = value;
    size++;
  }
  public void insertAll(int ind, ByteArrayList c) {
    // Reads c's fields directly and inserts its first c.size entries.
    insertArray(ind,c.data,0,c.size);
  }
  /**
   * Inserts <code>count</code> elements of <code>srcData</code>, starting
   * at <code>srcStart</code>, at position <code>ind</code>.
   *
   * @param ind the index the new items will be inserted at
   * @param srcData the array to be inserted
   * @param srcStart the first element of srcData to copy
   * @param count the number of elements to copy
   * @throws IndexOutOfBoundsException if <code>ind &lt; 0 || ind &gt; size</code>
   */
  public synchronized void insertArray(int ind, Object[] srcData,int srcStart,int count) {
    if(ind>size || ind<0){
      throw new IndexOutOfBoundsException(
                 "Index: " + ind + ", Size: " + size);
    }
    ensureCapacity(size+count);
    // The tail is moved out of the way first; copying the source first would overwrite existing
    // elements.
    System.arraycopy(data, ind,
               data, ind + count,
               size - ind);
    System.arraycopy(srcData, srcStart,
               data, ind,
               count);
    size+=count;
  }
  public synchronized boolean remove(Object element){
    for(int index=0;index<size;index++){
      // Only the first equal element is removed.
      if(ValueConverter.valueEquals(element,data[index])==true){
        removeAt(index);
        return(true);
      }
    }
    return(false);
  }
  public synchronized void removeAt(int index) {
    checkIndex(index);
    // e.g. size 5, index 1: three elements move left by one.
    int numMoved = size - index - 1;
    if (numMoved > 0)
      System.arraycopy(data, index+1, data, index,
               numMoved);
    // let gc do its work
    size--;
    data[size] = null;
  }

  public synchronized void removeRange(int fromIndex, int toIndex) {
    // fromIndex is inclusive and toIndex exclusive. e.g. size 10, range 2..5: five elements move
    // from 5 to 2, size becomes 7 and slots 7..9 are cleared.
    int numMoved = size - toIndex;
    System.arraycopy(data, toIndex, data, fromIndex,
                     numMoved);

    // Let gc do its work
    int newSize = size - (toIndex-fromIndex);
    while (size != newSize)
      data[--size] = null;
  }
  /**
   * Clears the Array and sets the now empty indices to null
   * for garbage collection
   */
  public synchronized void clear(){
    for(int i=0;i<size;i++){
      data[i]=null;
    }
    size=0;
  }
  /**
	 * Ensures that the capacity is adequate enough to add further elements
	 */
  private void ensureCapacity(int minCapacity) {
    int oldCapacity = data.length;
    if (minCapacity > oldCapacity) {
      // e.g. capacity 10 grows to 16.
      int newCapacity = (oldCapacity * 3)/2 + 1;
      if (newCapacity < minCapacity)
        newCapacity = minCapacity;
      data = (byte [][])ArrayUtil.resizeArray(this.data,0,size,newCapacity);
    }
  }
  /**
	 * Determines whether the list contains the given object.
	 */
  public boolean contains(Object elem) {
    return indexOf(elem) >= 0;
  }
  /**
	 * Gets the index of the given object in the list.
	 */
  public synchronized int indexOf(Object elem) {
    return(ArrayUtil.indexOfRange(this.data,0,this.size,elem));
  }
  public synchronized void sort(){
    ArrayUtil.sortRange(this.data,0,this.size);
  }
  public synchronized void trimToSize(){
    data = (byte [][])ArrayUtil.resizeArray(this.data,0,size,size);
  }
  /**
	 * Gets the index of the given byte array in the list.
	 */
  public synchronized int indexOfBytes(byte[] elem) {
    return(ArrayUtil.indexOfRange(this.data,0,this.size,elem));
  }
  /**
   * Returns the elements of the first list that are also found in the second list.
   */
  public final static ByteArrayList intersect(ByteArrayList byMinRowIDstoreBlocks, ByteArrayList byMaxRowID) throws SQLException{
    // The result starts sized to the smaller list. It follows the order of the first list and
    // keeps its duplicates.
    ByteArrayList outRowIDstoreBlocks=new ByteArrayList(byMinRowIDstoreBlocks.getSize()<byMaxRowID.getSize()?byMinRowIDstoreBlocks.getSize():byMaxRowID.getSize());
    //use simpler algorithm for small lists:
    if(byMinRowIDstoreBlocks.getSize()*byMaxRowID.getSize()<500){
      for(int i=0;i<byMinRowIDstoreBlocks.getSize();i++){
        if(byMaxRowID.contains(byMinRowIDstoreBlocks.get(i))==true){
          outRowIDstoreBlocks.add(byMinRowIDstoreBlocks.get(i));
        }
      }
    }else{
      // Otherwise a trimmed snapshot of the second list is searched.
      ByteArrayList byMinRowIDstoreBlocksClone=new ByteArrayList(byMaxRowID);
      byMinRowIDstoreBlocksClone.trimToSize();
      for(int i=0;i<byMinRowIDstoreBlocks.getSize();i++){
        if(byMinRowIDstoreBlocksClone.indexOfBytes(byMinRowIDstoreBlocks.get(i))>=0){
          outRowIDstoreBlocks.add(byMinRowIDstoreBlocks.get(i));
        }
      }
    }
    return(outRowIDstoreBlocks);
  }
}
