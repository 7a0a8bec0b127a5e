package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Doubly linked list with a sentinel header node.
 */
public class LinkedObjectList extends AbstractObjectList implements ResultSource, Serializable {

   private static final long serialVersionUID = 1L;
   /**
    * header.next is the first node and header.prev is the last. When the list is empty, header
    * links to itself, so every walk stops at header without null checks. The field is transient
    * and readObject rebuilds it.
    */
   private transient ListNode header = new ListNode(null, null, null);

   public ListNode getHeader() {
      return this.header;
   }
   
   public LinkedObjectList() {
      this.header.next = this.header.prev = this.header;
   }

   public LinkedObjectList(AbstractObjectList objectList) {
      this();
      for (int m = 0; m < objectList.size(); m++) {
         add(objectList.get(m));
      }
   }

   /**
    * Appends the specified element to the end of this list.
    * @param o the element to add.
    */
   @Override
   public void add(Object o) {
      addBefore(o, this.header);
   }

   public void addFirst(Object o) {
      addBefore(o, this.header.next);
   }

   public void appendNode(Object it) {
      this.addBefore(it, this.header);
   }

   /**
    * On an empty list returns null and leaves the list as it is, as does removeLast.
    */
   public Object removeFirst() {
      if (this.header.next == this.header) {
         return null;
      }
      Object rv = this.header.next.item;
      unlink(this.header.next);
      return rv;
   }

   public Object removeLast() {
      if (this.header.prev == this.header) {
         return null;
      }
      Object rv = this.header.prev.item;
      unlink(this.header.prev);
      return rv;
   }

   public Object getLast() {
      return this.header.prev.item;
   }


   /**
    * Removes the first occurrence of the specified element from this
    * list, if it is present.  If this list does not contain the element,
    * it is unchanged.
    *
    * @param o element to be removed from this list, if present.
    * @return the index of the removed element, or -1 if it was not found.
    */
   @Override
   public int removeObject(Object o) {
      // Matches with o.equals, whereas indexOf uses Equality.isEqual, so the two can disagree on
      // what counts as equal.
      int index = 0;
      if (o == null) {
         for (ListNode e = this.header.next; e != this.header; e = e.next) {
            if (e.item == null) {
               unlink(e);
               return index;
            }
            index++;
         }
      } else {
         for (ListNode e = this.header.next; e != this.header; e = e.next) {
            if (o.equals(e.item)) {
               unlink(e);
               return index;
            }
            index++;
         }
      }
      return -1;
   }

   /**
    * Unlinks non-null Node.
    */
   private void unlink(ListNode e) {
      // The node's own links and item are left as they are, which lets takeAt read e.item after
      // unlinking.
      e.prev.next = e.next;
      e.next.prev = e.prev;
      size--;
   }


   /**
    * Returns a shallow copy of this <tt>LinkedObjectList</tt>. (The
    * elements themselves are not cloned.)
    *
    * @return a shallow copy of this <tt>LinkedObjectList</tt> instance.
    */
   @Override
   public Object clone() {
      // Builds a fresh header instead of calling super.clone, so the copy shares no nodes with
      // this list, only the items.
      LinkedObjectList clone = new LinkedObjectList();
      for (ListNode e = this.header.next; e != this.header; e = e.next) {
         clone.addBefore(e.item, clone.header);
      }   
      return clone;
   }
   
   /**
    * Returns a copy of this list in which every element is copied as well.
    */
   @Override
   public Object poll() {
      // Each item is copied with Equality.copy, not just the list structure.
      LinkedObjectList cloned = new LinkedObjectList();
      for (ListNode e = this.header.next; e != this.header; e = e.next) {
         cloned.addBefore(Equality.copy(e.item), cloned.header);
      }
      return cloned;
   }

   /**
    * Returns an array containing all of the elements in this list
    * in the correct order.
    */
   @Override
   public Object[] toArray() {
      Object rv[] = new Object[this.size];
      fillArray(rv);
      return rv;
   }

   @Override
   public void fillArray(Object rv[]) {
      int i = 0;
      for (ListNode node = this.header.next; node != this.header; node = node.next) {
         rv[i++] = node.item;
      }
   }
   
   /**
    * Removes all of the elements from this list.  The list will
    * be empty after this call returns.
    */
   @Override
   public void clear() {
      // Relinking the header leaves every old node unreachable from this list.
      this.header.next = this.header.prev = this.header;
      this.size = 0;
   }


   // Positional Access Operations

   /**
    * Returns the element at the specified position in this list.
    *
    * @param index index of element to return.
    * @return the element at the specified position in this list.
    * @throws IndexOutOfBoundsException if the specified index is is
    * out-of-range (<tt>index &lt; 0 || index &gt;= size()</tt>).
    */
   @Override
   public Object get(int index) {
      return nodeAt(index).item;
   }

