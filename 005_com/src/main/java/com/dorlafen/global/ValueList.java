/*
 * Abstract list base whose subclasses supply storage through get3, insert, removeIndex, add,
 * indexOf and the other abstract methods, while this class layers long-indexed access, null
 * padding, a clamped cursor, sorted insertion, content equality and text output on top of them.
 * This class only reads size. The format byte, stored by setFormat and returned by get2, chooses
 * how joinWith and ValueWriter render the list.
 */
package com.dorlafen.global;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public abstract class ValueList implements Indexable, ValueMatcher {
    // Number of elements in the list
    protected transient int size;

    // Index for iteration: -1 = before first, size = after last
    private transient int cursor = -1;

    // Output format identifier (e.g., JSON, XML)
    private transient byte format;

    @Override
    public Object getAt(long index) {
        return get3((int) index);
    }

    public void removeAt(long index) {
        removeIndex((int) index);
    }

    public void setAt(long index, Object value) {
        // An index inside the list replaces the element by removing it and inserting at the same
        // position; an index at or past the end goes straight to insert.
        if (index < length()) {
            removeIndex((int) index);
        }
        insert((int) index, value);
    }

    public void insertAt(long index, Object value) {
        insert((int) index, value);
    }

    public void setPadded(long index, Object value) {
        // Pads with nulls until the length equals index, so the value lands exactly at index: with
        // length 2 and index 4, two nulls are added and the value is inserted at position 4.
        while (length() < index) {
            add(null);
        }
        insertAt(index, value);
    }

    public void setPaddedInt(int index, Object value) {
        while (length() < index) {
            add(null);
        }
        insert(index, value);
    }

    public void addAll(ValueList other) {
        for (int i = 0; i < other.length(); i++) {
            add(other.get3(i));
        }
    }

    public Object replaceAt(long index, Object value) {
        return replaceAt((int) index, value);
    }

    public Object getRaw(long index) {
        return getOrNull((int) index);
    }

    @Override
    public final int length() {
        return size;
    }

    public final int size() {
        return size;
    }

    public final Object get(int index) {
        return get3(index);
    }

    public abstract Object[] toArray();

    public abstract void setElements(Object[] values);

    public abstract Object get3(int index);

    public abstract void insert(int index, Object element);

    public abstract Object getOrNull(int index);

    public abstract void removeIndex(int index);

    public abstract void add(Object element);

    public abstract int indexOf(Object element);

    public abstract int lastIndexOf(Object element);

    public final boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    // Cursor navigation
    public void resetCursor() {
        cursor = -1;
    }

    public void markCursor() {
        cursor = length();
    }

    public boolean moveCursor(int delta) {
        // Leaving the range parks the cursor just outside it and returns false: with length 3 and
        // cursor 2, moveCursor(5) sets the cursor to 3, while any move below zero sets it to -1.
        cursor += delta;
        if (cursor >= 0 && cursor < length()) {
            return true;
        }
        if (cursor < 0) {
            cursor = -1;
        } else {
            cursor = length();
        }
        return false;
    }

    public Object currentElement() {
        return get3(cursor);
    }

    public void insertSorted(Object element, String timeZoneId) throws SQLException {
        // A negative result is decoded as insertion point -(pos + 1); a non-negative result is
        // taken as an equal element already present and leaves the list unchanged, so duplicates
        // are not inserted.
        int pos = ArrayUtil.binarySearch(this, 0, length(), element, timeZoneId);
        if (pos < 0) {
            insert(-(pos + 1), element);
        }
    }

    // Delegates to content-based equality (not object identity)
    public final boolean equals(Object obj) {
        return matches(obj, false);
    }

    // Consistent with content-based equals: equal lists always have equal sizes
    @Override
    public int hashCode() {
        return size;
    }

    @Override
    public final boolean matches(Object obj, boolean strict) {
        if (this == obj)
            return true;
        if (!(obj instanceof ValueList))
            return false;
        ValueList vl = (ValueList) obj;
        if (size != vl.size)
            return false;
        for (int i = 0; i < size; i++) {
            Object left = get3(i);
            Object right = vl.get3(i);

            // Handle WeakReference unwrapping
            Object leftVal = (left instanceof WeakReference) ? ((WeakReference) left).get() : left;
            Object rightVal = (right instanceof WeakReference) ? ((WeakReference) right).get() : right;

            // A cleared WeakReference unwraps to null and is compared as a null value.
            if (!ValueConverter.valuesEqual(leftVal, rightVal, false)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return joinWith(' ');
    }

    // Default separator is space
    public String joinWith(char delimiter) {
        CharBuilder sb = new CharBuilder();
        String encoding = "UTF-8"; // Default encoding for writing values

        // Adjust behavior based on output format
        switch (format) {
            case -94:
            case -92:
                // XML codes join with no separator; a '\0' delimiter suppresses it in the loop
                // below.
                delimiter = '\0';
                break;
            case 34:
            case 35:
                // No break here: codes 34 and 35 open a bracket and then fall through to share the
                // comma delimiter of 31 to 33.
                sb.appendChar('[');
            case 31:
            case 32:
            case 33:
                delimiter = ',';
                break;
            default:
                break;
        }

        try {
            for (int i = 0; i < length(); i++) {
                if (i > 0 && delimiter != '\0') {
                    sb.appendChar(delimiter);
                }
                // Each element goes through ValueWriter with this list's format; a SQLException
                // ends the loop, and the text built so far is returned, still closed by the
                // bracket below for 34 and 35.
                ValueWriter.writeValue(format, null, sb, get3(i), encoding);
            }
        } catch (SQLException e) {
        }

        switch (format) {
            case 34:
            case 35:
                sb.appendChar(']');
                break;
            default:
                break;
        }
        return sb.toString();
    }

    @Override
    public byte get2() {
        return format;
    }

    public void setFormat(byte format) {
        // The parameter is normalised before it is stored: -94 becomes -92 and 33 to 35 become 33,
        // so setFormat(35) makes get2 return 33.
        switch (format) {
            // For structured formats, generalize output behavior
            case -94:
                format = -92;
                break;
            case 33:
            case 34:
            case 35:
                format = 33;
                break;
            default:
                break;
        }
        this.format = format;
    }

    @Override
    public Object getValue2() {
        return this;
    }

    public Object getOrDefault(long index) {
        // An index at or past the end returns SqlTypes.SENTINEL instead of failing; smaller
        // indexes go to getAt.
        if (length() <= index) {
            return SqlTypes.SENTINEL; // Return a sentinel no-value object
        }
        return getAt(index);
    }
}
