package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of objects: the engine's rows (Object[]), records and names. Rows can be sorted
 * by some of their columns.
 */
public class RecordList {
    protected Object[] items;
    protected int length;

    public RecordList() {
        this(10);
    }

    public RecordList(int capacity) {
        items = new Object[capacity > 0 ? capacity : 1];
    }

    private void ensure(int size) {
        if (size > items.length) {
            items = Arrays.copyOf(items, Math.max(size, items.length << 1));
        }
    }

    public int size() {
        return length;
    }

    public int itemCount() {
        return length;
    }

    public Object get(int index) {
        if (index >= length) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + length);
        }
        return items[index];
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public Object getItem(int index) {
        return get(index);
    }

    public void set(int index, Object value) {
        if (index >= length) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + length);
        }
        items[index] = value;
    }

    public void add(Object value) {
        ensure(length + 1);
        items[length++] = value;
    }

    public void addItem(Object value) {
        add(value);
    }

    public void addAll(RecordList other) {
        addRange(other, 0, other.length);
    }

    /** Appends the elements of array from index start on. */
    public void addAll(Object[] array, int start) {
        ensure(length + array.length - start);
        for (int i = start; i < array.length; i++) {
            items[length++] = array[i];
        }
    }

    /** Appends count elements of other from index start. */
    public void addRange(RecordList other, int start, int count) {
        ensure(length + count);
        System.arraycopy(other.items, start, items, length, count);
        length += count;
    }

    /** Adds value unless an equal value (rows compared column by column) is already here. */
    public void addUnique(Object value, String encoding) {
        if (indexOf(value) < 0) {
            add(value);
        }
    }

    public void insert(int index, Object value) {
        ensure(length + 1);
        System.arraycopy(items, index, items, index + 1, length - index);
        items[index] = value;
        length++;
    }

    public Object remove(int index) {
        Object old = get(index);
        System.arraycopy(items, index + 1, items, index, length - index - 1);
        items[--length] = null;
        return old;
    }

    public void removeAt(int index) {
        remove(index);
    }

    /** Removes the first element identical or equal to value. */
    public boolean removeElement(Object value) {
        int i = indexOf(value);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    /** Removes every row equal to the given one, column by column. */
    public void removeValue(Object[] row) {
        for (int i = length - 1; i >= 0; i--) {
            if (ValueConverter.areEqual(items[i], row)) {
                remove(i);
            }
        }
    }

    public void clear() {
        Arrays.fill(items, 0, length, null);
        length = 0;
    }

    /** The first index of an equal element; arrays are compared by content. */
    public int indexOf(Object value) {
        for (int i = 0; i < length; i++) {
            if (items[i] == value || ValueConverter.areEqual(items[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItem(Object value) {
        return indexOf(value);
    }

    public boolean contains(Object value) {
        return indexOf(value) >= 0;
    }

    public Object[] toArray() {
        return Arrays.copyOf(items, length);
    }

    /** Fills the given array from its start and returns it. */
    public Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, length);
        return array;
    }

    public void copyInto(Object[] array) {
        System.arraycopy(items, 0, array, 0, length);
    }

    public void fillArray(Object[] array) {
        copyInto(array);
    }

    public void copyTo(Object[] array, int offset) {
        System.arraycopy(items, 0, array, offset, length);
    }

    /** Sorts the rows (Object[]) by the given columns in ascending order. */
    public void selectColumns(int[] columns, String collation) {
        sort(columns, new boolean[columns.length], collation);
    }

    /**
     * Sorts the rows (Object[]) by the given columns, each ascending or, where descending[i] is
     * set, descending; null sorts first. The sort is stable.
     */
    public void sort(final int[] columns, final boolean[] descending, String collation) {
        Arrays.sort(items, 0, length, (a, b) -> {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            for (int i = 0; i < columns.length; i++) {
                int c = ValueConverter.compareValues(x[columns[i]], y[columns[i]]);
                if (c != 0) {
                    return descending[i] ? -c : c;
                }
            }
            return 0;
        });
    }
}
