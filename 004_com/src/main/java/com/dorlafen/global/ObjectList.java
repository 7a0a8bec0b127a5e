/*
 * Implements the BaseList contract over a growable Object array in which only the first size slots
 * are live. Slots freed by removal are nulled. Besides positional access and search, it offers set
 * operations: union, intersect, difference, subtract and an intersect-all. These append their
 * results past the current elements and then cut the old prefix with removeRange. union, intersect
 * and difference rely on the list being sorted under an order string for ArrayOps.binarySearch.
 * The linear lookups and equals unwrap WeakReference elements before comparing. The array is
 * transient and is serialized as a count followed by each live element.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ObjectList
  extends BaseList
  implements DeepCopyable, Serializable, Iterable
{
  private static final long serialVersionUID = 1L;
  /**
   * Backing array; slots from index size onward are spare capacity, and removals null them so they
   * hold no stale references.
   */
  protected transient Object[] elements;

  public ObjectList() {
    this(10);
  }

  public ObjectList(int capacity) {
    this.elements = new Object[capacity];
  }

  /**
   * Sized exactly to the list, so toArray fills this array in place and size equals its length.
   */
  public ObjectList(List list) {
    this.elements = new Object[list.size()];
    list.toArray(this.elements);
    this.size = this.elements.length;
  }

  public ObjectList(ObjectList other) {
    // Allocates exactly other.size() slots, so addAll copies without growing.
    this.elements = new Object[other.size()];
    addAll(other);
  }

  /**
   * Returns a list whose first count slots are already live and hold null, ready for set or
   * assign.
   */
  public static ObjectList withCapacity(int count) {
    ObjectList objectList = new ObjectList(count);
    objectList.size = count;
    return objectList;
  }

  @Override
  public boolean equals(Object other) {
    // Anything the superclass equality accepts counts as equal at once; otherwise an ObjectList of
    // the same size is compared element by element.
    if (super.equals(other))
      return true;
    if (other instanceof ObjectList) {
      ObjectList objectList = (ObjectList)other;
      if (this.size == objectList.size) {
        // Weakly referenced elements are compared by their referents.
        for (int i = 0; i < this.size; i++) {
          if (!Coerce.valuesEqual((this.elements[i] instanceof WeakReference) ? ((WeakReference)this.elements[i]).get() : this.elements[i], (objectList.elements[i] instanceof WeakReference) ? ((WeakReference)objectList.elements[i]).get() : objectList.elements[i], false)) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public int indexOf(Object value) {
    return indexOfFrom(value, 0);
  }

  public int indexOfFrom(Object value, int start) {
    // A negative start is treated as 0; a start at or past size finds nothing and returns -1.
    if (start < 0) {
      start = 0;
    }
    for (int i = start; i < this.size; i++) {
      if (Coerce.valuesEqual((this.elements[i] instanceof WeakReference) ? ((WeakReference)this.elements[i]).get() : this.elements[i], value, false)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object value) {
    for (int i = this.size - 1; i >= 0; i--) {
      if (Coerce.valuesEqual(value, (this.elements[i] instanceof WeakReference) ? ((WeakReference)this.elements[i]).get() : this.elements[i], false)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public Object clone() {
    ObjectList objectList = new ObjectList(this.size);
    System.arraycopy(this.elements, 0, objectList.elements, 0, this.size);
    objectList.size = this.size;
    return objectList;
  }

  @Override
  public Object deepCopy() {
    ObjectList objectList = new ObjectList(this.size);
    for (int i = 0; i < this.size; i++) {
      // Each element goes through Coerce.copyValue as stored; WeakReference elements are not
      // unwrapped here.
      objectList.elements[i] = Coerce.copyValue(this.elements[i]);
    }
    objectList.size = this.size;
    return objectList;
  }

  @Override
  public Object[] toArray() {
    Object[] values = new Object[this.size];
    copyInto(values);
    return values;
  }

  @Override
  public void copyInto(Object[] target) {
    System.arraycopy(this.elements, 0, target, 0, this.size);
  }

  @Override
  public Object get(int index) {
    checkIndex(index);
    return this.elements[index];
  }

  @Override
  public Object set(int index, Object value) {
    checkIndex(index);
    Object object = this.elements[index];
    this.elements[index] = value;
    return object;
  }

  @Override
  public void assign(int index, Object value) {
    checkIndex(index);
    this.elements[index] = value;
  }

  @Override
  public void add(Object value) {
    ensureCapacity(this.size + 1);
    this.elements[this.size] = value;
    this.size++;
  }

  public void addRepeated(int count, Object value) {
    // A count of zero or less adds nothing; otherwise capacity is reserved once for all the
    // copies.
    if (count > 0) {
      ensureCapacity(this.size + count);
      for (int i = 0; i < count; i++) {
        this.elements[this.size] = value;
        this.size++;
      }
    }
  }

  public void addRange(ObjectList source, int start, int count) {
    // count is cut to what source holds after start: with 5 elements, start 3 and count 10, only 2
    // are copied.
    if (count > source.size - start) {
      count = source.size - start;
    }
    insertElements(this.size, source.elements, start, count);
  }

  public void addAll(ObjectList source) {
    insertElements(this.size, source.elements, 0, source.size);
  }

  public ObjectList subList(int from, int to) {
    if (from < 0) {
      from = 0;
    }
    if (to > this.size) {
      to = this.size;
    }
    // A from below 0 is raised to 0 and a to above size is lowered to size; the result has its own
    // array.
    ObjectList objectList = new ObjectList(to - from);
    objectList.insertElements(0, this.elements, from, to - from);
    return objectList;
  }

  public void addFrom(Object[] source, int start) {
    // Appends every entry of source from start to its end.
    insertElements(this.size, source, start, source.length - start);
  }

  public void insertElements(int index, Object[] source, int start, int count) {
    if (index <= this.size && index >= 0) {
      ensureCapacity(this.size + count);
      // Shifts the tail right by count first and then copies source into the gap; index must lie
      // between 0 and size, where size means append.
      System.arraycopy(this.elements, index, this.elements, index + count, this.size - index);

      System.arraycopy(source, start, this.elements, index, count);

      this.size += count;
    } else {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
    }
  }

  @Override
  public void insert(int index, Object value) {
    if (index <= this.size && index >= 0) {
      ensureCapacity(this.size + 1);
      System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);

      this.elements[index] = value;
      this.size++;
    } else {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
    }
  }

  @Override
  public Object removeAt(int index) {
    Object object;
    checkIndex(index);

    object = this.elements[index];

    // Number of elements after index that shift left one place; nulling the old last slot releases
    // its reference.
    int i = this.size - index - 1;
    if (i > 0) {
      System.arraycopy(this.elements, index + 1, this.elements, index, i);
    }
    this.elements[--this.size] = null;
    return object;
  }

  @Override
  public void deleteAt(int index) {
    checkIndex(index);
    int i = this.size - index - 1;
    if (i > 0) {
      System.arraycopy(this.elements, index + 1, this.elements, index, i);
    }
    this.elements[--this.size] = null;
  }

  @Override
  public boolean remove(Object value) {
    // Finds the first match with indexOf, so a WeakReference element matches by its referent, and
    // removes it.
    int i = indexOf(value);
    if (i < 0) {
      return false;
    }
    deleteAt(i);
    return true;
  }

  @Override
  public void clear() {
    // Nulls every live slot so the list drops its references; capacity stays the same.
    if (this.size > 0) {
      for (int i = 0; i < this.size; i++) {
        this.elements[i] = null;
      }
      this.size = 0;
    }
  }

  /**
   * Grows capacity when needed and sets size directly; the newly counted slots are not filled
   * here.
   */
  public void setSize(int newSize) {
    if (this.elements.length < newSize) {
      ensureCapacity(newSize);
    }
    this.size = newSize;
  }

  private void checkIndex(int index) {
    if (index >= this.size || index < 0)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
  }

  public void ensureCapacity(int capacity) {
    if (capacity > this.elements.length) {
      // New length is the larger of length*3/2+1 and capacity, so length 10 needing 11 becomes 16;
      // ArrayOps.resize is given the live range 0 to size.
      int i = this.elements.length * 3 / 2 + 1;
      if (i < capacity) {
        i = capacity;
      }
      this.elements = ArrayOps.resize(this.elements, 0, this.size, i);
    }
  }

  private synchronized void writeObject(ObjectOutputStream out) throws IOException {
    // Writes only the live count and elements, not spare capacity; readObject rebuilds an array of
    // exactly that length.
    out.writeInt(this.size);
    for (int i = 0; i < this.size; i++) {
      out.writeObject(this.elements[i]);
    }
  }

  private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.size = in.readInt();
    this.elements = new Object[this.size];
    for (int i = 0; i < this.size; i++) {
      this.elements[i] = in.readObject();
    }
  }

  public void appendAll(ObjectList source) {
    insertElements(this.size, source.elements, 0, source.size);
  }

  /**
   * This list must be sorted and unique under order, which sortFirst establishes. Each element of
   * other that is absent here is inserted where the search points, so a result of -3 inserts at 2.
   * Because an inserted value is then found, a value repeated in other is added once.
   */
  public void union(boolean sortFirst, ObjectList other, String order) throws SQLException {
    if (sortFirst) {
      sortUnique(order);
    }
    for (int i = 0; i < other.size; i++) {
      int j = binarySearch(other.elements[i], order);
      if (j < 0) {
        insert(-1 - j, other.elements[i]);
      }
    }
  }

  /**
   * INTERSECT ALL: keeps the elements of this list found in other, each element of other matching
   * at most one of them (a matched one is blanked in a copy). Results are appended past the
   * original count, and the original prefix is removed at the end. Comparison is linear, so
   * neither list needs sorting.
   */
  public void symmetricDifference(ObjectList other, String order) {
    int count = this.size;
    Object[] rest = new Object[other.size];
    System.arraycopy(other.elements, 0, rest, 0, other.size);
    for (int i = 0; i < count; i++) {
      // Worked case: this [a,a,b] with other [a]. The first a matches and blanks the copy; the
      // second a and b match nothing. The list grows to [a,a,b,a] and then becomes [a].
      int j = indexOfRange(rest, 0, rest.length, this.elements[i], order);
      if (j >= 0)
      {
        rest[j] = null;
        add(this.elements[i]);
      }
    }
    removeRange(0, count);
  }

  public void intersect(boolean sortFirst, ObjectList other, String order) throws SQLException {
    if (sortFirst) {
      sortUnique(order);
    }
    // Without sortFirst the list must already be sorted under order. Matches are marked by binary
    // search over the original prefix only. Marked elements are then appended in order and the
    // prefix is removed, so [1,2,3] with other [2,3,5] becomes [2,3].
    int count = this.size;

    boolean[] found = new boolean[count];

    for (int i = 0; i < other.size; i++) {
      int j = ArrayOps.binarySearch(this.elements, 0, count, other.elements[i], order);
      if (j >= 0) {
        found[j] = true;
      }
    }

    for (int i = 0; i < count; i++) {
      if (found[i]) {
        add(this.elements[i]);
      }
    }
    removeRange(0, count);
  }

  public void subtract(ObjectList other, String order) {
    // Compacts in place: elements absent from other move down to kept, and the tail is cut, so
    // [a,b,c] minus [b] leaves [a,c]; other need not be sorted.
    int kept = 0;
    for (int i = 0; i < this.size; i++) {
      if (indexOfRange(other.elements, 0, other.size, this.elements[i], order) < 0)
      {
        this.elements[kept++] = this.elements[i];
      }
    }
    removeRange(kept, this.size);
  }

  public void difference(boolean sortFirst, ObjectList other, String order) throws SQLException {
    if (sortFirst) {
      sortUnique(order);
    }
    // Same marking as intersect, but the unmarked elements are kept, so [1,2,3] with other [2,3,5]
    // becomes [1].
    int count = this.size;

    boolean[] found = new boolean[count];

    for (int i = 0; i < other.size; i++) {
      int j = ArrayOps.binarySearch(this.elements, 0, count, other.elements[i], order);
      if (j >= 0) {
        found[j] = true;
      }
    }

    for (int i = 0; i < count; i++) {
      if (!found[i]) {
        add(this.elements[i]);
      }
    }
    removeRange(0, count);
  }

  public void sortUnique(String order) throws SQLException {
    // Builds a duplicate-free copy past the original count. Each element is searched for only in
    // that growing region and, when absent, inserted at -1 minus the search result. The original
    // prefix is then removed.
    int count = this.size;
    for (int i = 0; i < count; i++) {
      int j = ArrayOps.binarySearch(this.elements, count, this.size - count, this.elements[i], order);
      if (j < 0) {
        insert(-1 - j, this.elements[i]);
      }
    }
    removeRange(0, count);
  }

  public void dedupe() throws SQLException {
    // Sorts the live elements with a null order; nothing is removed.
    ArrayOps.sort(this.elements, 0, this.size, null);
  }

  public void sortByKeys(int[] keys, String order) throws SQLException {
    // Every key is ascending, since a new boolean array is all false.
    sortByKeys(keys, new boolean[keys.length], order);
  }

  public void sortByKeys(int[] keys, boolean[] descending, String order) throws SQLException {
    ArrayOps.sort(this.elements, 0, this.size, keys, descending, order);
  }

  public boolean addIfAbsent(Object value, String order) throws SQLException {
    // Keeps the list sorted under order: when the value is absent it is inserted at -1 minus the
    // search result, and the return value says whether it was inserted.
    int i = binarySearch(value, order);
    if (i < 0) {
      insert(-1 - i, value);
      return true;
    }
    return false;
  }

  public int binarySearch(Object value, String order) throws SQLException {
    // Searches the whole live range; callers here read a negative result r as absent, with
    // insertion point -1-r.
    return ArrayOps.binarySearch(this.elements, 0, this.size, value, order);
  }

  protected void swap(int first, int second) {
    Object object = this.elements[first];
    this.elements[first] = this.elements[second];
    this.elements[second] = object;
  }

  protected int compareElements(int first, int second, String order) throws SQLException {
    return ArrayOps.compare(this.elements[first], this.elements[second], order);
  }

  public int compareElement(int index, Object value, String order) throws SQLException {
    return ArrayOps.compare(this.elements[index], value, order);
  }

  protected int compareElements(int first, int second, int[] keys, boolean[] descending, String order) throws SQLException {
    return ArrayOps.compare(this.elements[first], this.elements[second], keys, descending, order);
  }

  protected int compareElement(int index, Object value, int[] keys, boolean[] descending, String order) throws SQLException {
    return ArrayOps.compare(this.elements[index], value, keys, descending, order);
  }

  // Linear search; elements that fail to compare are skipped.
  private static final int indexOfRange(Object[] source, int start, int count, Object value, String order) {
    int end = start + count;
    for (int i = start; i < end; i++) {
      try {
        if (ArrayOps.compare(source[i], value, order) == 0) return i;
      } catch (SQLException sQLException) {}
    }
    return -1;
  }

  public void removeRange(int from, int to) {
    // Moves the tail from index to onward down to from, then nulls slots from the end until size
    // has dropped by to-from. For size 5, from 1 and to 3, this copies 2 elements and nulls slots
    // 4 and 3.
    int j = this.size - to;
    System.arraycopy(this.elements, to, this.elements, from, j);

    int i = this.size - (to - from);
    while (this.size != i) {
      this.elements[--this.size] = null;
    }
  }

  public Object[] removeRangeAndGet(int from, int to) {
    // Same as removeRange, but first copies the to-from removed elements out and returns them.
    int k = this.size - to;
    int i = to - from;
    Object[] removed = new Object[i];
    System.arraycopy(this.elements, from, removed, 0, i);
    System.arraycopy(this.elements, to, this.elements, from, k);

    int j = this.size - i;
    while (this.size != j) {
      this.elements[--this.size] = null;
    }
    return removed;
  }

  public static final ObjectList[] newArrays(int count, int capacity) {
    // Each list is a separate instance with the given capacity.
    ObjectList[] lists = new ObjectList[count];
    for (int i = 0; i < count; i++) {
      lists[i] = new ObjectList(capacity);
    }
    return lists;
  }

  @Override
  public Iterator iterator() {
    return new Itr();
  }

  private class Itr implements Iterator {
    /**
     * cursor is the next index to return; lastRet is the index last returned, or -1 before any
     * next and after a remove.
     */
    int cursor = 0;
    int lastRet = -1;

    @Override
    public boolean hasNext() {
      return (this.cursor != ObjectList.this.size);
    }

    @Override
    public Object next() {
      int i = this.cursor;
      if (i >= ObjectList.this.size)
        throw new NoSuchElementException();
      Object[] values = ObjectList.this.elements;
      if (i >= values.length) {
        throw new ConcurrentModificationException();
      }
      this.cursor = i + 1;
      return values[this.lastRet = i];
    }

    @Override
    public void remove() {
      if (this.lastRet < 0) {
        throw new IllegalStateException();
      }
      ObjectList.this.removeAt(this.lastRet);
      // removeAt shifts later elements left, so the cursor steps back to the removed index to
      // avoid skipping one.
      this.cursor = this.lastRet;
      this.lastRet = -1;
    }

    Itr() {}
  }
}
