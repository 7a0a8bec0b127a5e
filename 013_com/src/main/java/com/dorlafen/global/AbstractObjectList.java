package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A list of object references addressed by position. The subclasses keep the elements; what is
 * written here works through get, set, insert and removeAt alone.
 */
public abstract class AbstractObjectList {
    protected int size;

    public int size() {
        return size;
    }

    public abstract Object get(int index);

    public abstract Object set(int index, Object element);

    public abstract void add(Object element);

    public abstract void insert(int index, Object element);

    public abstract Object removeAt(int index);

    /** The element at index; the callers of the driver read elements through this name. */
    public Object get2(int index) {
        return get(index);
    }

    public void assign(int index, Object element) {
        set(index, element);
    }

    public void deleteAt(int index) {
        removeAt(index);
    }

    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    public int indexOf(Object o) {
        for (int i = 0; i < size; i++) {
            if (ObjectUtil.equalValues(get(i), o, false)) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object o) {
        for (int i = size - 1; i >= 0; i--) {
            if (ObjectUtil.equalValues(get(i), o, false)) {
                return i;
            }
        }
        return -1;
    }

    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        removeAt(i);
        return true;
    }

    public void clear() {
        while (size > 0) {
            removeAt(size - 1);
        }
    }

    public Object[] toArray() {
        Object[] os = new Object[size];
        copyTo(os);
        return os;
    }

    public void copyTo(Object[] os) {
        for (int i = 0; i < size; i++) {
            os[i] = get(i);
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Grows with nulls or cuts the list down to the given size. */
    public void setSize(int newSize) {
        while (size < newSize) {
            add(null);
        }
        while (size > newSize) {
            removeAt(size - 1);
        }
    }

    /** A list whose elements are kept by reference needs no room ahead. */
    public void ensureCapacity(int capacity) {
    }

    public void appendCopies(int count, Object element) {
        for (int i = 0; i < count; i++) {
            add(element);
        }
    }

    public void appendSlice(ObjectArrayList slice, int from, int n) {
        for (int i = 0; i < n; i++) {
            add(slice.get(from + i));
        }
    }

    public void appendAll(ObjectArrayList otherList) {
        appendSlice(otherList, 0, otherList.size());
    }

    public void insertAll(int index, ObjectArrayList otherList) {
        for (int i = 0; i < otherList.size(); i++) {
            insert(index + i, otherList.get(i));
        }
    }

    public void insertArray(int index, Object[] values, int from, int n) {
        for (int i = 0; i < n; i++) {
            insert(index + i, values[from + i]);
        }
    }

    public ObjectArrayList subList(int from, int to) {
        ObjectArrayList list = new ObjectArrayList(Math.max(0, to - from));
        for (int i = from; i < to; i++) {
            list.add(get(i));
        }
        return list;
    }

    protected void swap(int i, int j) {
        Object temp = get(i);
        set(i, get(j));
        set(j, temp);
    }

    protected int compareElements(int i, int j, String collation) throws SQLException {
        return ArraySearch.compare(get(i), get(j), collation);
    }

    public int compareAt(int i, Object dst, String collation) throws SQLException {
        return ArraySearch.compare(get(i), dst, collation);
    }

    protected int compareByKeys(int i, int j, int[] keys, boolean[] descending, String collation)
            throws SQLException {
        return ArraySearch.compare(get(i), get(j), keys, descending, collation);
    }

    protected int compareByKeys(int i, Object row2, int[] keys, boolean[] descending, String collation)
            throws SQLException {
        return ArraySearch.compare(get(i), row2, keys, descending, collation);
    }

    /** Sorts rows on the given key columns, ascending, through an array copy. */
    public void sortByIndexes(int[] keys, String collation) throws SQLException {
        Object[] rows = toArray();
        ArraySearch.sort(rows, 0, rows.length, keys, new boolean[keys.length], collation);
        for (int i = 0; i < rows.length; i++) {
            set(i, rows[i]);
        }
    }

    /** The position of dst in this ordered list, or -1 - the position where it would go. */
    public int binarySearch(Object dst, String collation) throws SQLException {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compareAt(mid, dst, collation);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1 - low;
    }

    public boolean addIfAbsent(Object value, String collation) throws SQLException {
        int i = binarySearch(value, collation);
        if (i < 0) {
            insert(-1 - i, value);
            return true;
        }
        return false;
    }
}
