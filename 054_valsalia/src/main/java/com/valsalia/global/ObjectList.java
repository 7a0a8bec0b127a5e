package com.valsalia.global;

/**
 * A growable list of objects, looked up by equals.
 */
public class ObjectList {

    private Object[] items;
    private int size;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    private void ensure(int capacity) {
        if (capacity > items.length) {
            items = java.util.Arrays.copyOf(items, Math.max(capacity, items.length * 2));
        }
    }

    public int size() {
        return size;
    }

    public Object get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return items[index];
    }

    public void set(int index, Object item) {
        get(index);
        items[index] = item;
    }

    public void add(Object item) {
        ensure(size + 1);
        items[size++] = item;
    }

    /** Appends count items of other, from its index from. */
    public void addRange(ObjectList other, int from, int count) {
        ensure(size + count);
        System.arraycopy(other.items, from, items, size, count);
        size += count;
    }

    public void insert(int index, Object item) {
        ensure(size + 1);
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = item;
        size++;
    }

    public Object remove(int index) {
        Object item = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return item;
    }

    /** Removes the first item equal to item; false when there is none. */
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    public void addAll(ObjectList other) {
        addRange(other, 0, other.size());
    }

    public Object removeAt(int index) {
        return remove(index);
    }

    public int indexOf(Object item) {
        for (int i = 0; i < size; i++) {
            if (item == null ? items[i] == null : item.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        java.util.Arrays.fill(items, 0, size, null);
        size = 0;
    }

    public Object[] toArray() {
        return java.util.Arrays.copyOf(items, size);
    }

    /** Copies the items into array, which holds at least size() places. */
    public Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, size);
        return array;
    }

    /** Orders the rows (each an Object[]) by the values at columns, ascending, as Sorter does. */
    public void sort(int[] columns, String charset) {
        ObjectList keys = new ObjectList(size);
        for (int i = 0; i < size; i++) {
            Object[] row = (Object[]) items[i];
            Object[] key = new Object[columns.length];
            for (int j = 0; j < columns.length; j++) {
                key[j] = row[columns[j]];
            }
            keys.add(key);
        }
        ObjectList sorted = com.valsalia.sort.Sorter.sort(this, new boolean[columns.length], keys, charset);
        System.arraycopy(sorted.items, 0, items, 0, size);
    }
}
