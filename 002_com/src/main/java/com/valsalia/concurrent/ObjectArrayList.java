package com.valsalia.concurrent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * An object list that, once it holds more elements than its capacity,
 * keeps serializable elements as <code>Cacheable</code> wrappers whose targets
 * can be released and reloaded through a <code>ValueLoader</code>.
 */
public class ObjectArrayList extends com.valsalia.collect.AbstractObjectList implements Cloneable, Serializable
{

  /**
   * Holds raw values or Cacheable wrappers; only indexes below count are in use.
   */
  protected transient Object elements[];
  /**
   * Wrappers loaded per slot, keyed by index % capacity. The array grows lazily and never beyond
   * capacity. A wrapper pushed out of its slot is released.
   */
  protected transient Cacheable slots[];
  private transient OpenOptions context;
  /**
   * the max cache size.
   */
  private transient int capacity;

  private transient ValueLoader refManager;
  /**
   * Only a loader created by this list is closed by release; one shared through the copy
   * constructor is left open.
   */
  private transient boolean ownsRefManager;
  private transient com.valsalia.collect.Header binder;

  protected void finalize()
  {
    release();
  }

  /**
   * release the all content of the list.
   */
  public void release()
  {
    context = null;
    if (elements != null)
    {
      this.elements = null;
    }
    this.slots = null;
    if (ownsRefManager && refManager != null)
      refManager.close();
    refManager = null;
    binder = null;
  }

  /**
   * allocate a new list with specified capacity in memory.
   * @param capacity the element number that can be kept in memory without wrapping.
   */
  public ObjectArrayList(int capacity, com.valsalia.collect.Header binder, OpenOptions context, com.valsalia.collect.CharReplacer ojava2offs)
  {
    this(capacity, binder, context, null, ojava2offs);
  }

  /**
   * allocate a new list whose capacity is taken from the options.
   */
  public ObjectArrayList(com.valsalia.collect.Header binder, OpenOptions context, com.valsalia.collect.CharReplacer ojava2offs)
  {
    this(context.maxPages, binder, context, null, ojava2offs);
  }

  public ObjectArrayList(ObjectArrayList refl)
  {
    // Shares refl's loader and takes capacity from the options rather than from refl. No elements
    // are copied.
    this(refl.context.maxPages, refl.binder, refl.context, refl.refManager, refl.refManager == null ? null : refl.refManager.context);
  }

  private ObjectArrayList(int capacity, com.valsalia.collect.Header binder, OpenOptions context, ValueLoader refManager, com.valsalia.collect.CharReplacer ojava2offs)
  {
    this.capacity = capacity;
    this.elements = new Object[5];
    this.slots = new Cacheable[5];
    this.binder = binder;
    this.context = context;

    this.refManager = refManager;
    if (this.refManager == null)
    {
      // Memory-only options make capacity Integer.MAX_VALUE, so isWrappable never holds and no
      // loader is needed.
      if (context.isMemoryOnly())
        this.capacity = Integer.MAX_VALUE;
      else
      {
        this.refManager = new ValueLoader(binder, context, false, ojava2offs);
        ownsRefManager = true;
      }
    }
  }

  // Search Operations

  /**
   * returns the index of the first element equal to <tt>o</tt>,
   * looking through weak references, or -1 if there is none.
   */
  public int indexOf(Object o)
  {
    for (int i = 0; i < count; i++)
      if (com.valsalia.collect.TypeConverter.valuesEqual((get(i) instanceof WeakReference) ? ((WeakReference) get(i)).get() : get(i), o))
        return i;
    return -1;
  }

  public int lastIndexOf(Object o)
  {
    for (int i = count - 1; i >= 0; i--)
      if (com.valsalia.collect.TypeConverter.valuesEqual(o, (get(i) instanceof WeakReference) ? ((WeakReference) get(i)).get() : get(i)))
        return i;
    return -1;
  }

  // Clone
  public Object clone()
  {
    com.valsalia.collect.CharReplacer ojava2offs = refManager == null ? null : refManager.context;
    // Elements are re-added through get, so they go in unwrapped and the copy wraps them by its
    // own count.
    ObjectArrayList ve = new ObjectArrayList(this.capacity, this.binder, this.context, ojava2offs);
    for (int i = 0; i < count; i++)
      ve.add(get(i));
    return ve;
  }

  // Bulk Operations
  /**
   * into a new array, the runtime type of which is Object[].
   */
  public Object[] toArray()
  {
    Object result[] = new Object[count];
    // result must hold at least count entries, or ArrayIndexOutOfBoundsException is thrown.
    addAll(result);
    return result;
  }

