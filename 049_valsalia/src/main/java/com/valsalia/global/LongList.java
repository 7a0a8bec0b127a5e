package com.valsalia.global;

/**
 * A growable list of long values.
 *
 */
public class LongList {

   // Member variables
   private transient int size;

   /**
    * The array can be longer than size. getData() returns it as it is, so only the first size()
    * entries hold list values.
    */
   private transient long[] data;

   public int size() {
      return this.size;
   }

   public long[] getData() {
      return this.data;
   }

   /**
    * Constructs a list with the given size.
    */
   public LongList(int initialCapacity) {
      // The list starts empty whatever the capacity. initialCapacity must not be negative.
      this.data = new long[initialCapacity];
   }

   /**
    * Returns the element at the specified position in this list.
    *
    * @param index index of element to return.
    *
    * @return object at the specified position in this list.
    */
   public synchronized long get(int index) {
      // Only the array bounds limit index, so positions between size and capacity are read without
      // error.
      return data[index];
   }

   private void checkIndex(int index) {
      if (index >= size || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   /**
    * Replaces the element at the specified position in this list with the
    * specified element.
    *
    * @param index index of element to replace.
    * @param element element to be stored at the specified position.
    */
   public synchronized void set(int index, long element) {
      // Only the array bounds limit index, and size does not change.
      data[index] = element;
   }

   /**
    * Appends the specified element to the end of this list.
    *
    * @param element value to be appended to this list.
    */
   public synchronized void add(long element) {
      ensureCapacity(size + 1);
      data[size++] = element;
   }

   /**
    * Inserts the specified element at the specified position in this list.
    * Shifts the element currently at that position (if any) and any
    * subsequent elements to the right (adds one to their indices).
    *
    * @param index index at which the specified element is to be inserted.
    * @param element value to be inserted.
    *
    * @exception IndexOutOfBoundsException index is out of range
    *		  (index < 0 || index > size()).
    */
   public synchronized void insert(int index, long element) {
      ensureCapacity(size + 1);
      // Shifts size - index elements one place to the right. [1,2,3] with insert(1, 9) becomes
      // [1,9,2,3]. An index below 0 or above size makes arraycopy throw.
      System.arraycopy(data, index, data, index + 1, size - index);
      data[index] = element;
      size++;
   }

   /**
    * this will make size to newSize. If newSize is larger than
    * the size, this will have no effect. ie, this can be used to
    * shrink but not expand size.
    *
    * @param newSize The new size to set
    */
   public synchronized void truncate(int newSize) {
      // Only lowers size. The array and its old entries are kept.
      if (newSize < this.size) {
         this.size = newSize;
      }
   }

   /**
    * Increases the capacity of this list, if necessary, to ensure
    * that it  can hold at least the number of elements specified by
    * the minimum capacity argument.
    *
    * @param minCapacity the desired minimum capacity.
    */
   private void ensureCapacity(int minCapacity) {
      int oldCapacity = data.length;
      if (minCapacity > oldCapacity) {
         // Grows by half plus one, so 10 becomes 16 and 0 becomes 1. Only the first size entries
         // are copied.
         int newCapacity = (oldCapacity * 3) / 2 + 1;
         if (newCapacity < minCapacity) newCapacity = minCapacity;
         long newData[] = new long[newCapacity];
         System.arraycopy(data, 0, newData, 0, size);
         this.data = newData;
      }
   }
}