   /**
    * Replaces the element at the specified position in this list with the
    * specified element.
    *
    * @param index index of element to replace.
    * @param element element to be stored at the specified position.
    * @return the element previously at the specified position.
    * @throws IndexOutOfBoundsException if the specified index is is
    * out-of-range (<tt>index &lt; 0 || index &gt;= size()</tt>).
    */
   @Override
   public Object replace(int index, Object element) {
      ListNode e = nodeAt(index);
      Object oldVal = e.item;
      e.item = element;
      return oldVal;
   }

   @Override
   public void set(int index, Object element) {
      ListNode e = nodeAt(index);
      e.item = element;
   }

   /**
    * Inserts the specified element at the specified position in this list.
    * Shifts the element currently at that position (if any) and any
    * subsequent elements to the right (adds one to their indices).
    *
    * @param index index at which the specified element is to be inserted.
    * @param element element to be inserted.
    *
    * @throws IndexOutOfBoundsException if the specified index is is
    * out-of-range (<tt>index &lt; 0 || index &gt; size()</tt>).
    */
   @Override
   public void insert(int index, Object element) {
      // index == size appends before header, because nodeAt rejects size itself.
      addBefore(element, (index == this.size? this.header : nodeAt(index)));
   }

   @Override
   public Object takeAt(int index) {
      ListNode e = nodeAt(index);
      unlink(e);
      return e.item;
   }


   /**
    * Removes the element at the specified position in this list.  Shifts any
    * subsequent elements to the left (subtracts one from their indices).
    *
    * @param index the index of the element to be removed.
    * @throws IndexOutOfBoundsException if the specified index is is
    * out-of-range (<tt>index &lt; 0 || index &gt;= size()</tt>).
    */
   @Override
   public void removeAt(int index) {
      unlink(nodeAt(index));
   }


   /**
    * Returns the (non-null) ListNode at the specified element index.
    */
   private ListNode nodeAt(int index) {
      if (index < 0 || index >= this.size)
         throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);

      ListNode e = this.header;
      // Search from beginning or end, based on which is closer
      if (index < (this.size >> 1)) {
         for (int i = 0; i <= index; i++)
            e = e.next;
      } else {
         for (int i = this.size; i > index; i--)
            e = e.prev;
      }
      return e;
   }

   // Search Operations

   /**
    * Returns the index in this list of the first occurrence of the
    * specified element, or -1 if the list does not contain this
    * element.
    *
    * @param o element to search for.
    * @return the index in this list of the first occurrence of the
    *         specified element, or -1 if the list does not contain this
    *         element.
    */
   @Override
   public int indexOf(Object o) {
      int index = 0;
      if (o == null) {
         for (ListNode e = this.header.next; e != this.header; e = e.next) {
            if (e.item == null)
               return index;
            index++;
         }
      } else {
         for (ListNode e = this.header.next; e != this.header; e = e.next) {
            if (Equality.isEqual(e.item, o, false))
               return index;
            index++;
         }
      }
      return -1;
   }

   /**
    * Returns the index in this list of the last occurrence of the
    * specified element, or -1 if the list does not contain this
    * element.  More formally, returns the highest index <tt>i</tt>
    * such that
    * <tt>(o==null&nbsp;?&nbsp;get(i)==null&nbsp;:&nbsp;o.equals(get(i)))</tt>,
    * or -1 if there is no such index.
    *
    * @param o element to search for.
    * @return the index in this list of the last occurrence of the
    *         specified element, or -1 if the list does not contain this
    *         element.
    */
   @Override
   public int lastIndexOf(Object o) {
      // index starts at size and is decremented before each check, so the last node reports size -
      // 1.
      int index = size;
      if (o == null) {
         for (ListNode e = this.header.prev; e != this.header; e = e.prev) {
            index--;
            if (e.item == null)
               return index;
         }
      } else {
         for (ListNode e = this.header.prev; e != this.header; e = e.prev) {
            index--;
            if (o.equals(e.item))
               return index;
         }
      }
      return -1;
   }


   /**
    * Inserts element o before ListNode next.
    *
    * @param o the element to insert
    * @param next the ListNode before which to insert o
    * @return the inserted ListNode
    */
   protected ListNode addBefore(Object o, ListNode next) {
      // The constructor reads next.prev before the neighbours are rewired to point at the new
      // node.
      ListNode newNode = new ListNode(o, next, next.prev);
      newNode.prev.next = newNode;
      newNode.next.prev = newNode;
      size++;
      return newNode;
   }

   /**
    * Writes the size followed by all elements in list order.
    */
   private synchronized void writeObject(ObjectOutputStream s) throws IOException {
      // Write out size
      s.writeInt(size);

      // Write out all elements in the proper order.
      for (ListNode e = this.header.next; e != this.header; e = e.next)
         s.writeObject(e.item);

   }

   /**
    * Reads the size and then the elements in list order.
    */
   private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
      // add increments size, so it is reset first. The header is built here because field
      // initializers do not run during deserialization.
      size = 0;
      // Read in size
      int dataSize = s.readInt();

      // Initialize header
      this.header = new ListNode(null, null, null);

      this.header.next = this.header.prev = this.header;

      // Read in all elements in the proper order.
      for (int i = 0; i < dataSize; i++)
         add(s.readObject());

   }

}