  /**
   * copies all values, unwrapped, into the given array.
   * @param result the array into witch elements will be copied
   */
  public void addAll(Object result[])
  {
    for (int i = 0; i < count; i++)
      result[i] = get(i);
  }

  /**
   * returns the element at the specified position in this list.
   *
   * @param index index of element to return.
   *
   * @return the element at the specified position in this list.
   *
   * @throws IndexOutOfBoundsException if the index is out of range
   *		  (<tt>index &lt; 0 || index &gt;= size()</tt>).
   */
  public Object get(int index)
  {
    checkIndex(index);

    Object ref = elements[index];
    if (ref instanceof Cacheable)
    {
      // keep one loaded wrapper per slot, releasing the one it replaces
      int ndx1 = index % capacity;
      if (slots[ndx1] != ref)
      {
        if (slots[ndx1] != null)
          slots[ndx1].release();
        slots[ndx1] = (Cacheable) ref;
      }
      ref = ((Cacheable) ref).getTarget();
    }
    return ref;
  }

  private boolean isWrappable(Object elmt)
  {
    // Wrapping depends on the current count, not on the index. With capacity 3, the first four
    // elements stay raw.
    return this.count > this.capacity && elmt instanceof Serializable;
  }

  public Object replace(int index, Object element)
  {
    // 0. check range.
    checkIndex(index);
    // 1. preserve old element.
    Object oldRef, oldVal = elements[index];
    if (isWrappable(element))
    {
      // 2. replace the old in auto release convert
      Cacheable wrap = null;
      if (element instanceof Cacheable)
        wrap = (Cacheable) element;
      else
        element = wrap = new LazyValue(element, this.refManager);

      // 3. replace cache value
      int ndx = index % this.capacity;
      if (this.slots[ndx] != null && this.slots[ndx] != oldVal && this.slots[ndx] != wrap)
        this.slots[ndx].release();
      this.slots[ndx] = wrap;
    }
    elements[index] = element;
    // Callers get the unwrapped old value; the old wrapper is kept out of the release above.
    return (oldVal instanceof Cacheable) ? ((Cacheable) oldVal).getTarget() : oldVal;
  }

  /**
   * set list[index] = element where 0 <= index < count.
   * @throw if index is out of range.
   */
  public void insertAt(int index, Object element)
  {
    // 0. check range.
    checkIndex(index);
    // 1. preserve old element.
    Object oldRef, oldVal = elements[index];
    if (isWrappable(element))
    {
      // 2. replace the old in auto release convert
      Cacheable wrap = null;
      if (element instanceof Cacheable)
        wrap = (Cacheable) element;
      else
        element = wrap = new LazyValue(element, this.refManager);

      // 3. replace cache value
      int ndx = index % this.capacity;
      if (this.slots[ndx] != null && this.slots[ndx] != oldVal && this.slots[ndx] != wrap)
        this.slots[ndx].release();
      this.slots[ndx] = wrap;
    }
    elements[index] = element;
  }

  // Modification Operations
  /**
   * append element at the tail of the list.
   */
  public void add(Object element)
  {
    ensureCapacity(count + 1);
    if (isWrappable(element))
    {
      Cacheable wrap = null;
      if (element instanceof Cacheable)
        wrap = (Cacheable) element;
      else
        element = wrap = new LazyValue(element, this.refManager);

      int ndx = count % this.capacity;
      if (slots[ndx] != null && slots[ndx] != wrap)
        this.slots[ndx].release();
      this.slots[ndx] = wrap;
    }
    elements[count] = element;
    count++;
  }

  /**
   * Increases the capacity, if necessary, to ensure that it can hold at least the number of elements specified by the minimum capacity argument.
   * @param minCapacity the desired minimum capacity.
   */
  protected void ensureCapacity(int minCapacity)
  {
    int oldCapacity = elements.length;
    if (minCapacity > oldCapacity)
    {
      // Elements grow 5, 8, 13, and so on. Slots grow the same way but are cut at capacity, e.g.
      // 5, 8, 10 for capacity 10.
      int newCapacity = (oldCapacity * 3) / 2 + 1;
      if (newCapacity < minCapacity)
        newCapacity = minCapacity;
      elements = (Object[]) com.valsalia.collect.ArrayOps.resize(elements, 0, this.count, newCapacity);
    }
    oldCapacity = slots.length;
    if(minCapacity>oldCapacity && oldCapacity<this.capacity)
    {
      int newCapacity = (oldCapacity * 3) / 2 + 1;
      if (newCapacity < minCapacity)
        newCapacity = minCapacity;
      if (newCapacity > this.capacity)
        newCapacity = this.capacity;
      slots = (Cacheable[])com.valsalia.collect.ArrayOps.resize(slots, 0, slots.length, newCapacity);
    }
  }

