package com.dorlafen.global;

import java.lang.reflect.Array;
import java.sql.SQLException;

/**
 * A growable list of objects: rows, expressions, names, files. Its value operations (distinct add,
 * binary search, sort) compare elements as SQL values through ArgumentUtil.compare with the given
 * encoding. A list may carry a type code, such as 33 for a selected sequence or 164 for an XML forest.
 */
public class ExprList implements ValueStore, RowSink, ItemSequence, java.io.Serializable {
    private Object[] elements;
    private int count;
    private byte type;

    public ExprList() {
        this(10);
    }

    public ExprList(int capacity) {
        elements = new Object[Math.max(capacity, 1)];
    }

    public ExprList(ExprList other) {
        this(other == null ? 10 : other.count);
        if (other != null) {
            addAll(other);
            type = other.type;
        }
    }

    /** A copy holding the same elements, which the copy's changes leave alone. */
    public Object clone() {
        return new ExprList(this);
    }

    public ExprList(Object[] values) {
        this(values.length);
        addAll(values);
    }

    public final int size() {
        return count;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    private void grow(int min) {
        if (min > elements.length) {
            Object[] n = new Object[Math.max(min, elements.length * 2)];
            System.arraycopy(elements, 0, n, 0, count);
            elements = n;
        }
    }

    private void check(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
    }

    public final Object get(int index) {
        check(index);
        return elements[index];
    }

    public final Object getAt(int index) {
        return get(index);
    }

    public final Object getAt(long index) {
        return get((int) index);
    }

    public final Object elementAt(long index) {
        return get((int) index);
    }

    /** The element at index, or {@link Sentinels#END} past the last one. */
    public final Object getItem(long index) {
        return index >= 0 && index < count ? elements[(int) index] : Sentinels.END;
    }

    public final void add(Object o) {
        grow(count + 1);
        elements[count++] = o;
    }

    /** Adds a row; the same as add. */
    public final void setValues(Object[] row) {
        add(row);
    }

    public final void insert(int index, Object o) {
        if (index < 0 || index > count) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + count);
        }
        grow(count + 1);
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = o;
        count++;
    }

    public final Object set(int index, Object o) {
        check(index);
        Object old = elements[index];
        elements[index] = o;
        return old;
    }

    public final void setAt(int index, Object o) {
        set(index, o);
    }

    /** Moves the element at index from to index to; the elements between shift by one. */
    public final void move(int to, int from) {
        insert(to, remove(from));
    }

    public final Object removeLast() {
        return remove(count - 1);
    }

    public final Object removeAt(long index) {
        return remove((int) index);
    }

    public final void setAt(long index, Object o) {
        set((int) index, o);
    }

    public final void addAll(ExprList other) {
        insertAll(count, other.elements, 0, other.count);
    }

    public final void append(ExprList other) {
        addAll(other);
    }

    public final void addAll(Object[] values) {
        insertAll(count, values, 0, values.length);
    }

    public final void addArray(Object[] values) {
        addAll(values);
    }

    /** Adds the values from index start on. */
    public final void addArrayFrom(Object[] values, int start) {
        insertAll(count, values, start, values.length - start);
    }

    public final void insertAll(int index, ExprList other) {
        insertAll(index, other.elements, 0, other.count);
    }

    public final void insertAll(int index, Object[] values, int from, int len) {
        if (len <= 0) {
            return;
        }
        grow(count + len);
        System.arraycopy(elements, index, elements, index + len, count - index);
        System.arraycopy(values, from, elements, index, len);
        count += len;
    }

    public final Object remove(int index) {
        check(index);
        Object old = elements[index];
        System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        elements[--count] = null;
        return old;
    }

    public final Object removeAt(int index) {
        return remove(index);
    }

    public final Object take(int index) {
        return remove(index);
    }

    public final Object delete(int index) {
        return remove(index);
    }

    public final Object removeElementAt(long index) {
        return remove((int) index);
    }

    /** Removes the first element equal to o; true if one was removed. */
    public final boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    /** Removes the elements from index from (inclusive) to index to (exclusive). */
    public final void removeRange(int from, int to) {
        if (from >= to) {
            return;
        }
        System.arraycopy(elements, to, elements, from, count - to);
        for (int i = count - (to - from); i < count; i++) {
            elements[i] = null;
        }
        count -= to - from;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    public final int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            if (o == null ? elements[i] == null : o.equals(elements[i])) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    public final Object[] toArray() {
        Object[] a = new Object[count];
        System.arraycopy(elements, 0, a, 0, count);
        return a;
    }

    /** The elements as an array value, as a row value constructor gives them. */
    public final Object asValue() {
        return toArray();
    }

    public final Object getElements() {
        return toArray();
    }

    /** A ValueArray holding this list's elements, for an array column to read. */
    public final ValueArray toValueArray() {
        ValueArray values = new ValueArray();
        values.addAll(this);
        return values;
    }

    /**
     * Copies the elements into the given array, which must be large enough, and returns it; an
     * array of another component type than Object takes the elements cast to that type.
     */
    public final Object[] toArray(Object[] target) {
        if (target.length < count) {
            target = (Object[]) Array.newInstance(target.getClass().getComponentType(), count);
        }
        System.arraycopy(elements, 0, target, 0, count);
        return target;
    }

    public final void copyInto(Object[] target) {
        System.arraycopy(elements, 0, target, 0, count);
    }

    public final void copyTo(Object[] target) {
        copyInto(target);
    }

    public final void fillArray(Object[] target) {
        copyInto(target);
    }

    public static ExprList concat(ExprList a, ExprList b) {
        ExprList r = new ExprList(a.count + b.count);
        r.addAll(a);
        r.addAll(b);
        return r;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final void setKind(byte type) {
        this.type = type;
    }

    public final byte getType() {
        return type;
    }

    /** The elements' texts joined by the separator. */
    public final String join(char separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(elements[i]);
        }
        return sb.toString();
    }

    /**
     * Makes every element a tuple as wide as the template: an element that is not an array of that
     * width becomes a new array holding it in its first slot.
     */
    public final void prepare(Object[] template) {
        for (int i = 0; i < count; i++) {
            Object e = elements[i];
            if (!(e instanceof Object[]) || ((Object[]) e).length != template.length) {
                Object[] tuple = new Object[template.length];
                tuple[0] = e;
                elements[i] = tuple;
            }
        }
    }

    /** Adds the value unless an equal value (as SQL values compare) is already in the list. */
    public final void addDistinct(Object value, String encoding) throws SQLException {
        for (int i = 0; i < count; i++) {
            if (ArgumentUtil.compare(elements[i], value, encoding) == 0) {
                return;
            }
        }
        add(value);
    }

    /**
     * Adds the value at its place in the list, which is kept sorted; a value already in the list
     * is not added again.
     */
    public final void add(Object value, String encoding) throws SQLException {
        int i = binarySearch(value, encoding);
        if (i < 0) {
            insert(-(i + 1), value);
        }
    }

    /** Adds every element of the other list, duplicates included (UNION ALL of two multisets). */
    public final void addAll(ExprList other, String encoding) {
        addAll(other);
    }

    /** Adds the elements of the other list that are not yet here (UNION DISTINCT of two multisets). */
    public final void combine(ExprList other, String encoding) throws SQLException {
        for (int i = 0; i < other.count; i++) {
            addDistinct(other.elements[i], encoding);
        }
    }

    /**
     * Searches the list, which is kept sorted, for a key: its index, or -(insertion point + 1)
     * when it is not there.
     */
    public final int binarySearch(Object key, String encoding) throws SQLException {
        int lo = 0, hi = count - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = ArgumentUtil.compare(elements[mid], key, encoding);
            if (c < 0) {
                lo = mid + 1;
            } else if (c > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }

    /** Sorts rows (Object[] elements) on the given columns, all ascending. */
    public final void sort(int[] columns, String encoding) throws SQLException {
        sort(columns, new boolean[columns.length], encoding);
    }

    /** Sorts rows (Object[] elements) on the given columns, descending where the flag is set. */
    public final void sort(final int[] columns, final boolean[] descending, final String encoding) throws SQLException {
        final SQLException[] failure = new SQLException[1];
        Object[] a = toArray();
        java.util.Arrays.sort(a, new java.util.Comparator() {
            public int compare(Object x, Object y) {
                Object[] r1 = (Object[]) x, r2 = (Object[]) y;
                for (int i = 0; i < columns.length; i++) {
                    int c;
                    try {
                        c = ArgumentUtil.compare(r1[columns[i]], r2[columns[i]], encoding);
                    } catch (SQLException e) {
                        failure[0] = e;
                        return 0;
                    }
                    if (c != 0) {
                        return descending[i] ? -c : c;
                    }
                }
                return 0;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        System.arraycopy(a, 0, elements, 0, count);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(elements[i]);
        }
        return sb.append(']').toString();
    }
}
