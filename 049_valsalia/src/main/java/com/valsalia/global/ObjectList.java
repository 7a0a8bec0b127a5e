package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A growable array of objects, in the order they were added. Rows of metadata results are
 * Object[] and sortBy orders them by their slots.
 */
public class ObjectList {
    protected Object[] elements;
    protected int size;
    /** The shape of the rows a GROUP_CONCAT collects (AggregateFunction); nothing reads it yet. */
    private Object[] keyTemplate;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        elements = new Object[Math.max(capacity, 1)];
    }

    private void ensure(int need) {
        if (need > elements.length)
            elements = Arrays.copyOf(elements, Math.max(need, elements.length * 2));
    }

    public void setKeyTemplate(Object[] template) {
        keyTemplate = template;
    }

    public int size() {
        return size;
    }

    public void add(Object o) {
        ensure(size + 1);
        elements[size++] = o;
    }

    /** Adds count elements of the array, from the start. */
    public void addAll(Object[] values, int count) {
        ensure(size + count);
        System.arraycopy(values, 0, elements, size, count);
        size += count;
    }

    public void addAll(ObjectList other) {
        addAll(other.elements, other.size);
    }

    /** Adds the elements of the array from offset to its end. */
    public void addFrom(Object[] values, int offset) {
        for (int i = offset; i < values.length; i++)
            add(values[i]);
    }

    /** Adds the value unless an equal one (see indexOf(Object,String)) is already held. */
    public void addUnique(Object o, String encoding) {
        if (indexOf(o, encoding) < 0)
            add(o);
    }

    public void insert(int index, Object o) {
        ensure(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = o;
        size++;
    }

    public Object get(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        return elements[index];
    }

    public void set(int index, Object o) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        elements[index] = o;
    }

    public void clear() {
        Arrays.fill(elements, 0, size, null);
        size = 0;
    }

    /** Removes the element at index and returns it. */
    public Object remove(int index) {
        Object o = get(index);
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        elements[--size] = null;
        return o;
    }

    /** Removes the first element equal to o; false if there is none. */
    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0)
            return false;
        remove(i);
        return true;
    }

    /**
     * Index of the first element equal to o by the element's equals, so an element may answer for
     * its key (a savepoint for its name, a lock waiter for its key).
     */
    public int indexOf(Object o) {
        for (int i = 0; i < size; i++)
            if (elements[i] == null ? o == null : elements[i].equals(o))
                return i;
        return -1;
    }

    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /**
     * Index of the first element of equal value: numbers by their value, byte[] against a string
     * read in the encoding, arrays element by element.
     */
    public int indexOf(Object o, String encoding) {
        for (int i = 0; i < size; i++)
            if (sameValue(o, elements[i], encoding))
                return i;
        return -1;
    }

    private static boolean sameValue(Object a, Object b, String encoding) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            if (x.length != y.length)
                return false;
            for (int i = 0; i < x.length; i++)
                if (!sameValue(x[i], y[i], encoding))
                    return false;
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
            }
        }
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof byte[] || b instanceof byte[]) {
            try {
                a = a instanceof byte[] ? (encoding == null ? new String((byte[]) a) : new String((byte[]) a, encoding)) : a;
                b = b instanceof byte[] ? (encoding == null ? new String((byte[]) b) : new String((byte[]) b, encoding)) : b;
            } catch (UnsupportedEncodingException e) {
                return false;
            }
        }
        return a.equals(b);
    }

    public Object[] toArray() {
        return Arrays.copyOf(elements, size);
    }

    /** Copies the elements into the array, which must hold size() of them, and returns it. */
    public Object[] toArray(Object[] target) {
        System.arraycopy(elements, 0, target, 0, size);
        return target;
    }

    /** Sorts the Object[] rows by the given slots, ascending, nulls first. */
    public void sortBy(int[] slots, String catalog) {
        sortBy(slots, null, catalog);
    }

    /**
     * Sorts the Object[] rows by the given slots, each descending where desc says so; nulls come
     * first and strings compare without case. The rows all belong to the catalog the callers name.
     */
    public void sortBy(final int[] slots, final boolean[] desc, final String catalog) {
        Comparator<Object> c = (a, b) -> {
            Object[] x = (Object[]) a, y = (Object[]) b;
            for (int k = 0; k < slots.length; k++) {
                int r = compareValues(x[slots[k]], y[slots[k]]);
                if (r != 0)
                    return desc != null && desc[k] ? -r : r;
            }
            return 0;
        };
        Arrays.sort(elements, 0, size, c);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String && b instanceof String)
            return ((String) a).compareToIgnoreCase((String) b);
        if (a instanceof Number && b instanceof Number)
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