  /**
   * inserts element at index, shifting the following elements, where 0 <= index <= count.
   * @throw if index is out of range.
   */
  public void set(int index, Object element)
  {
    if (index > count || index < 0)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
    ensureCapacity(count + 1);
    // Elements are shifted before the new one is wrapped. index == count appends.
    System.arraycopy(elements, index, elements, index + 1, count - index);

    if (isWrappable(element))
    {
      Cacheable wrap = null;
      if (element instanceof Cacheable)
        wrap = (Cacheable) element;
      else
        element = wrap = new LazyValue(element, this.refManager);

      int ndx = count % this.capacity;
      if (slots[ndx] != null && slots[ndx] != wrap)
        this.slots[ndx].release();
      this.slots[ndx] = wrap;
    }
    elements[index] = element;
    count++;
  }

  public Object remove(int index)
  {
    checkIndex(index);
    Object oldValue = elements[index];
    int numMoved = count - index - 1;
    if (numMoved > 0)
      System.arraycopy(elements, index + 1, elements, index, numMoved);
    elements[--count] = null; // Let gc do its work
    // perform over Cacheable object.
    return (oldValue instanceof Cacheable) ? ((Cacheable) oldValue).getTarget() : oldValue;
  }

  public void removeAt(int index)
  {
    checkIndex(index);
    int numMoved = count - index - 1;
    if (numMoved > 0)
      System.arraycopy(elements, index + 1, elements, index, numMoved);
    elements[--count] = null; // Let gc do its work
  }

  public boolean removeElement(Object elmt)
  {
    // Only the first element equal by valuesEqual is removed, and its wrapper is released.
    int ndx=indexOf(elmt);
    if(ndx<0)
      return false;
    Object oldValue = elements[ndx];
    int numMoved = count - ndx - 1;
    if (numMoved > 0)
      System.arraycopy(elements, ndx + 1, elements, ndx, numMoved);
    elements[--count] = null; // Let gc do its work
    // perform over Cacheable object.
    if (oldValue instanceof Cacheable)
      ((Cacheable)oldValue).release();
    return true;
  }

  private void checkIndex(int index)
  {
    if (index >= count || index < 0)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
  }

  private synchronized void writeCapacity(ObjectOutputStream s) throws IOException
  {
    s.writeInt(this.capacity);
  }

  /**
   * Only capacity is serialized. If building the options throws SQLException, context stays null.
   */
  private synchronized void readCapacity(ObjectInputStream s) throws IOException, ClassNotFoundException
  {
    this.capacity = s.readInt();
    try
    {
      context = new OpenOptions(0, null, null, null);
    }
    catch (SQLException ex)
    {
    }
  }

  public void removeUnmatched(OperationState prog, String match) throws SQLException
  {
    // Each original element in [0, anchor) is searched in the region after anchor. A negative
    // result, taken as -(insertion point) - 1, inserts it there, so equal values go in once. The
    // original prefix is then dropped.
    int anchor = this.count;
    for (int i = 0; i < anchor; i++)
    {
      int dca_page2 = com.valsalia.collect.ArrayOps.binarySearch(this, anchor, this.count - anchor, get(i), match);
      if (dca_page2 < 0)
        set(-1 - dca_page2, get(i));
      // State is checked after every element.
      prog.checkState();
    }
    removeRange(0, anchor);
  }

  public void clear()
  {
    int oldSize = this.count;
    this.count = 0;
    // Slots at or beyond slots.length are not touched, and no wrapper is released here.
    for (int i = 0; i < oldSize; i++)
    {
      elements[i] = null;
      if (i < slots.length)
        slots[i] = null;
    }
  }

  public void removeRange(int fromIndex, int toIndex)
  {
    int numMoved = this.count - toIndex;
    for(int i=0;i<toIndex - fromIndex;i++)
      if(this.elements[fromIndex + i] instanceof Cacheable)
        ((Cacheable)this.elements[fromIndex + i]).release();
    System.arraycopy(elements, toIndex, elements, fromIndex, numMoved);
    // For example, count 10 and range [2, 5) move 5 elements and leave count 7.
    int newSize = count - (toIndex - fromIndex);
    while (count != newSize)
      this.elements[--count] = null;
  }
}
