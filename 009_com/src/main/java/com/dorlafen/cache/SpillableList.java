/*
 * Keeps an object list in which Serializable values, once the list has grown past capacity, are
 * wrapped in CacheEntry objects backed by an ObjectStore swap. Wrapped values can then be unloaded
 * from memory and are reloaded through getValue when read. The slots array binds at most one entry
 * per index modulo capacity, and binding a new entry to a slot unloads the entry that held it
 * before. Large Sized entries are also queued in spillQueue, and the oldest are unloaded once
 * their summed size passes a limit tied to capacity. A memory-only config gets no swap, and
 * capacity starts at Integer.MAX_VALUE.
 */
package com.dorlafen.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class SpillableList extends com.dorlafen.global.AbstractObjectList implements com.dorlafen.global.Copyable, Serializable {
   private static final long STREAM_VERSION = 1L;
   /**
    * Holds plain values or CacheEntry wrappers; getAt, takeAt and replace unwrap before returning.
    */
   protected transient Object[] elements;
   // entries kept loaded, one per index modulo the capacity
   protected transient CacheEntry[] slots;
   private transient CacheConfig config;
   private transient int capacity;
   private transient com.dorlafen.global.ThreadPool source;
   private transient ObjectStore swap;
   /**
    * True only when this list created its own swap. release closes the swap only then, so a store
    * shared through the copy constructor stays open.
    */
   private transient boolean ownsSwap;
   private static final int SPILL_THRESHOLD = 500;
   /**
    * Large entries in the order they were tracked; residentSize is the sum of their getSize
    * values.
    */
   private transient com.dorlafen.global.LinkedObjectList spillQueue;
   private transient int residentSize;
   /**
    * Multiplier set by prepareSlot from early entry sizes; when it changes, capacity is rescaled
    * so capacity * sizeFactor stays the same.
    */
   private int sizeFactor;

   public int getCapacity() {
      return this.capacity;
   }

   /**
    * Lowers capacity only when size is under two thirds of it: below half, capacity halves;
    * otherwise it becomes two thirds. Example: capacity 900 with size 400 becomes 450, and with
    * size 500 becomes 600. The slots array is not resized.
    */
   public void shrink() {
      if(this.size < this.capacity / 3 * 2) {
         if(this.size < this.capacity / 2) {
            this.capacity /= 2;
         } else {
            this.capacity = this.capacity / 3 * 2;
         }
      }

   }

   protected void finalize() {
      this.release();
   }

   /**
    * The swap is closed only when this list owns it; after release the elements array is null, so
    * the list must not be used again.
    */
   public void release() {
      this.config = null;
      if(this.elements != null) {
         this.elements = null;
      }

      this.slots = null;
      if(this.ownsSwap && this.swap != null) {
         this.swap.close();
      }

      this.swap = null;
      this.source = null;
      this.spillQueue = null;
   }

   public SpillableList(int capacity, com.dorlafen.global.ThreadPool source, CacheConfig config, com.dorlafen.global.ValueHook hook) {
      this(capacity, source, config, (ObjectStore)null, hook);
   }

   public SpillableList(com.dorlafen.global.ThreadPool source, CacheConfig config, com.dorlafen.global.ValueHook hook) {
      this(config.capacity, source, config, hook);
   }

   /**
    * Shares the other list's source, config and swap, taking the hook from that swap's config.
    * When the other list has a swap, ownsSwap stays false and this copy never closes the shared
    * store.
    */
   public SpillableList(SpillableList other, int capacity) {
      this(capacity, other.source, other.config, other.swap, other.swap == null?null:other.swap.config);
   }

   /**
    * Both arrays start at length 5 and grow in ensureCapacity. Without a supplied swap, a
    * memory-only config lifts capacity to Integer.MAX_VALUE, and any other config gets its own
    * ObjectStore.
    */
   private SpillableList(int capacity, com.dorlafen.global.ThreadPool source, CacheConfig config, ObjectStore swap, com.dorlafen.global.ValueHook hook) {
      this.spillQueue = new com.dorlafen.global.LinkedObjectList();
      this.residentSize = 0;
      this.sizeFactor = 1;
      this.capacity = capacity;
      this.elements = new Object[5];
      this.slots = new CacheEntry[5];
      this.source = source;
      this.config = config;
      this.swap = swap;
      if(this.swap == null) {
         if(config.isMemoryOnly()) {
            this.capacity = Integer.MAX_VALUE;
         } else {
            this.swap = new ObjectStore(source, config, false, hook);
            this.ownsSwap = true;
         }
      }

   }

   /**
    * Compares through getAt, so wrapped entries are loaded and bound to their slots during the
    * scan; WeakReference elements compare by their referent.
    */
   public int indexOf(Object value) {
      for(int i = 0; i < this.size; ++i) {
         if(com.dorlafen.global.Equality.areEqual(this.getAt(i) instanceof WeakReference?(Object)((WeakReference)this.getAt(i)).get():this.getAt(i), value, false)) {
            return i;
         }
      }

      return -1;
   }

   public int lastIndexOf(Object value) {
      for(int i = this.size - 1; i >= 0; --i) {
         if(com.dorlafen.global.Equality.areEqual(value, this.getAt(i) instanceof WeakReference?(Object)((WeakReference)this.getAt(i)).get():this.getAt(i), false)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * The copy is built through the public constructor, so with a non-memory-only config it gets
    * its own swap. Each value is added unwrapped, and the copy decides wrapping by its own size
    * and capacity.
    */
   public Object clone() {
      com.dorlafen.global.ValueHook hook = this.swap == null?null:this.swap.config;
      SpillableList copy = new SpillableList(this.capacity, this.source, this.config, hook);

      for(int i = 0; i < this.size; ++i) {
         copy.add(this.getAt(i));
      }

      return copy;
   }

   public Object[] toArray() {
      Object[] result = new Object[this.size];
      this.fillArray(result);
      return result;
   }

   public void fillArray(Object[] target) {
      for(int i = 0; i < this.size; ++i) {
         target[i] = this.getAt(i);
      }

   }

   /**
    * Reading a wrapped value binds it to slot index % capacity and unloads any other entry there.
    * Example: with capacity 1000, reading index 2500 after index 1500 unloads entry 1500, since
    * both map to slot 500.
    */
   public Object getAt(int index) {
      this.checkIndex(index);
      Object value = this.elements[index];
      if(value instanceof CacheEntry) {
         int slot = index % this.capacity;
         if(this.slots[slot] != value) {
            if(this.slots[slot] != null) {
               this.slots[slot].unload();
            }

            this.slots[slot] = (CacheEntry)value;
         }

         value = ((CacheEntry)value).getValue();
         if(value instanceof com.dorlafen.global.Sized) {
            this.trackSpillable((com.dorlafen.global.Sized)value);
         }
      }

      return value;
   }

   /**
    * Wrapping starts only once size exceeds capacity; for add, size is counted before the new
    * element. With capacity 1000, the element at index 1001 is the first one wrapped, and
    * non-Serializable values are never wrapped.
    */
   private boolean canSpill(Object value) {
      return this.size > this.capacity && value instanceof Serializable;
   }

   /**
    * Returns the old value unwrapped. The slot's current entry is not unloaded when it is the
    * element being replaced or the new entry itself.
    */
   public Object replace(int index, Object value) {
      this.checkIndex(index);
      Object previous = this.elements[index];
      if(this.canSpill(value)) {
         Object unused = null;
         CacheEntry entry;
         if(value instanceof CacheEntry) {
            entry = (CacheEntry)value;
         } else {
            entry = new CachedValue(value, this.swap);
            value = entry;
         }

         int slot = index % this.capacity;
         if(this.slots[slot] != null && this.slots[slot] != previous && this.slots[slot] != entry) {
            this.slots[slot].unload();
         }

         this.slots[slot] = entry;
      }

      this.elements[index] = value;
      if(previous instanceof CacheEntry) {
         previous = ((CacheEntry)previous).getValue();
      }

      return previous;
   }

   /**
    * Same slot handling as replace, but nothing is returned.
    */
   public void set(int index, Object value) {
      this.checkIndex(index);
      Object previous = this.elements[index];
      if(this.canSpill(value)) {
         Object unused = null;
         CacheEntry entry;
         if(value instanceof CacheEntry) {
            entry = (CacheEntry)value;
         } else {
            entry = new CachedValue(value, this.swap);
            value = entry;
         }

         int slot = index % this.capacity;
         if(this.slots[slot] != null && this.slots[slot] != previous && this.slots[slot] != entry) {
            this.slots[slot].unload();
         }

         this.slots[slot] = entry;
      }

      this.elements[index] = value;
   }

   // adapts the capacity to the size of the first entries
   private final void prepareSlot(int index) {
      // Only indexes 1 to 9 resize from the previous element. factor is that element's size
      // divided by 30, and when it exceeds sizeFactor, capacity is rescaled with a floor of 1000.
      // Example: capacity 100000 and size 300 give factor 10 and capacity 10000. Size 6000 gives
      // factor 200 and capacity 500, which is raised to 1000 with sizeFactor 100.
      if(index > 0 && this.elements[index - 1] instanceof com.dorlafen.global.Sized) {
         com.dorlafen.global.Sized last = (com.dorlafen.global.Sized)this.elements[index - 1];
         if(index < 10) {
            int factor = last.getSize() / 30;
            if(factor > this.sizeFactor) {
               int total = this.capacity * this.sizeFactor;
               this.sizeFactor = factor;
               this.capacity = total / this.sizeFactor;
               if(this.capacity < 1000) {
                  this.capacity = 1000;
                  this.sizeFactor = total / this.capacity;
               }
            }
         }

         // Only an append passes the previous element to trackSpillable; an insert in the middle
         // does not.
         if(this.size == index) {
            this.trackSpillable(last);
         }
      }

   }

   // unloads the oldest large entries once too much is held in memory
   private void trackSpillable(com.dorlafen.global.Sized value) {
      // Only CacheEntry values of size 500 or more are counted. Unloading starts once residentSize
      // passes 50 * capacity (50000 for capacity 1000) and stops while 80 or fewer entries remain
      // queued.
      if(value.getSize() >= 500 && value instanceof CacheEntry) {
         this.residentSize += value.getSize();
         this.spillQueue.appendNode(value);

         while(this.residentSize > 50 * this.capacity && this.spillQueue.size() > 80) {
            com.dorlafen.global.Sized oldest = (com.dorlafen.global.Sized)this.spillQueue.removeFirst();
            this.residentSize -= oldest.getSize();
            ((CacheEntry)oldest).unload();
         }
      }

   }

   public void add(Object value) {
      // prepareSlot runs before the array grows and before size changes, so it sees the current
      // last element.
      this.prepareSlot(this.size);
      this.ensureCapacity(this.size + 1);
      if(this.canSpill(value)) {
         CacheEntry entry;
         if(value instanceof CacheEntry) {
            entry = (CacheEntry)value;
         } else {
            entry = new CachedValue(value, this.swap);
            value = entry;
         }

         // With capacity 1000, adding at index 2001 unloads the entry from index 1001 if it still
         // holds slot 1.
         int slot = this.size % this.capacity;
         if(this.slots[slot] != null && this.slots[slot] != entry) {
            this.slots[slot].unload();
         }

         this.slots[slot] = entry;
      }

      this.elements[this.size] = value;
      ++this.size;
   }

   /**
    * elements grows to one and a half times its length plus one, or by a fixed 1000 when it is
    * past 8000 and only one more element is needed. slots grows the same way but never past
    * capacity. Example: length 5 needing 6 becomes 8; length 9000 needing 9001 becomes 10000.
    */
   protected void ensureCapacity(int required) {
      int length = this.elements.length;
      if(required > length) {
         int newLength;
         if(required == length + 1 && length > 8000) {
            newLength = length + 1000;
         } else {
            newLength = length * 3 / 2 + 1;
            if(newLength < required) {
               newLength = required;
            }
         }

         this.elements = com.dorlafen.global.ArrayUtil.resize(this.elements, 0, this.size, newLength);
      }

      if(required > this.slots.length && this.slots.length < this.capacity) {
         length = this.slots.length * 3 / 2 + 1;
         if(length < required) {
            length = required;
         }

         if(length > this.capacity) {
            length = this.capacity;
         }

         this.slots = (CacheEntry[])((CacheEntry[])com.dorlafen.global.ArrayUtil.resizeArray((Object)this.slots, 0, this.slots.length, length));
      }

   }

   public void insert(int index, Object value) {
      // An index equal to size is accepted and appends; anything outside 0..size throws.
      if(index <= this.size && index >= 0) {
         this.prepareSlot(index);
         this.ensureCapacity(this.size + 1);
         System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
         if(this.canSpill(value)) {
            CacheEntry entry;
            if(value instanceof CacheEntry) {
               entry = (CacheEntry)value;
            } else {
               entry = new CachedValue(value, this.swap);
               value = entry;
            }

            int slot = index % this.capacity;
            if(this.slots[slot] != null && this.slots[slot] != entry) {
               this.slots[slot].unload();
            }

            this.slots[slot] = entry;
         }

         this.elements[index] = value;
         ++this.size;
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   /**
    * Unlike removeObject, the removed entry is not unloaded; its value is returned unwrapped.
    */
   public Object takeAt(int index) {
      this.checkIndex(index);
      Object value = this.elements[index];
      int moved = this.size - index - 1;
      if(moved > 0) {
         System.arraycopy(this.elements, index + 1, this.elements, index, moved);
      }

      this.elements[--this.size] = null;
      if(value instanceof CacheEntry) {
         value = ((CacheEntry)value).getValue();
      }

      return value;
   }

   public void removeAt(int index) {
      this.checkIndex(index);
      int moved = this.size - index - 1;
      if(moved > 0) {
         System.arraycopy(this.elements, index + 1, this.elements, index, moved);
      }

      this.elements[--this.size] = null;
   }

   /**
    * Removes the first value found by indexOf and unloads its entry; returns its former index, or
    * -1 when absent.
    */
   public int removeObject(Object value) {
      int index = this.indexOf(value);
      if(index >= 0) {
         Object removed = this.elements[index];
         int moved = this.size - index - 1;
         if(moved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, moved);
         }

         this.elements[--this.size] = null;
         if(removed instanceof CacheEntry) {
            ((CacheEntry)removed).unload();
         }
      }

      return index;
   }

   private void checkIndex(int index) {
      if(index >= this.size || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
      }
   }

   private synchronized void writeState(ObjectOutputStream stream) throws IOException {
      stream.writeInt(this.capacity);
   }

   private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      // Besides capacity, sets a fresh CacheConfig built from zero and nulls; if that constructor
      // throws SQLException, config stays null.
      this.capacity = stream.readInt();

      try {
         this.config = new CacheConfig(0, null, null, null);
      } catch (SQLException e) {
         ;
      }

   }

   public void mergeUnique(Batch batch, String order) throws SQLException {
      // The first count elements are the input. Each is binary-searched by order in the part after
      // them and inserted at -1 - found when absent. batch.step is called once per input element,
      // and finally the original count elements are removed.
      int count = this.size;

      for(int i = 0; i < count; ++i) {
         int found = com.dorlafen.global.ArrayUtil.binarySearch(this, count, this.size - count, this.getAt(i), order);
         if(found < 0) {
            this.insert(-1 - found, this.getAt(i));
         }

         batch.step();
      }

      this.removeRange(0, count);
   }

   /**
    * Nulls elements and slots up to the old size without unloading entries, and resets the spill
    * tracking.
    */
   public void clear() {
      int oldSize = this.size;
      this.size = 0;

      for(int i = 0; i < oldSize; ++i) {
         this.elements[i] = null;
         if(i < this.slots.length) {
            this.slots[i] = null;
         }
      }

      if(this.residentSize > 0) {
         this.residentSize = 0;
         this.spillQueue.clear();
      }

   }

   /**
    * to is exclusive. Wrapped entries in the range are unloaded, the tail shifts left and the
    * freed end is nulled. Example: size 10 with removeRange(2, 5) moves 5 elements and leaves size
    * 7.
    */
   public void removeRange(int from, int to) {
      int moved = this.size - to;

      for(int i = 0; i < to - from; ++i) {
         if(this.elements[from + i] instanceof CacheEntry) {
            ((CacheEntry)this.elements[from + i]).unload();
         }
      }

      System.arraycopy(this.elements, to, this.elements, from, moved);
      int newSize = this.size - (to - from);

      while(this.size != newSize) {
         this.elements[--this.size] = null;
      }

   }
}
