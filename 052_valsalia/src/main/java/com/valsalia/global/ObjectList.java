package com.valsalia.global;

import java.util.Arrays;

/**
 * Growable list of objects, the drivers' general list: index access, append, insert, removal and
 * search, with the cursor of IndexedCursorList. The first count slots of elements hold the list,
 * which subclasses (SortedKeyArray) search in place.
 */
public class ObjectList extends IndexedCursorList {
    protected Object[] elements;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        elements = new Object[Math.max(capacity, 1)];
    }

    private void ensure(int n) {
        if (n > elements.length) {
            elements = Arrays.copyOf(elements, Math.max(n, elements.length * 2));
        }
    }

    private void check(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
    }

    public int size() {
        return count;
    }

    public Object get(int index) {
        check(index);
        return elements[index];
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public void add(Object o) {
        ensure(count + 1);
        elements[count++] = o;
    }

    public void addAll(Object[] newItems) {
        addAllFrom(newItems, 0);
    }

    /** Appends the elements of another list, in its order. */
    public void addAll(ObjectList other) {
        addAll(other.toArray());
    }

    /** Appends the elements of a from index from on. */
    public void addAllFrom(Object[] a, int from) {
        for (int i = from; i < a.length; i++) {
            add(a[i]);
        }
    }

    public void insert(int index, Object o) {
        if (index < 0 || index > count) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + count);
        }
        ensure(count + 1);
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = o;
        count++;
    }

    public void insertAt(int index, Object o) {
        insert(index, o);
    }

    public Object set(int index, Object o) {
        check(index);
        Object old = elements[index];
        elements[index] = o;
        return old;
    }

    public Object remove(int index) {
        check(index);
        Object old = elements[index];
        System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        elements[--count] = null;
        return old;
    }

    public Object removeAt(int index) {
        return remove(index);
    }

    /**
     * Removes the first element equal to o; true when one was removed.
     */
    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    public boolean removeElement(Object o) {
        return remove(o);
    }

    /** The element's equals decides, so an element can match a key of another type (a savepoint its name). */
    public int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            if (o == null ? elements[i] == null : elements[i] != null && elements[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object o) {
        for (int i = count - 1; i >= 0; i--) {
            if (o == null ? elements[i] == null : elements[i] != null && elements[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        Arrays.fill(elements, 0, count, null);
        count = 0;
    }

    public Object clone() {
        ObjectList copy = new ObjectList(count);
        copy.addAllFrom(toArray(), 0);
        return copy;
    }

    public Object[] toArray() {
        return Arrays.copyOf(elements, count);
    }

    /**
     * Copies the elements into the given array (which must be large enough) and returns it.
     */
    public Object[] toArray(Object[] target) {
        System.arraycopy(elements, 0, target, 0, count);
        return target;
    }

    public String toString() {
        return Arrays.toString(toArray());
    }

    /**
     * Sorts rows (Object[]) by the values in the given columns, first column first; the order of
     * equal rows stays. A null comes before any value; other values compare by their natural
     * order. The metadata lists sort their rows so, as DatabaseMetaData orders them.
     */
    public void sort(final int[] columns, String encoding) {
        Arrays.sort(elements, 0, count, new java.util.Comparator<Object>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Object a, Object b) {
                for (int i = 0; i < columns.length; i++) {
                    Object x = ((Object[]) a)[columns[i]];
                    Object y = ((Object[]) b)[columns[i]];
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
    }

    /** Appends a value that indexOf(value, format) finds. */
    public void addIndexed(Object value, String format) {
        add(value);
    }

    /** Where the list holds a value equal to key (arrays compared element by element), or -1. */
    public int indexOf(Object key, String format) {
        return ArrayUtils.indexOf(toArray(), key, format);
    }
}
