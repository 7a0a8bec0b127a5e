package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of objects, as the engine keeps its statements, rows (Object[]), columns and
 * syntax nodes. Rows are kept in order by sort, orderBy and insertSorted; search finds one in
 * such a list. Values compare as ObjectList.compare says.
 */
public class ObjectList implements ResultQueue {
    private Object[] items;
    private int count;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    private void ensure(int needed) {
        if (needed > items.length)
            items = Arrays.copyOf(items, Math.max(needed, items.length * 2));
    }

    public int size() {
        return count;
    }

    public Object get(int index) {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        return items[index];
    }

    /** Sets the element at index; gives the one it replaces. */
    public Object set(int index, Object value) {
        Object old = get(index);
        items[index] = value;
        return old;
    }

    public void add(Object value) {
        ensure(count + 1);
        items[count++] = value;
    }

    public void insert(int index, Object value) {
        if (index > count)
            throw new ArrayIndexOutOfBoundsException(index + " > " + count);
        ensure(count + 1);
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = value;
        count++;
    }

    public void addAll(ObjectList other) {
        for (int i = 0; i < other.count; i++)
            add(other.items[i]);
    }

    /** Adds the elements of values from index start on. */
    public void addAll(Object[] values, int start) {
        if (values == null)
            return;
        for (int i = start; i < values.length; i++)
            add(values[i]);
    }

    public void clear() {
        Arrays.fill(items, 0, count, null);
        count = 0;
    }

    public int indexOf(Object value) {
        for (int i = 0; i < count; i++)
            if (value == null ? items[i] == null : value.equals(items[i]))
                return i;
        return -1;
    }

    public boolean contains(Object value) {
        return indexOf(value) >= 0;
    }

    /** Removes and returns the element at index. */
    public Object remove(int index) {
        Object old = get(index);
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
        return old;
    }

    public Object removeAt(int index) {
        return remove(index);
    }

    /** Removes the first element equal to value; whether there was one. */
    public boolean remove(Object value) {
        int i = indexOf(value);
        if (i < 0)
            return false;
        remove(i);
        return true;
    }

    public Object[] toArray() {
        return Arrays.copyOf(items, count);
    }

    /** The count elements from index from on, as a new array. */
    public Object[] toArray(int from, int count) {
        return Arrays.copyOfRange(items, from, from + count);
    }

    public Object[] toArray(Object[] target) {
        if (target.length < count)
            target = Arrays.copyOf(target, count);
        System.arraycopy(items, 0, target, 0, count);
        return target;
    }

    public void copyInto(Object[] target) {
        System.arraycopy(items, 0, target, 0, count);
    }

    /**
     * Compares two values: null first, rows (Object[]) column by column, strings by the
     * collation of charset (case kept), other Comparable values by their own order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b, String charset) {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                int c = compare(x[i], y[i], charset);
                if (c != 0)
                    return c;
            }
            return x.length - y.length;
        }
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    /** Index of value in this sorted list, or -(insertion point) - 1 when it isn't there. */
    public int search(Object value, String charset) {
        int low = 0, high = count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(items[mid], value, charset);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    /** Inserts value at its place in this sorted list. */
    public void insertSorted(Object value, String charset) {
        int i = search(value, charset);
        insert(i < 0 ? -i - 1 : i, value);
    }

    /** Sorts the rows (Object[]) by the given columns, ascending. */
    public void sort(final int[] columns, final String charset) {
        orderBy(columns, null, charset);
    }

    /** Sorts the rows (Object[]) by the given columns; a column whose descending flag is set goes downward. */
    public void orderBy(final int[] columns, final boolean[] descending, final String charset) {
        Arrays.sort(items, 0, count, (p, q) -> {
            Object[] x = (Object[]) p, y = (Object[]) q;
            for (int i = 0; i < columns.length; i++) {
                int c = compare(x[columns[i]], y[columns[i]], charset);
                if (c != 0)
                    return descending != null && descending[i] ? -c : c;
            }
            return 0;
        });
    }

    public void orderBy(int[] columns, String charset) {
        orderBy(columns, null, charset);
    }
    /** Sorts the rows (Object[]) by all their columns, ascending. */
    public void sort(final String charset) {
        Arrays.sort(items, 0, count, (p, q) -> compare(p, q, charset));
    }

    /**
     * INTERSECT of two lists of rows: the rows of this list found in other, each once. With
     * sortFirst this list is sorted first; it is left sorted, as a later operator expects it.
     */
    public void intersect(boolean sortFirst, ObjectList other, String charset) {
        keepDistinct(sortFirst, other, true, charset);
    }

    /** EXCEPT: the rows of this list not found in other, each once; sortFirst as in intersect. */
    public void except(boolean sortFirst, ObjectList other, String charset) {
        keepDistinct(sortFirst, other, false, charset);
    }

    private void keepDistinct(boolean sortFirst, ObjectList other, boolean found, String charset) {
        if (sortFirst)
            sort(charset);
        other.sort(charset);
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (kept > 0 && compare(items[kept - 1], items[i], charset) == 0)
                continue;
            if ((other.search(items[i], charset) >= 0) == found)
                items[kept++] = items[i];
        }
        Arrays.fill(items, kept, count, null);
        count = kept;
    }

    /** INTERSECT ALL: each row of this list kept as often as other holds it too. */
    public void intersectAll(ObjectList other, String charset) {
        keepCounted(other, true, charset);
    }

    /** EXCEPT ALL: each row of this list dropped as often as other holds it. */
    public void exceptAll(ObjectList other, String charset) {
        keepCounted(other, false, charset);
    }

    private void keepCounted(ObjectList other, boolean found, String charset) {
        ObjectList left = new ObjectList(other.count);
        left.addAll(other);
        left.sort(charset);
        int kept = 0;
        for (int i = 0; i < count; i++) {
            int at = left.search(items[i], charset);
            if (at >= 0)
                left.remove(at);
            if ((at >= 0) == found)
                items[kept++] = items[i];
        }
        Arrays.fill(items, kept, count, null);
        count = kept;
    }
}
